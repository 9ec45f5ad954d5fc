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
 * Support for writing source code.  Includes indenting- and
 * documenting-related features.
 */
public class BaseSourceWriter implements SourceWriter, Cloneable {
    // Indent tracking.
    private int indentLevel;

    // The writer used for rendering.
    private PrintWriter writer;

    private boolean suppressOutput;
    private boolean suppressComments;

    /**
     * A writer built with this constructor has no PrintWriter until setWriter is called, and
     * output calls before then fail.
     */
    protected BaseSourceWriter() {
    }  // constructor

    public BaseSourceWriter(PrintWriter writer) {
        setWriter(writer);
    }  // constructor

    /**
     * Every invalid character maps to '_', so distinct inputs such as "a-b" and "a+b" both become
     * "a_b".
     */
    protected char replaceInvalidChar(char invalid) {
        return '_';
    }  // replaceInvalidChar

    protected String toJavaName(String text) {
        return NdIOUtil.convertToJavaName(text);
    }  // toJavaName

    /**
     * '$' is accepted explicitly as well as through the standard start rule.
     */
    protected boolean isIdentifierStart(char ch) {
        return (ch == '$'
                ? true
                : Character.isJavaIdentifierStart(ch));
    }  // isIdentifierStart

    protected boolean isIdentifierPart(char ch) {
        return (ch == '$'
                ? true
                : Character.isJavaIdentifierPart(ch));
    }  // isIdentifierPart


    protected int getIndentLevel() {
        return indentLevel;
    }

    /**
     * Negative levels are rejected, so an outdent without a matching indent throws instead of
     * silently clamping.
     */
    protected void setIndentLevel(int level) {
        if (level < 0) {
            throw new IllegalArgumentException(Integer.toString(level));
        }

        indentLevel = level;
    }


    // BEGIN PUBLIC API
    public static boolean isValidIdentifier(String text, int[] resultArray) {
        // resultArray[0] receives the index of the first invalid character, or -1 when the text is
        // valid or empty; the caller must supply an array of at least one element.
        boolean isValid = false;
        resultArray[0] = -1;

        int len = text.length();

        if (len < 1) {
            return isValid;
        }

        if (!Character.isJavaIdentifierStart(text.charAt(0))) {
            resultArray[0] = 0;
            return isValid;
        }

        for (int i = 1; i < len; i++) {
            if (!Character.isJavaIdentifierPart(text.charAt(i))) {
                resultArray[0] = i;
                return isValid;
            }
        }

        isValid = true;
        return isValid;
    }

    /**
     * Dots are allowed anywhere after the first character, so "a..b" and "a." pass; only the first
     * character must be an identifier start.
     */
    public static boolean isValidQualifiedName(String text, int[] resultArray) {
        boolean isValid = false;
        resultArray[0] = -1;

        int len = text.length();

        if (len < 1) {
            return isValid;
        }

        if (!Character.isJavaIdentifierStart(text.charAt(0))) {
            resultArray[0] = 0;
            return isValid;
        }

        for (int i = 1; i < len; i++) {
            if (Character.isJavaIdentifierPart(text.charAt(i))) {
                continue;
            }

            if (text.charAt(i) == '.') {
                continue;
            }

            resultArray[0] = i;
            return isValid;
        }

        isValid = true;
        return isValid;
    }  // isValidQualifiedName

    /**
     * {@inheritDoc}
     */
    public PrintWriter getWriter() {
        return writer;
    }  // getWriter

    /**
     * {@inheritDoc}
     */
    public void setWriter(PrintWriter writer) {
        this.writer = writer;
    }  // setWriter

    /**
     * Does the given name conform to the Java rules for
     * identifiers?  Convert it if necessary.
     *
     * @param text text string to correct if necessary
     * @return a Correct Java identfier derived from the given text
     */
    public String toIdentifier(String text) {
        return toIdentifier2(text);
    }

    /**
     * Uppercases only the first character, so "my name" becomes "My_name" when the conversion
     * keeps the space as '_'.
     */
    public String toCapitalizedIdentifier(String text) {
        String conv = toIdentifier2(text);
        StringBuffer buffer = new StringBuffer();
        buffer.append(Character.toUpperCase(conv.charAt(0)));

        if (conv.length() > 1) {
            buffer.append(conv.substring(1));
        }

        return buffer.toString();
    }

    /**
     * {@inheritDoc}
     */
    public String toDecapitalizedIdentifier(String text) {
        // Introspector leaves a name unchanged when its first two characters are both uppercase,
        // so "URL" stays "URL".
        return Introspector.decapitalize(toIdentifier2(text));
    }

    private String toIdentifier2(String text) {
        StringBuffer buf = new StringBuffer();

        String javaName = toJavaName(text);
        // Indexing character 0 assumes toJavaName returned a non-empty string; an empty result
        // throws.
        char start = javaName.charAt(0);

        if (!isIdentifierStart(start)) {
            buf.append(replaceInvalidChar(start));
        }

        else {
            buf.append(start);
        }

        int len = javaName.length();
        for (int idx = 1; idx < len; idx++) {
            char ch = javaName.charAt(idx);

            if (!isIdentifierPart(ch)) {
                buf.append(replaceInvalidChar(ch));
            }

            else {
                buf.append(ch);
            }
        }

        return buf.toString();
    }


    /**
     * Add the given text, one string per line.  Lines will be
     * correctly indented and terminated by end-of-line sequences.
     *
     * @param lines a set of text lines to write
     */
    public void writeLines(String[] lines) {
        for (String ln : lines) {
            writeLine(ln);
        }
    }  // writeLines

    /**
     * Write a single line of text.
     *
     * @param text a text line
     */
    public void writeLine(String text) {
        writeIndent();
        writeText(text);
        newLine();
    }  // writeLine

    /**
     * Insert the given number of newlines.
     *
     * @param num number of newlines to insert
     */
    public void newLines(int num) {
        // Suppressed output silences only newLines and writeIndent, not writeText, newLine or
        // writeTextLine, so writeLine still prints its text and line end.
        if (suppressOutput == false) {
            for (int i = 0; i < num; i++) {
                getWriter().println();
            }
        }
    }

    /**
     * Write indent.
     */
    public void writeIndent() {
        if (suppressOutput == false) {
            // Indent when necessary.
            int level = getIndentLevel();

            if (level > 0) {
                PrintWriter writer = getWriter();

                for (int i = 0; i < level; i++) {
                    writer.print("\t");
                }
            }
        }
    }  // writeIndent

    /**
     * Write indent, then the given text string.
     *
     * @param text the text to write
     */
    public void writeIndented(String text) {
        writeIndent();
        writeText(text);
    }  // writeIndented

    /**
     * Write the given string to the output.
     *
     * @param text a text string to write
     */
    public void writeText(String text) {
        getWriter().print(text);
    }  // writeText

    public void newLine() {
        getWriter().println();
    }  // newLine

    public void writeTextLine(String text) {
        getWriter().println(text);
    }  // writeTextLine

    /**
     * Increment the indentation level.
     */
    public void indent() {
        setIndentLevel(getIndentLevel() + 1);
    }    // indent


    /**
     * Decrement the indentation level.
     */
    public void outdent() {
        setIndentLevel(getIndentLevel() - 1);
    }  // outdent


    /**
     * Emit a C-style block opener: one line, containing '{', followed
     * by conversion to one level deeper indentation.
     */
    public void openBlock() {
        writeLine("{");
        indent();
    }  // openBlock


    private void closeBrace(boolean withSemi) {
        if (withSemi) {
            writeLine("};");
        }

        else {
            writeLine("}");
        }
    }  // closeBrace


    /**
     * Emit a C-style block closer: one line, containing '}',
     * preceded by conversion to one level shallower indentation.
     */
    public void closeBlock() {
        // Indentation is reduced before the brace is written, so the closing brace lines up with
        // its opener.
        outdent();
        closeBrace(false);
    }  // closeBlock

    /**
     * Emit a C-style block closer, as in <code>closeBlock</code>,
     * plus ';'.
     */
    public void closeBlockWithSemicolon() {
        outdent();
        closeBrace(true);
    }  // closeBlockWithSemicolon

    /**
     * Open a doc comment.
     */
    public void openDocComment() {
        if (!suppressComments) {
            writeLine("/**");
        }
    }  // openDocComment

    /**
     * Close a doc comment.
     */
    public void closeDocComment() {
        if (!suppressComments) {
            writeLine(" */");
        }
    }  // closeDocComment

    /**
     * Write lines of doc text.
     *
     * @param lines the doc text to write, one line per array element
     */
    public void writeDocLines(String[] lines) {
        if (!suppressComments) {
            for (int i = 0; i < lines.length; i++) {
                writeDocLine(lines[i]);
            }
        }
    }  // writeDocLines

    /**
     * Write a line of doc text.
     *
     * @param line the doc text to write
     */
    public void writeDocLine(String line) {
        if (!suppressComments) {
            writeLine(" * " + line);
        }
    }  // writeDocLine

    /**
     * Write a line comment.
     *
     * @param line the comment text
     */
    public void writeLineComment(String line) {
        if (!suppressComments) {
            writeLine("// " + line);
        }
    }  // writeLineComment

    /**
     * The copy shares every field of this writer except the writer and the indent, which restarts
     * at zero.
     */
    protected BaseSourceWriter copyWithWriter(PrintWriter newWriter) {
        BaseSourceWriter newBuilder;

        try {
            newBuilder = (BaseSourceWriter)super.clone();
        }

        catch (CloneNotSupportedException e) {
            throw new NdWrappedError(e);
        }

        newBuilder.writer = newWriter;
        newBuilder.indentLevel = 0;
        return newBuilder;
    }

    protected void writeHeader(NdProductInfo pinfo) {
        Date now = new Date();
        StringBuffer thisBuffer = new StringBuffer();
        FieldPosition fPos = new FieldPosition(DateFormat.YEAR_FIELD);
        DateFormat form =
            DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
        form.format(now, thisBuffer, fPos);
        String dateString = thisBuffer.toString().substring(fPos.getBeginIndex(), fPos.getEndIndex());

        String header[] = {
                "//",
                "//",
                "// Copyright (c) 1997-" + dateString +
                " by Northwind Labs. All Rights Reserved.",
                "//",
                "// Do NOT modify the contents of this file.",
                "// Modifications to this file are NOT supported.",
                "// Any modifications to this file will be lost the next time it is generated.",
                "//",
                "// Generated on: " + thisBuffer,
                "// Product: " + pinfo.getName(),
                "// Version: " + pinfo.getVersion(),
                "// Build number: " + pinfo.getBuildNumber(),
                "//"
                };

        writeLines(header);
    }

    public boolean isSuppressOutput() {
        return suppressOutput;
    }

    public void setSuppressOutput(boolean suppressOutput) {
        this.suppressOutput = suppressOutput;
    }

    public boolean isSuppressComments() {
        return suppressComments;
    }

    public void setSuppressComments(boolean suppressComments) {
        this.suppressComments = suppressComments;
    }

}  // class BaseSourceWriter
