package com.quarilix.codegen;

import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdWrappedError;

import java.beans.Introspector;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.util.Date;

/**
 * NdJavaClassGenerator provides basic services for generating Java source code.
 * This is intended as a helper class to simplify the creation of Java classes.
 */
public class NdJavaClassGenerator implements JavaSourceWriter, Cloneable
{
	/**
	 * The default constructor. Note, you must set the PrintWriter through
	 * {@link #setPrintWriter(PrintWriter)} before any generation.
	 */
	protected NdJavaClassGenerator () {
	}

	/**
	 * Initializes with the specified PrintWriter.
	 * @param theWriter - PrintWriter to use as the actual output log.
	 */
	public NdJavaClassGenerator (PrintWriter theWriter)
	{
		// The writer is stored as given; a null here only fails later, on the first line that is
		// written.
		setPrintWriter (theWriter);
	}


	/**
	 * Outputs a standard generated-file header for the current log.
	 * @param productInfo The product information to include in the header.
	 */
	protected void generateCopyright (NdProductInfo productInfo)
	{
		// Only the full date and time string built in buffer reaches the header. The substring
		// taken from the year field below is computed and then discarded.
		Date dateNow = new Date (); // current date/time
		StringBuffer buffer = new StringBuffer ();
		FieldPosition posDate = new FieldPosition (DateFormat.YEAR_FIELD);
		DateFormat.getDateTimeInstance (DateFormat.FULL, DateFormat.FULL).format
			(dateNow, buffer, posDate);
		buffer.toString ().substring (posDate.getBeginIndex (), posDate.getEndIndex ());

		// Each header line goes through appendLine, so it picks up the current indent level unless
		// whitespace generation is disabled.
		appendLines (new String[] {
			"//",
			"//",
			"//",
			"// Do NOT modify the contents of this file.",
			"// Modifications to this file are NOT supported.",
			"// Any modifications to this file will be lost the next time it is generated.",
			"//",
			"// Generated on: " + buffer,
			"// Product: " + productInfo.getName (),
			"// Version: " + productInfo.getVersion (),
			"// Build number: " + productInfo.getBuildNumber (),
			"//"
		} );
	}


	/**
	 * Default for {@link #getInvalidCharacterReplacement}.
	 * Returns '_' unconditionally.
	 * @param invalidChar - the single character to be replaced.
	 * @return The character with which to replace invalidChar.
	 */
	private static char defaultInvalidCharacterReplacement (char invalidChar) {
		// The invalid character is ignored, so every rejected character, '$' included, becomes
		// '_'.
		return '_';
	}

	/**
	 * Retrieves the character with which any invalid characters should be
	 * replaced.
	 * @param invalidChar - the single character to be replaced.
	 * @return The character with which to replace invalidChar.
	 */
	protected char getInvalidCharacterReplacement (char invalidChar) {
		// Subclasses may override this to choose a replacement per character. toValidName calls it
		// for both the first character and later characters.
		return defaultInvalidCharacterReplacement (invalidChar);
	}

	/**
	 * Removes whitespace from the specific text.
	 * @param text - the text from which to remove whitespace.
	 * @return The text without any whitespace characters.
	 */
	private static String removeWhitespaceDefault (String text) {
		// The actual transformation is whatever NdIOUtil.convertToJavaName does; this class adds
		// nothing to it.
		return NdIOUtil.convertToJavaName (text);
	}

	/**
	 * Removes whitespace from the specific text.
	 * @param text - the text from which to remove whitespace.
	 * @return The text without any whitespace characters.
	 */
	protected String removeWhitespace (String text) {
		// Instance entry point so a subclass can change how whitespace is stripped. The static
		// helper is used only when no generator is given.
		return removeWhitespaceDefault (text);
	}

	/**
	 * Default for {@link #isValidIdentifierStart}.
	 * @param character - the single character being tested.
	 * @return true IFF the character is a Java identifier start other than '$'.
	 */
	private static boolean defaultIsValidIdentifierStart (char character) {
		// '$' is refused even though Java allows it, so generated names never contain it.
		boolean result;

		// Hide any "internal" characters
		if (character == '$')
			result = false;
		else
			result = Character.isJavaIdentifierStart (character);

		return result;
	}

	/**
	 * Returns true IFF the specified character is a valid Java identifier
	 * starting character.
	 * The default implementation returns the value of
	 * Character.isJavaIdentifierStart(character), except that '$' is rejected.
	 * Derived classes may override this method to alter the default Java
	 * identifier rules.
	 * @return true IFF the specified character is a valid Java identifier
	 * starting character in the context of this JavaSourceWriter.
	 */
	protected boolean isValidIdentifierStart (char character) {
		// Overridable hook; toValidName uses it only when it is called with a generator instance.
		return defaultIsValidIdentifierStart (character);
	}

	/**
	 * Returns true IFF the specified character is a valid Java identifier
	 * part character.
	 * @param character - the single character being tested.
	 * @return true IFF the specified character is a valid Java identifier
	 * part character in the context of this JavaSourceWriter.
	 */
	private static boolean defaultIsValidIdentifierPart (char character) {
		// Applies the same '$' exclusion as the start check, so a '$' anywhere in a name is
		// replaced.
		boolean result;

		// Hide any "internal" characters
		if (character == '$')
			result = false;
		else
			result = Character.isJavaIdentifierPart (character);

		return result;
	}

	/**
	 * Returns true IFF the specified character is a valid Java identifier
	 * part character.
	 * The default implementation returns the value of
	 * Character.isJavaIdentifierPart(character), except that '$' is rejected.
	 * Derived classes may override this method to alter the default Java
	 * identifier rules.
	 * @param character - the single character being tested.
	 * @return true IFF the specified character is a valid Java identifier
	 * part character in the context of this JavaSourceWriter.
	 */
	protected boolean isValidIdentifierPart (char character) {
		// Overridable hook used for every character after the first in toValidName.
		return defaultIsValidIdentifierPart (character);
	}

	/**
	 * Returns the indentation level to use for all generated text.
	 * @return The indent level.
	 */
	protected int getIndentLevel () {
		return indentLevel;
	}

	/**
	 * Specifies the indentation level to use for all generated text.
	 * @param level - the indentation level to use for all generated text.
	 */
	protected void setIndentLevel (int level) {
		// Negative levels are rejected, so calling decrementIndentLevel at level 0 throws instead
		// of wrapping around.
		if (level < 0)
			throw new IllegalArgumentException (Integer.toString (level));

		indentLevel = level;
	}

	/**
	 * Verifies that the specific string describes a legal Java variable name.
	 * This method will place the index of any discovered discrepancy into the
	 * first element of errorIndex. If name is a valid Java variable name,
	 * this method will set errorIndex[0] to -1.
	 * @param name - the name string being tested.
	 * @param errorIndex stores the index of the error, if one is found.
	 * @return True IFF name is a valid Java name; otherwise, false.
	 */
	public static boolean isValidJavaName (String name, int[] errorIndex)
	{
		// The index is reset first, so an empty name returns false with errorIndex[0] still -1.
		// The caller must pass an array of at least one element.
		errorIndex[0] = -1;
		int length = name.length ();

		if (length < 1)
			return false;
		// Unlike the generator's own checks, these static validators accept '$'.
		if (!Character.isJavaIdentifierStart (name.charAt (0))) {
			errorIndex[0] = 0;
			return false;
		}
		// The loop stops at the first bad character. For example, "ab-c" yields false with
		// errorIndex[0] == 2.
		for (int i = 1; i < length; i++)
			if (!Character.isJavaIdentifierPart (name.charAt (i))) {
				errorIndex[0] = i;
				return false;
			}
		return true;
	}

	/**
	 * Verifies that the specific string describes a legal Java package name.
	 * This method will place the index of any discovered discrepancy into the
	 * first element of errorIndex. If name is a valid Java package name,
	 * this method will set errorIndex[0] to -1.
	 * @param name - the package name string being tested.
	 * @param errorIndex stores the index of the error, if one is found.
	 * @return True IFF name is a valid Java name; otherwise, false.
	 */
	public static boolean isValidJavaPackageName (String name, int[] errorIndex)
	{
		// Same contract as isValidJavaName: an empty name gives false with the index left at -1.
		errorIndex[0] = -1;
		int length = name.length ();

		if (length < 1)
			return false;
		// The first character must be an identifier start, so a leading '.' is reported at index
		// 0.
		if (!Character.isJavaIdentifierStart (name.charAt (0))) {
			errorIndex[0] = 0;
			return false;
		}
		// Dots are accepted anywhere after the first character, including doubled or trailing
		// ones. For example, "a..b." passes.
		for (int i = 1; i < length; i++)
			if (!Character.isJavaIdentifierPart (name.charAt (i)) &&
				(name.charAt (i) != '.')
			) {
				errorIndex[0] = i;
				return false;
			}
		return true;
	}

	/**
	 * Creates a class name which is a valid Java variable name.
	 * Invalid characters are replaced with an underscore character.
	 * @param name - the string being manipulated.
	 * @return A valid Java name derived from name.
	 */
	public static String createValidJavaClassName (String name) {
		// With a null generator, only the static defaults apply and subclass overrides are
		// ignored.
		return toValidName (null, name);
	}

	/**
	 * Retrieves the PrintWriter to which the generated log data will be written.
	 * @return The log PrintWriter.
	 */
	@Override
	public PrintWriter getPrintWriter () {
		return printWriter;
	}

	/**
	 * Specifies the PrintWriter to which the generated log data will be
	 * written.
	 * @param writer - the log PrintWriter.
	 */
	@Override
	public void setPrintWriter (PrintWriter writer) {
		printWriter = writer;
	}

	/**
	 * Creates a sub-package name which is a valid java sub-package name.
	 * Invalid characters are replaced with an underscore character.
	 * @param name - the string being manipulated.
	 * @return A package name from name which is a valid Java sub-package name.
	 */
	@Override
	public String createValidSubPackageName (String name) {
		// This goes through the instance hooks, so a subclass's character rules and replacement
		// apply here.
		return toValidName (this, name);
	}

	/**
	 * Creates a class name which is a valid Java variable name.
	 * Invalid characters are replaced with an underscore character.
	 * The first character is also upper-cased.
	 * @param name - the string being manipulated.
	 * @return A class name from name, the first character of which is
	 * capitalized.
	 */
	@Override
	public String createValidClassName (String name)
	{
		StringBuffer fixed = new StringBuffer ();
		// toValidName reads charAt(0), so an empty name (or one that becomes empty after
		// whitespace removal) throws StringIndexOutOfBoundsException.
		String nameCopy = toValidName (this, name);

		// Only the first character is upper-cased and the rest is kept as is. For example, "my
		// class" becomes "Myclass", assuming the whitespace is simply removed.
		fixed.append (Character.toUpperCase (nameCopy.charAt (0)));
		if (nameCopy.length () > 1)
			fixed.append (nameCopy.substring (1));
		return fixed.toString ();
	}

	/**
	 * Creates a property name which is a valid Java variable name.
	 * Invalid characters are replaced with an underscore character.
	 * The result is decapitalized as by Introspector.decapitalize: the first
	 * character is lower-cased, unless the first and second (if it exists)
	 * characters are both upper-case, in which case the name is kept exactly.
	 * @param name - the string being manipulated.
	 * @return A decapitalized property name from name.
	 */
	@Override
	public String createValidPropertyName (String name)
	{
		// Introspector.decapitalize keeps names whose first two characters are both upper case.
		// For example, "URL" stays "URL" while "Name" becomes "name".
		return Introspector.decapitalize (toValidName (this, name));
	}

	/**
	 * Prepares the specific name for use as a Java variable / class name.
	 * Invalid characters are replaced with an underscore character.
	 * @param theWriter - the generator from which to extract some state
	 * information, or null to use the defaults.
	 * @param pName - the string being manipulated.
	 * @return A valid Java name derived from pName.
	 */
	private static String toValidName (NdJavaClassGenerator theWriter,
		String pName)
	{
		// A null theWriter selects the static defaults for every hook. Otherwise the instance's
		// overridable methods are used.
		StringBuffer fixed = new StringBuffer ();
		String nameCopy;

		if (theWriter != null) {
			nameCopy = theWriter.removeWhitespace (pName);
		}
		else {
			nameCopy = removeWhitespaceDefault (pName);
		}
		// The whitespace-stripped text must be non-empty, or charAt(0) throws.
		char currentChar = nameCopy.charAt (0);

		// The first character is tested against the stricter start rule. For example, a leading
		// digit in "1abc" is replaced, giving "_abc".
		if ((theWriter != null)
			? !theWriter.isValidIdentifierStart (currentChar)
			: !defaultIsValidIdentifierStart (currentChar)
		) {
			currentChar = (theWriter != null)
				? theWriter.getInvalidCharacterReplacement (currentChar)
				: defaultInvalidCharacterReplacement (currentChar);

			fixed.append (currentChar);
		}
		else {
			fixed.append (currentChar);
		}

		// Output length always equals the stripped input length, because each character maps to
		// exactly one character.
		int nameLength = nameCopy.length ();
		for (int index = 1; index < nameLength; index++) {
			currentChar = nameCopy.charAt (index);
			if ((theWriter != null)
					? !theWriter.isValidIdentifierPart (currentChar)
					: !defaultIsValidIdentifierPart (currentChar)
			) {
				currentChar = (theWriter != null)
					? theWriter.getInvalidCharacterReplacement (currentChar)
					: defaultInvalidCharacterReplacement (currentChar);

				fixed.append (currentChar);
			}
			else {
				fixed.append (currentChar);
			}
		}
		return fixed.toString ();
	}

	/**
	 * Appends the specified lines (without leading whitespace) to the log.
	 * @param lines - the lines to append.
	 */
	@Override
	public void appendLines (String[] lines) {
		for (String line : lines) {
			appendLine (line);
		}
	}

	/**
	 * Appends the specified line (without leading whitespace) to the log.
	 * @param line - the line to append.
	 */
	@Override
	public void appendLine (String line) {
		beginLine ();
		appendToCurrentLine (line);
		endLine ();
	}

	/**
	 * Appends the specified number of blank lines to the log.
	 * @param count - the number of blank lines in the log.
	 */
	@Override
	public void appendBlankLines (int count)
	{
		// When whitespace generation is disabled, blank lines are dropped completely. A count of
		// zero or less writes nothing.
		if (whitespaceGenerationDisabled)
			return;

		for (int i = 0; i < count; i++)
			getPrintWriter ().println ();
	}

	/**
	 * Begins a line at the beginning character position.
	 */
	public void beginLine ()
	{
		// Only indentation is suppressed here. The text and line endings written by the callers
		// still appear.
		if (whitespaceGenerationDisabled)
			return; // nothing to do

		// One tab is written per level. For example, level 2 prefixes "\t\t".
		int indentLevel = getIndentLevel ();
		if (indentLevel > 0)
		{
			PrintWriter theWriter = getPrintWriter ();
			for (int i = 0; i < indentLevel; i++)
				theWriter.print ("\t");
		}
	}

	/**
	 * Begins a line starting with the specified text at the beginning
	 * character position.
	 * @param text - the text to append to the new line.
	 */
	public void beginLine (String text)
	{
		beginLine ();
		appendToCurrentLine (text);
	}

	/**
	 * Appends text to the current line.
	 * @param text - the text to append to the current log line.
	 */
	public void appendToCurrentLine (String text)
	{
		getPrintWriter ().print (text);
	}

	/**
	 * Ends the current log line.
	 */
	public void endLine ()
	{
		// Line endings are written even when whitespace generation is disabled, so lines never run
		// together.
		getPrintWriter ().println ();
	}

	/**
	 * Appends text to the current line followed by an end-of-line.
	 * @param text - the text to append to the current line before ending the log line.
	 */
	public void endLine (String text)
	{
		// No indentation is added here. This is meant to close a line that beginLine has already
		// started.
		getPrintWriter ().println (text);
	}

	/**
	 * Increases the indentation level.
	 */
	@Override
	public void incrementIndentLevel () {
		setIndentLevel (getIndentLevel () + 1);
	}

	/**
	 * Decreases the indentation level.
	 */
	@Override
	public void decrementIndentLevel () {
		setIndentLevel (getIndentLevel () - 1);
	}

	/**
	 * Starts a block (writes an open curly brace) and increments the indent
	 * level.
	 */
	@Override
	public void beginBlock () {
		// The brace is written at the outer level first, and only then is the level raised for the
		// block body.
		appendLine ("{");
		incrementIndentLevel ();
	}

	/**
	 * Closes a block (writes an close curly brace).
	 * @param appendSemicolon - when set to true, appends ";" after the closing
	 * curly brace.
	 */
	private void closeBlock (boolean appendSemicolon)
	{
		// The caller must already have lowered the indent so that the brace lines up with its
		// opening line.
		if (appendSemicolon)
			appendLine ("};");
		else
			appendLine ("}");
	}

	/**
	 * Ends a block (writes an close curly brace).
	 */
	@Override
	public void endBlock () {
		// Decrementing first aligns "}" with the "{" from beginBlock. If there is no matching
		// beginBlock, this throws at level 0.
		decrementIndentLevel ();
		closeBlock (false);
	}

	/**
	 * Ends a block statement (writes an close curly brace followed by a
	 * semicolon.)
	 */
	@Override
	public void endBlockStatement ()
	{
		decrementIndentLevel ();
		closeBlock (true);
	}

	/**
	 * Begins a documentation comment.
	 */
	@Override
	public void beginDocComment ()
	{
		// When comments are disabled, every comment method writes nothing, so begin and end
		// markers are skipped together.
		if (commentGenerationDisabled)
			return; // nothing to do

		appendLine ("/**");
	}

	/**
	 * Ends a documentation comment.
	 */
	@Override
	public void endDocComment ()
	{
		if (commentGenerationDisabled)
			return; // nothing to do

		appendLine (" */");
	}

	/**
	 * Appends statement comment lines to the code log.
	 * @param lines - the lines the append.
	 */
	@Override
	public void appendDocCommentLines (String[] lines) {
		if (commentGenerationDisabled)
			return; // nothing to do

		for (String line : lines) {
			appendDocCommentLine (line);
		}
	}

	/**
	 * Appends statement comment line to the code log.
	 * @param line - the line to append.
	 */
	@Override
	public void appendDocCommentLine (String line)
	{
		if (commentGenerationDisabled)
			return; // nothing to do

		appendLine (" * " + line);
	}

	/**
	 * Appends comment line to the code log.
	 * @param line - the line to append.
	 */
	@Override
	public void appendCommentLine (String line)
	{
		if (commentGenerationDisabled)
			return; // nothing to do

		appendLine ("// " + line);
	}

	/**
	 * Clones this log object.
	 * This method invokes Object.clone to create the clone.
	 * <strong>Note</strong>, this will produce a shallow clone.
	 * This method sets the new log's PrintWriter to <tt>printWriter</tt>
	 * and sets the indentation level to 0.
	 * @param printWriter - new PrintWriter stream to use.
	 * @return A "shallow" clone of this log whose PrintWriter is set to
	 * <tt>printWriter</tt>.
	 */
	protected NdJavaClassGenerator cloneForWriter (PrintWriter printWriter)
	{
		// The clone is shallow. Both flags are copied, while the writer is swapped and indentation
		// restarts at 0, so the clone can write to a separate stream.
		NdJavaClassGenerator clone;

		try {
			clone = (NdJavaClassGenerator) super.clone ();
		}
		catch (CloneNotSupportedException cnse) {
			// This is not expected to occur, because the class implements Cloneable. It is wrapped
			// so that callers do not need a checked catch.
			throw new NdWrappedError (cnse);
		}
		clone.printWriter = printWriter;
		clone.indentLevel = 0;
		return clone;
	}

	/**
	 * Retrieves the "whitespaceGenerationDisabled" flag.
	 * When true, this log will NOT automatically generate indentation on new
	 * lines and blank lines will NOT be written as specified.
	 * Only derived classes needing to produce raw code (without whitespace)
	 * should modify the state of this flag.
	 * @return The "whitespaceGenerationDisabled" flag.
	 */
	public boolean isWhitespaceGenerationDisabled () {
		return whitespaceGenerationDisabled;
	}

	/**
	 * Sets the "whitespaceGenerationDisabled" flag.
	 * When true, this log will NOT automatically generate indentation on new
	 * lines and blank lines will NOT be written as specified.
	 * Only derived classes needing to produce raw code (without whitespace)
	 * should modify the state of this flag.
	 * @param whitespaceGenerationDisabled the value to store in the
	 * "whitespaceGenerationDisabled" flag.
	 */
	public void setWhitespaceGenerationDisabled (
		boolean whitespaceGenerationDisabled)
	{
		this.whitespaceGenerationDisabled = whitespaceGenerationDisabled;
	}

	/**
	 * Retrieves the "commentGenerationDisabled" flag.
	 * When true, this log will NOT automatically generate any form of comment.
	 * @return The "commentGenerationDisabled" flag.
	 */
	public boolean isCommentGenerationDisabled () {
		return commentGenerationDisabled;
	}

	/**
	 * Sets the "commentGenerationDisabled" flag.
	 * When true, this log will NOT automatically generate any form of comment.
	 * @param commentGenerationDisabled the value to store in the
	 * "commentGenerationDisabled" flag.
	 */
	public void setCommentGenerationDisabled (boolean commentGenerationDisabled)
	{
		this.commentGenerationDisabled = commentGenerationDisabled;
	}

	/** The current indentation level. */
	private int indentLevel;

	/** PrintWriter to which the all data is written. */
	private PrintWriter printWriter;

	/** The current "whitespaceGenerationDisabled" value. */
	private boolean whitespaceGenerationDisabled;

	/** The current "commentGenerationDisabled" value. */
	private boolean commentGenerationDisabled;
}
