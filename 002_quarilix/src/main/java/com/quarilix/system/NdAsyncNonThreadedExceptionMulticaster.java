package com.quarilix.system;

/**
    Multicasts exception notifications
    to a number of registered NdExceptionListeners.
    <p/>
    Unlike NdAsyncExceptionMulticaster, this implementation
    dispatches each exception directly on the calling thread.
    If no listener is registered, events are passed
    to an NdDefaultExceptionListener.
 **/
public class NdAsyncNonThreadedExceptionMulticaster implements NdExceptionListener, NdNonThreaded {

    /**
        Constructs a new NdAsyncNonThreadedExceptionMulticaster.
     **/
    public NdAsyncNonThreadedExceptionMulticaster() {
        // The default listener receives events only while no listener is registered.
        defaultListener = new NdDefaultExceptionListener();
    }

    /** 
        Called by any interested client if an exception happens,
        which will immediately dispatch
        the given exception directly by this thread.
     **/
    public void onException(final NdExceptionEvent exceptionEvent) {
        // Listeners run on the caller's thread, so their exceptions and delays reach the caller
        // directly.
        dispatchException(exceptionEvent);
    }

    /**
        Adds an NdExceptionListener to those
        that are notified of exceptions.
     **/
    public synchronized void addNdExceptionListener(NdExceptionListener listener) {
        // Synchronized so concurrent add and remove calls do not lose each other's change to the
        // chain.
        exceptionListener = ListenerChain.add(exceptionListener,listener);           
    }

    /**
        Removes an NdExceptionListener from those
        that are notified of exceptions.
     **/
    public synchronized void removeNdExceptionListener(NdExceptionListener listener) {
        exceptionListener = ListenerChain.remove(exceptionListener,listener);        
    }

    /**
        Performs the default notification of an exception
        by passing it to the default exception listener.
     **/
    protected void defaultNotifyException(final NdExceptionEvent exceptionEvent) {
        defaultListener.onException(exceptionEvent);
    }

    // -------- privates

    private void dispatchException(final NdExceptionEvent exceptionEvent) {
        // A single read of the chain gives one consistent handler even if listeners change during
        // dispatch; a null chain means no listeners.
        final NdExceptionListener handler = exceptionListener;
        if (handler != null)
            handler.onException(exceptionEvent);
        else
            defaultNotifyException(exceptionEvent);
    }
        
    // see ListenerChain
    private NdExceptionListener exceptionListener;
    private NdDefaultExceptionListener defaultListener;
    /**
     * This counter is never read or written here.
     */
    private static long serialCounter;

}
