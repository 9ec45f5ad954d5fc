package com.quarilix.system;

/**
 * <P>Interface for listeners implemented to be notified of
 * low level (exception) events in the system.</P>
 * 
 * @see NdRuntimeExceptionHandler
 * @see NdDefaultExceptionListener
 */
public interface NdExceptionListener extends java.util.EventListener {
    /** Key identifying this listener type. */
    public static final String listenerK = "NdExceptionL";
    
    /**
     * Handles an occurrence of an exception.
     * 
     * @param event the event object representing the exception
     */
    public void onException(NdExceptionEvent event);
}
