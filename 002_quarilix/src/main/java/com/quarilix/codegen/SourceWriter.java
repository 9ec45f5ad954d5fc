/*
 * Declares a writer of generated source: it wraps a PrintWriter, turns names into identifiers, and
 * writes lines, indentation, brace blocks and comments.
 */
package com.quarilix.codegen;

import java.io.PrintWriter;

public interface SourceWriter {
    public PrintWriter getWriter();

    public void setWriter(PrintWriter writer);

    public String toIdentifier(String name);
    public String toCapitalizedIdentifier(String name);
    public String toDecapitalizedIdentifier(String name);

    public void writeLines(String[] hdr);

    public void writeLine(String text);

    public void newLines(int num);

    public void indent();

    public void outdent();

    /**
     * In BaseSourceWriter openBlock indents and closeBlock outdents, so calls should pair; closing
     * below level zero throws.
     */
    public void openBlock();

    public void closeBlock();

    public void closeBlockWithSemicolon();

    public void openDocComment();

    public void closeDocComment();

    public void writeDocLines(String[] comment);

    public void writeDocLine(String lines);

    public void writeLineComment(String line);
}  // interface SourceWriter
