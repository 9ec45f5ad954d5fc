package com.quarilix.system;

import com.quarilix.util.NdWrappedRuntimeException;

/**
    Multicasts exception notifications
    to a number of registered NdExceptionListeners.
    <p/>
    Exception events are posted to this multicaster
    and dispatched asynchronously from its own daemon thread.
    If no listener is registered, events are passed
    to an NdDefaultExceptionListener.
 **/
public class NdAsyncExceptionMulticaster extends NdAsyncRequestHandlerThread implements NdExceptionListener {

    /**
        Constructs a new NdAsyncExceptionMulticaster.
     **/
    public NdAsyncExceptionMulticaster() {
        // The thread joins the creating thread's group; the static counter only keeps names apart
        // and is incremented without a lock, so concurrent construction may repeat a suffix.
        super(Thread.currentThread().getThreadGroup(), NdStrings.getString("ExceptionMulticasterThread") + (threadCounter++));
        // As a daemon, this thread never keeps the JVM alive, so events still queued at exit may
        // never reach a listener.
        setDaemon(true);
        defaultListener = new NdDefaultExceptionListener();
    }

    /**
        Processes a request for the NdAsyncExceptionMulticaster.
        This method notifies NdExceptionListeners
        of the given exception by delegating to
        the dispatchException() method.
     **/
    public void processRequest(Object request) {
        // Every posted request must be an NdExceptionEvent; anything else fails with
        // ClassCastException on this thread.
        dispatchException((NdExceptionEvent)request);
    }

    /** 
        Called by any interested client if an exception happens,
        which will immediately post the given exception
        to this multicaster for asynchronous processing.
     **/
    public void onException(final NdExceptionEvent exceptionEvent) {
        // Returns once the event is queued; listeners run later on this thread, not on the
        // caller's.
        try {
            postRequest(exceptionEvent);
        } catch (InterruptedException ex) {
            // InterruptedException cannot escape onException, so it is wrapped unchecked and the
            // event is not queued.
            throw new NdWrappedRuntimeException(ex);
        }
    }

    /**
        Adds an NdExceptionListener to those
        that are notified of exceptions
        from this exception multicaster.
     **/
    public synchronized void addNdExceptionListener(NdExceptionListener listener) {
        // Synchronized so concurrent add and remove calls do not lose each other's change to the
        // chain.
        exceptionListener = ListenerChain.add(exceptionListener,listener);           
    }

    /**
        Removes an NdExceptionListener 
        from those that are notified of
        exceptions from this exception multicaster.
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
        // Reads the chain once without the lock, so a listener added during dispatch may miss this
        // event; an empty chain is null and falls back to the default listener.
        final NdExceptionListener handler = exceptionListener;
        if (handler != null)
            handler.onException(exceptionEvent);
        else
            defaultNotifyException(exceptionEvent);
    }
        
    // see ListenerChain
    private NdExceptionListener exceptionListener;
    private NdDefaultExceptionListener defaultListener;
    private static long threadCounter;

}
