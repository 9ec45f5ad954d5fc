/*
 * Handles exception events by printing the stack trace of the event's exception through
 * NdWrappedExceptionSupport.
 */
package com.quarilix.system;

import com.quarilix.util.NdWrappedExceptionSupport;

public class NdDefaultExceptionListener implements NdExceptionListener
{
    @Override
    public void onException(NdExceptionEvent event)
    {
        NdWrappedExceptionSupport.printStackTrace(event.getException());
    }
}
