package com.ellelin.decmethod;

/**
 * Provides a specific location in source code at which
 * a decision method entity is represented
 *
 */
public interface TextSourceLocation
extends SourceLocation
{
    /**
     * @return the first line number of the source text that
     * represents this source code location. For a literal,
     * the location might be the location of the value representation.
     *
     */
    int getFirstLine();

    /**
     * @return the first column number of the source text that
     * represents this source code location. For a literal,
     * the location might be the location of the value representation.
     *
     */
    int getFirstColumn();

    /**
     * @return the last line of the source text that represents
     * this source code location.
     * For a literal, the location might be the location of the value representation.
     *
     */
    int getLastLine();

    /**
     * @return the last column of the source text that represents
     * this source code location. For a literal,
     * the location might be the location of the value representation.
     *
     */
    int getLastColumn();

    /**
     * Get the source text. In simple cases, the name of the variable, function, etc.
     * In more complex cases, an expression might show the actual text of a
     * range, action value, etc.
     *
     */
    String getText();
}
