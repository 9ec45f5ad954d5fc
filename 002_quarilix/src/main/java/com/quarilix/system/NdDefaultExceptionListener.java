package com.quarilix.system;

/**
 * @see NdExceptionListener
 */
public class NdDefaultExceptionListener implements NdExceptionListener {
    /**
     * Handles an occurrence of an exception.
     * 
     * @param event the event object representing the exception
     */
    public void onException(NdExceptionEvent event) {
        // Prints the stack trace, including any wrapped original exceptions.
        com.quarilix.util.
            NdWrappedExceptionSupport.printStackTrace(event.getException());
    }


}
