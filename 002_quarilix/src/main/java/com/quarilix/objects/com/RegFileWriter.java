package com.quarilix.objects.com;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * This class provides methods to write a .REG file.
 *
 */
public class RegFileWriter
{
    /**
     * PrintWriter does not throw IOException on output errors. Failures here can only be detected
     * through checkError, despite the throws clauses on these methods.
     */
    private PrintWriter out;

    /**
     * One buffer is reused by every line-writing method. Each method clears it first, so calls
     * must not interleave.
     */
    private StringBuffer buffer;


    /**
     * Constructor for the RegFileWriter object
     *
     * @param out The writer used for the file
     */
    public RegFileWriter
            (Writer out)
        {
        this.out = new PrintWriter(out);
        this.buffer = new StringBuffer();
        }

    /**
     * Write the '.reg' file header
     *
     * @exception IOException Doesn't happen
     */
    public void writeHeader()
             throws IOException
        {
        // REGEDIT4 must be the first line of the file, followed by a blank line before the first
        // key.
        this.out.println("REGEDIT4");
        this.out.println();
        }

    /**
     * Writes the bracketed key line.
     *
     * @param key The key name
     */
    private void writeKeyHeader
            (String key)
             throws IOException
        {
        // Clearing first stops the previous line's text from prefixing this one.
        buffer.setLength(0);
        buffer.append("[");
        buffer.append(key);
        buffer.append("]");
        this.out.println(buffer.toString());
        }

    /**
     * Writes the default value line of the current key.
     *
     * @param value The default value
     */
    private void writeDefaultValue
            (String value)
             throws IOException
        {
        buffer.setLength(0);
        // The value is written verbatim inside quotes. Callers must supply text already escaped
        // for the .reg format.
        buffer.append("@=\"");
        buffer.append(value);
        buffer.append("\"");
        this.out.println(buffer.toString());
        }

    /**
     * Writes a key without a default value, followed by a blank line.
     *
     * @param key The key name to write
     */
    public void writeEmptyKey
            (String key)
             throws IOException
        {
        writeKeyHeader(key);
        this.out.println();
        }

    /**
     * Writes a key with its default value, followed by a blank line.
     *
     * @param key The key name
     * @param defaultValue The default value of the key
     */
    public void writeKeyWithValueLine
            (String key,
            String defaultValue)
             throws IOException
        {
        writeKeyHeader(key);
        writeDefaultValue(defaultValue);
        this.out.println();
        }

    /**
     * Writes a key with its default value, leaving room for further
     * named values.
     *
     * @param key The key name
     * @param defaultValue The default value of the key
     */
    public void writeKeyWithValue
            (String key,
            String defaultValue)
             throws IOException
        {
        // No blank line is written, so writeStringValue lines that follow stay under this key. The
        // caller ends the key with writeBlankLine.
        writeKeyHeader(key);
        writeDefaultValue(defaultValue);
        }

    /**
     * Writes a named string value of the current key.
     *
     * @param name The value name
     * @param value The value
     */
    public void writeStringValue
            (String name,
            String value)
             throws IOException
        {
        // Produces "name"="value". For example, ("A", "B") writes the line "A"="B". Neither part
        // is escaped.
        buffer.setLength(0);
        buffer.append("\"");
        buffer.append(name);
        buffer.append("\"=\"");
        buffer.append(value);
        buffer.append("\"");
        this.out.println(buffer.toString());
        }

    /**
     * Write a blank line
     */
    public void writeBlankLine()
             throws IOException
        {
        this.out.println();
        }

    /**
     * Close the writer
     */
    public void close()
             throws IOException
        {
        // Closing the PrintWriter also closes the Writer passed to the constructor.
        this.out.close();
        }
}
