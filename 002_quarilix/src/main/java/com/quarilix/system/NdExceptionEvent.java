package com.quarilix.system;

/**
 * <P>Event describing an exception that occurred somewhere in the system.</P>
 * 
 * @see NdExceptionListener
 */
public class NdExceptionEvent extends java.util.EventObject {
    private java.lang.Throwable exception;
    
    /**
     * Constructor
     * 
     * @param thread the thread the exception occurred in
     * @param e the exception that occured
     */
    public NdExceptionEvent(Thread thread, Throwable e) {
        // The thread is stored as the event source.
        super(thread);
        exception = e;
    }
    
    /**
     * Creates the exception event for the given exception in the
     * current thread.
     * 
     * @param e the exception that occured
     */
    public NdExceptionEvent(Throwable e) {
        this(Thread.currentThread(), e);
    }
    
    /**
     * Returns the thread the exception occured in.
     * 
     * @return the thread the exception occured in
     */
    public Thread getThread() {
        // The cast is valid because both constructors pass a Thread as the source.
        return (Thread)getSource();
    }
    
    /**
     * Returns the exception that occured.
     * 
     * @return the exception that occured
     */
    public Throwable getException() {
        return exception;
    }
    
    /**
     * Returns a description generated from the exceptions's stack trace.
     * 
     * @return a description generated from the exceptions's stack trace
     */
    public String getStackTrace() {
        // The trace is built from the stored exception, not from this event.
        return com.quarilix.util.NdWrappedExceptionSupport.getStackTrace(exception);
    }
}
