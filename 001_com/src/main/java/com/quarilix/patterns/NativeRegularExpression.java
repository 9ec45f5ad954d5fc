package com.quarilix.patterns;

import java.io.Serializable;

/**
 * A class that implements this interface allows the regular
 * expression engine of the pattern library to use it to search for
 * patterns, process strings using those patterns, etc.
 */
public interface NativeRegularExpression extends Serializable {

  /**
    * Searches the input string for a match for the regular expression that this
    * instance defines, and answers the results in a RegExMatch.
    * The result can be used to determine if the input string matches the pattern and
    * all of the parenthesized groups of the pattern.
    *
    * @param   string an input string whose sub-string may match the pattern defined
    * by the receiver
    * @return  Returns a RegExMatch object containing all of the captured selections
    * from the search
    */
  public NdRegExMatch match(String string);

  /**
    * Substitutes input string text matched by the expression
    * with <code>replaceString</code>.
    *
    * @param input the input string
    * @param replaceString the substitute string
    * @return a string with text matching the pattern replaced by
    *  <code>replaceString</code>
    */
  public String substitute(String input, String replaceString);

  /**
    * Splits the input string into an array of tokens, using the regular
    * expression as a delimiter.
    *
    * @param input the input string that contains tokens separated by a
    *  delimiter defined by the receiver's pattern.
    * @return a string array that contains the tokens of the input string
    */
  public String[] split(String input);

  /**
    * Answers the regular expression string that the receiver represents.
    *
    * @return the regular expression string that is the basis for the
    * receiver
    */
  public String getPattern();

}
