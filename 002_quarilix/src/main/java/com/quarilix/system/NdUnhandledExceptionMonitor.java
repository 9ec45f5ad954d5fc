package com.quarilix.system;

/*
 * Monitor for Unhandled Exceptions. Abstracts any mechanism to listen to
 * unhandled exceptions in a thread.
 * @see NdExceptionListener
 */
public interface NdUnhandledExceptionMonitor {
    /**
     * Add a listener to this monitor.
     */
    void addExceptionListener(NdExceptionListener exceptionListener);

    /**
     * Remove a listener from the monitor.
     */
    void removeExceptionListener(NdExceptionListener exceptionListener);
}
