/*
 * A PrintWriter over a StringWriter that keeps that writer, so callers can read back everything
 * written so far.
 */
package com.quarilix.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class BufferingPrintWriter extends PrintWriter
{
	public BufferingPrintWriter(StringWriter out)
	{
		super(out);
		m_writer = out; 
	}
	
	public BufferingPrintWriter(StringWriter out, boolean autoFlush)
	{
		super(out, autoFlush);
		m_writer = out; 
	}
	
	/**
	 * The length is read live from the StringWriter's buffer, so it grows with each write.
	 */
	public final int getLength()
	{
	    return getBuffer().length();
	}

	public final StringBuffer getBuffer()
	{
	    return m_writer.getBuffer();
	}
    
    public final StringWriter getWriter()
    {
        return m_writer;
    }
    
    private final StringWriter m_writer;
}
