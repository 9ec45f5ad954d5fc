package com.quarilix.codegen;

import java.io.PrintWriter;

/**
 * JavaSourceWriter provides basic services for generating Java source code.
 * This is intended as a helper class to simplify the creation of Java classes.
 */
public interface JavaSourceWriter
{

	/**
	 * Retrieves the PrintWriter to which the generated Java source data is written.
	 * @return The log PrintWriter.
	 */
	PrintWriter getPrintWriter ();

	/**
	 * Specifies the PrintWriter to which the generated Java source data is written.
	 * @param writer - the log PrintWriter.
	 */
	void setPrintWriter (PrintWriter writer);

	/**
	 * Creates a sub-package name which is a valid java sub-package name.
	 * Invalid characters are replaced with an underscore character.
	 * @param name - the string being manipulated.
	 * @return A package name from name which is a valid Java sub-package name.
	 */
	String createValidSubPackageName (String name);

	/**
	 * Creates a class name which is a valid Java variable name.
	 * Invalid characters are replaced with an underscore character.
	 * The first character is also upper-cased.
	 * @param name - the string being manipulated.
	 * @return A class name from name, the first character of which is
	 * capitalized.
	 */
	String createValidClassName (String name);

	/**
	 * Creates a property name which is a valid Java variable name.
	 * Invalid characters are replaced with an underscore character.
	 * The first character is also lower-cased, unless the first and
	 * second (if it exists) characters are both upper-case, in which case the
	 * name is entered exactly.
	 * @param name - the string being manipulated.
	 * @return A decapitalized property name from name.
	 */
	String createValidPropertyName (String name);

	/**
	 * Appends the specified lines (without leading whitespace) to the log.
	 * @param lines - the lines to append.
	 */
	void appendLines (String[] lines);

	/**
	 * Appends the specified line (without leading whitespace) to the log.
	 * @param line - the line to append.
	 */
	void appendLine (String line);

	/**
	 * Appends the specified number of blank lines to the log.
	 * @param count - the number of blank lines in the log.
	 */
	void appendBlankLines (int count);

	/**
	 * Increases the indentation level.
	 */
	void incrementIndentLevel ();

	/**
	 * Decreases the indentation level.
	 */
	void decrementIndentLevel ();

	/**
	 * Starts a block (writes an open curly brace) and increments the indent
	 * level.
	 */
	void beginBlock ();

	/**
	 * Ends a block (writes an close curly brace).
	 */
	void endBlock ();

	/**
	 * Ends a block statement (writes an close curly brace followed by a
	 * semicolon.)
	 */
	void endBlockStatement ();

	/**
	 * Begins a documentation comment.
	 */
	void beginDocComment ();

	/**
	 * Ends a documentation comment.
	 */
	void endDocComment ();

	/**
	 * Appends statement comment lines to the code log.
	 * @param lines - the lines the append.
	 */
	void appendDocCommentLines (String[] lines);

	/**
	 * Appends statement comment line to the code log.
	 * @param line - the line to append.
	 */
	void appendDocCommentLine (String line);

	/**
	 * Appends comment line to the code log.
	 * @param line - the line to append.
	 */
	void appendCommentLine (String line);
}
