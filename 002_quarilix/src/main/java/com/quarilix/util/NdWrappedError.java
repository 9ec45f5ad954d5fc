/*
 * An unchecked Error that can wrap a source throwable through its own NdWrappedExceptionSupport.
 * The message, source access and stop throwable all delegate to that support. The printStackTrace
 * overloads use the support's printer when a source is present; the printOuterStackTrace overloads
 * always print only this error's trace.
 */
package com.quarilix.util;

public class NdWrappedError extends Error implements NdWrappedThrowable
{
    protected NdWrappedError()
    {
	// The cast picks the Throwable constructor rather than the String one.
	this((Throwable) null);
    }

    protected NdWrappedError(String string)
    {
	this(string, null);
    }

    public NdWrappedError(Throwable throwable)
    {
	support = new NdWrappedExceptionSupport(throwable);
    }

    public NdWrappedError(String string,
					   Throwable throwable)
    {
	super(string);
	// Created after super(string) so the message is stored first and the source is kept by the
	// support.
	support = new NdWrappedExceptionSupport(throwable);
    }

    public String getMessage()
    {
	return support.getMessage(this, super.getMessage());
    }

    public void printStackTrace()
    {
	if (getSourceThrowable() != null)
		NdWrappedExceptionSupport.printStackTrace(this);
	else
		super.printStackTrace();
    }

    public void printStackTrace(java.io.PrintStream printStream)
    {
	if (getSourceThrowable() != null)
		NdWrappedExceptionSupport.printStackTrace(this, printStream);
	else
		super.printStackTrace(printStream);
    }

    public void printStackTrace(java.io.PrintWriter printWriter)
    {
	if (getSourceThrowable() != null)
		NdWrappedExceptionSupport.printStackTrace(this, printWriter);
	else
		super.printStackTrace(printWriter);
    }

    public void  printOuterStackTrace()
    {
	super.printStackTrace(System.err);
    }

    public void  printOuterStackTrace(java.io.PrintStream printStream)
    {
	super.printStackTrace(printStream);
    }

    public void  printOuterStackTrace(java.io.PrintWriter printWriter)
    {
	super.printStackTrace(printWriter);
    }

    public Throwable getSourceThrowable()
    {
	return support.getSourceThrowable();
    }

    /**
     * Synchronised on this error while the support records the stop throwable.
     */
    public synchronized void setStopThrowable(Throwable throwable)
    {
	support.setStopThrowable(throwable);
    }

    private NdWrappedExceptionSupport support;
}
