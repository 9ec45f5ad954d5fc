/*
 * A checked exception that wraps a source throwable in a per-instance NdWrappedExceptionSupport.
 * Every constructor is protected, so only subclasses can create instances. NdNonJavaException
 * arguments are turned into a Throwable with toThrowable before they reach the support. Message
 * text, source access and stack printing then follow the same delegation as the other wrapped
 * types.
 */
package com.quarilix.util;

public class NdWrappedException extends Exception implements NdWrappedThrowable
{
    protected NdWrappedException()
    {
	// The cast chooses the single-Throwable constructor, so there is neither message nor source.
	this((Throwable) null);
    }

    protected NdWrappedException(Throwable throwable)
    {
	support = new NdWrappedExceptionSupport(throwable);
    }

    protected NdWrappedException(String string)
    {
	// The cast is required: (String, Throwable) and (String, NdNonJavaException) both exist, so a
	// bare null would be ambiguous.
	this(string, (Throwable) null);
    }

    protected NdWrappedException(String string, Throwable throwable)
    {
	super(string);
	support = new NdWrappedExceptionSupport(throwable);
    }

    protected NdWrappedException(NdNonJavaException nonJavaException)
    {
	// A null non-Java exception gives no source; otherwise the result of its toThrowable becomes
	// the source.
	this((nonJavaException != null)
		? nonJavaException.toThrowable()
		: (Throwable) null);
    }

    protected NdWrappedException(String string,
				 NdNonJavaException nonJavaException)
    {
	this(string, (nonJavaException != null)
			? nonJavaException.toThrowable()
			: (Throwable) null);
    }

    public String getMessage()
    {
	// Passes this exception and the superclass message to the support, which supplies the final
	// text.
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

    public synchronized void setStopThrowable(Throwable throwable)
    {
	support.setStopThrowable(throwable);
    }

    private NdWrappedExceptionSupport support;
}
