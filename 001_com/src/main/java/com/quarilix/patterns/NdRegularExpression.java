package com.quarilix.patterns;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdObjectReader;
import com.quarilix.util.NdObjectWriter;
import com.quarilix.util.NdSerializable;
import com.quarilix.util.NdSerializationException;
import com.quarilix.util.NdSupportJavaClass;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;

/**
  * Represents a compiled regular expression that can be used to match and/or
  * manipulate a string.  Operations include matching, text substitution, and splitting into tokens.
  *
  * <p>This class can be used with a variety of regular expression engines: the .NET engine
  * when .NET support is enabled, the java.util.regex engine on newer Java versions, and the
  * ORO engine otherwise.  An overloaded constructor in this class allows you to choose the engine;
  * the other constructor selects the appropriate engine dynamically at runtime.</p>
  */
public class NdRegularExpression implements NdSupportJavaClass, NdSerializable {

  /**
   * Used only by the deserializer; leaves engine and options null until readObject fills them.
   */
  public NdRegularExpression(NdObjectReader r) {}

  @Override
  public void writeObject(NdObjectWriter w) throws IOException, NdSerializationException {

    // The engine goes first and options second; readObject reads them back in this order, so the
    // two must change together.
    w.putJavaSerializable(engine);
    w.putJavaSerializable(options);
    w.putEnd();
  }

  @Override
  public void readObject(NdObjectReader r) throws IOException, NdSerializationException {

    // Restores the engine as serialized, without recompiling the pattern or asking a factory.
    engine = (NativeRegularExpression)r.getJavaSerializable();
    options = (NdRegExOptions)r.getJavaSerializable();
    r.getEnd();
  }

  /**
    * Creates a <code>RegularExpression</code> using specified options.
    *
    * @param regex the regular expression that defines the pattern
    * @param options an <code>RegExOptions</code> object that contains options for the object
    * @throws NdRegExSyntaxException if an error in the pattern causes a parsing error
    */
  public NdRegularExpression(String regex, NdRegExOptions options)
                              throws NdRegExSyntaxException {

    // Passes the cached factory, which is null until loadNativeFactory has run once; the
    // three-argument constructor then loads it.
    this(regex, options, nativeFactory);
  }

  /**
    * Creates a <code>RegularExpression</code> using specified options and an explicitly specified
    * support factory for regular expressions.
    *
    * @param regex the regular expression that defines the pattern
    * @param options an <code>RegExOptions</code> object that contains options for the object
    * @param factory a support factory for regular expressions
    * @throws NdRegExSyntaxException if an error in the pattern causes a parsing error
    */
  public NdRegularExpression(String regex, NdRegExOptions options,
                             NdNativeRegularExpressionSupportFactory factory)
                             throws NdRegExSyntaxException {

    // A null pattern is reported as a syntax error rather than a NullPointerException.
    if (regex == null) {
      throw new NdRegExSyntaxException(badPatternMessage(regex));
    }

    if (options == null) {
      this.options = new NdRegExOptions();
    }
    else {
      // Keeps a private copy so later changes to the caller's options cannot drift from the
      // compiled engine.
      this.options = (NdRegExOptions)options.clone();
    }

    NdNativeRegularExpressionSupportFactory fact = factory;

    // No factory given: pick one by platform and cache it for every later instance.
    if (fact == null) {
      try {
        fact = loadNativeFactory();
      }
      catch (NativeFactoryException e) {
        throw new NdWrappedRuntimeException(e);
      }
    }

    try {
      engine = fact.createRegExSupport(regex, this.options);
    }
    catch (PatternEngineException e) {
      // Engine parse failures reach callers only as NdRegExSyntaxException.
      throw new NdRegExSyntaxException(e);
    }
  }

  /**
    * Answers the message that should be used in exceptions when a pattern
    * is bad.
    *
    * @param pattern a <code>String</code> describing the bad pattern
    */
  public static String badPatternMessage(String pattern) {

    return NdStrings.formatOne("BadPattern", pattern);
  }

  /**
   * Returns the cached factory if there is one; otherwise picks .NET if enabled, java.util.regex
   * above Java 1.4, else ORO, by class name, so no engine classes are linked until chosen.
   */
  private static NdNativeRegularExpressionSupportFactory loadNativeFactory()
                                       throws NativeFactoryException {

    // The check and the assignment below are not synchronized; two threads may each build a
    // factory, and the last one stored wins.
    if (nativeFactory != null) {
      return nativeFactory;
    }

    String nativeFactoryName;

    if (NdDotNETLib.isDotNETSupportEnabled()) {
      nativeFactoryName
        = "com.quarilix.patterns.dotnet.NdDotNetNativeRegularExpressionSupportFactory";
    }
    else if (NdSystemProperties
             .isJavaVersionGreaterThan(NdSystemProperties.JAVA_VERSION_14)) {

      nativeFactoryName
        = "com.quarilix.patterns.java.NdJavaNativeRegularExpressionSupportFactory";
    }
    else {
      nativeFactoryName
        = "com.quarilix.patterns.oro.NdORONativeRegularExpressionSupportFactory";
    }

    Class factoryClass = null;

    try {
      factoryClass = Class.forName(nativeFactoryName);
    }
    catch (ClassNotFoundException e) {
      // Fall back to the ORO engine when the java.util.regex support is not available.

      if (!NdDotNETLib.isDotNETSupportEnabled()
          && NdSystemProperties
             .isJavaVersionGreaterThan(NdSystemProperties.JAVA_VERSION_14)) {

        String alternativeNativeFactoryName
          = "com.quarilix.patterns.oro.NdORONativeRegularExpressionSupportFactory";

        try {
          factoryClass = Class.forName(alternativeNativeFactoryName);
        }
        catch (ClassNotFoundException e2) {
          // Fall through and report the original failure.
        }
      }

      if (factoryClass == null) {

        // The message names the first class tried, and the cause is the first
        // ClassNotFoundException.
        throw new NativeFactoryException(
                    NdStrings.formatOne("ErrorLoadingNativeRegularExpressionSupportFactoryClass",
                                      nativeFactoryName), e);
      }
    }

    try {
      nativeFactory
        = (NdNativeRegularExpressionSupportFactory)factoryClass.newInstance();
    }
    catch (InstantiationException e) {
      throw new NativeFactoryException(
                    NdStrings.formatOne("ErrorInstantiatingNativeRegularExpressionSupportFactoryClass",
                                      nativeFactoryName), e);
    }
    catch (IllegalAccessException e) {
      throw new NativeFactoryException(
                    NdStrings.formatOne("ErrorInstantiatingNativeRegularExpressionSupportFactoryClass",
                                      nativeFactoryName), e);
    }

    return nativeFactory;
  }

  /**
    * Answers true if the receiver is equal to the object parameter.
    * Two RegularExpressions are equal if their regular expression strings and options are equal.
    *
    * @return true if the two objects are equal
    */
  @Override
  public boolean equals(Object object) {

    // Also false for null.
    if (!(object instanceof NdRegularExpression)) {
      return false;
    }

    NdRegularExpression regEx = (NdRegularExpression)object;

    // Compares the pattern text and the integer form of the options; which engine is used plays no
    // part.
    return regEx.getRegularExpressionString().equals(this.getRegularExpressionString())
           && regEx.getOptionsAsInt() == this.getOptionsAsInt();
  }

  /**
    * Answers a hash code for the receiver.  If two RegularExpressions
    * are equal, this method will answer the
    * same hash code for each.
    *
    * @return a valid hash code for the receiver
    */
  @Override
  public int hashCode() {

    // Sums the same two values equals compares, so equal objects hash alike.
    return getRegularExpressionString().hashCode() + getOptionsAsInt();
  }

  /**
    * Searches the input string for a match for the regular expression that this
    * instance defines, and answers the results in a <code>RegExMatch</code>.
    * The result can be used to determine if the input string matches the pattern and
    * all of the parenthesized groups of the pattern.
    *
    * @param   string an input string whose sub-string may match the pattern defined
    * by the receiver
    * @return  a RegExMatch object containing the match and the captured groups;
    * an empty RegExMatch if the input is null
    */
  public NdRegExMatch match(String string) {

    if (string == null) {
      return new NdRegExMatch();
    }

    return engine.match(string);
  }

  /**
    * Answers true if the input string, in its entirety, matches the pattern defined by
    * the receiver.
    *
    * @param string the input string
    * @return true if the input string is an exact match of the pattern that the receiver defines
    */
  public boolean exactMatch(String string) {

    // The pattern is anchored at both ends of the input, so the engine tries every alternative and
    // repeat count until one covers the whole input, not only the first match it finds. A pattern
    // that does not compile once wrapped, such as one ending in a comment, keeps the first match. A
    // null input gives an empty match and so false.
    String matchedText;

    try {
      matchedText = new NdRegularExpression("\\A(?:" + getRegularExpressionString() + ")\\z",
                                            options).match(string).getMatch();
    }
    catch (NdRegExSyntaxException e) {
      matchedText = match(string).getMatch();
    }

    if (matchedText == null) {
      return false;
    }

    return matchedText.equals(string);
  }

  /**
    * Substitutes input string text matched by the expression
    * with <code>replaceString</code>.
    *
    * @param input the input string
    * @param replaceString the substitute string
    * @return a string with text matching the pattern replaced by
    *  <code>replaceString</code>
    */
  public String substitute(String input, String replaceString) {

    // Null handling and the return when nothing changes are up to the engine.
    return engine.substitute(input, replaceString);
  }

  /**
    * Splits the input string into an array of tokens, using the regular
    * expression as a delimiter.
    *
    * @param input the input string that contains tokens separated by a
    *  delimiter defined by the receiver's pattern.
    * @return a string array that contains the tokens of the input string
    */
  public String[] split(String input) {

    return engine.split(input);
  }

  /**
    * Answers the regular expression string that the receiver represents.
    *
    * @return the regular expression string that is the basis for the
    * receiver
    */
  public String getRegularExpressionString() {

    return engine.getPattern();
  }

  /**
   * Answers true if the expression is case-sensitive.
   *
   * @return true if the expression is case-sensitive, false otherwise
   */
  public boolean isCaseSensitive() {

    return options.isCaseSensitive();
  }

  /**
   * Answers true if the ^ character matches only the beginning of the text and
   * the $ character matches only the end of the text.
   *
   * @return true if the ^ character matches just the beginning of the text
   *  and the $ character matches only the end of the text
   */
  public boolean isSingleLine() {

    return options.isSingleLine();
  }

  /**
    * Answers the options with which the receiver was created, converted to a string.
    *
    * @return the options with which the receiver was created, converted to a string
    */
  public String getOptionsAsString() {

    return options.toString();
  }

  /**
    * Answers the options with which the receiver was created, converted to an
    * integer.
    *
    * @return the value of the options as an integer
    */
  public int getOptionsAsInt() {

    return options.toInt();
  }

  /**
   * Shared by every instance and set once by loadNativeFactory; transient has no effect on a
   * static field.
   */
  private static transient NdNativeRegularExpressionSupportFactory nativeFactory = null;

  private NdRegExOptions options;
  private NativeRegularExpression engine;

}
