/*
 * Carries a throwable together with the thread it came from, which is stored as the event source;
 * the one-argument constructor uses the calling thread, and getStackTrace renders the throwable as
 * text.
 */
package com.quarilix.system;

import com.quarilix.util.NdWrappedExceptionSupport;

import java.util.EventObject;

public class NdExceptionEvent extends EventObject
{
    private Throwable exception;

    public NdExceptionEvent(Thread source, Throwable exception)
    {
        super(source);
        this.exception = exception;
    }

    public NdExceptionEvent(Throwable exception)
    {
        this(Thread.currentThread(), exception);
    }

    public Thread getThread()
    {
        return (Thread)getSource();
    }

    public Throwable getException()
    {
        return exception;
    }

    public String getStackTrace()
    {
        return NdWrappedExceptionSupport.getStackTrace(exception);
    }
}
