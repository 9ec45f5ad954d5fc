package com.quarilix.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * StringPrintWriter is a convenience PrintWriter wrapper that provides easy
 * access to the StringBuffer where the writter fills text.
 */
public class StringPrintWriter
    extends PrintWriter
{
    /** String writer object that receives the data. */
    private final StringWriter stringWriter;

    /**
     * Creates String-printing writer that appends text to provided string buffer.
     * @param writer StringWriter used as destination for output.
     */
    public StringPrintWriter(final StringWriter writer)
    {
        // The same StringWriter is kept so the buffer stays reachable after construction.
        super(writer);
        this.stringWriter = writer;
    }

    /**
     * Creates String-printing writer that appends text to provided string buffer.
     * @param writer StringWriter used as destination for output.
     * @param autoFlush Boolean value, set to true if the stream should be flushed on println,
     *    printf or  format methods.
     */
    public StringPrintWriter(final StringWriter writer,final boolean autoFlush)
    {
        super(writer, autoFlush);
        this.stringWriter = writer;
    }

    /** Length of text in this writer. */
    public final int getLength() { return getBuffer().length(); }
    /** Gets string buffer associated with this string writer. */
    public final StringBuffer getBuffer() { return stringWriter.getBuffer(); }
    /** Gets string writer associated with this writer. */
    public final StringWriter getStringWriter()
    {
        return stringWriter;
    }

}
