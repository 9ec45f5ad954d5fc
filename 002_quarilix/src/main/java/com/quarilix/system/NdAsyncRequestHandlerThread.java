package com.quarilix.system;

import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;

/**
    NdAsyncRequestHandlerThread is an NdRunnableStoppable
    that runs a loop in a separate thread which processes
    abstract-defined requests posted into it
    through an accompanying asynchronous requests-channel.
    <p/>
    It can be stopped once the queued requests are processed,
    or aborted immediately.
    Requests can be posted from any thread, including this one.
    <p/>
    Runtime exceptions thrown while processing requests
    are passed to the registered NdRuntimeExceptionHandler;
    without a handler, they end the thread.
    <p/>
    This implementation uses an NdAsynchronousChannel for requests posting,
    but it does not make any assumptions about the objects
    that can be included in the channel.
  */
public abstract class NdAsyncRequestHandlerThread extends Thread implements NdRunnableStoppable {

    /**
        Constructs a new, not yet started NdAsyncRequestHandlerThread.
     **/
    protected NdAsyncRequestHandlerThread(ThreadGroup threadGroup, String threadName) {
        super(threadGroup, threadName);
        // A handler is installed at once, so runtime exceptions from processRequest are passed to
        // it instead of ending the loop, unless it is later set to null.
        setRuntimeExceptionHandler(new DefaultRuntimeExceptionHandler());
        setPriority(Thread.NORM_PRIORITY);
        stopRequested = false;
        stopped = false;
        // running is true from construction, so the flag is set before start(); abortRunning
        // clears it to make the loop and interrupts end quietly.
        running = true;
        stopSemaphore = new NdSemaphore(0);
    }

    // returns true if stop token encountered
    private boolean processNextRequest() {

        boolean toStop = false;

        try {

            Object request = null;

            try {

                // This wait can be broken only by an interrupt, by a channel abort, or by the stop
                // token that stopRunning and abortRunning enqueue.
                request = getRequest();

            } catch (InterruptedException ex) {

                // While running, an interrupt is unexpected and is passed to the handler; after
                // abortRunning it means stop and ends the loop.
                if (running)
                    throw new NdWrappedRuntimeException(ex);
                else
                    return true;

            }

            // The stop token is compared by identity, so no posted request can be taken for it.
            if (request != stopToken) {

                try {

                    processRequest(request);

                } catch (RuntimeException ex) {

                    // After an abort, an InterruptedException wrapped inside a runtime exception
                    // is a normal way to stop, not an error.
                    if (running)
                        throw ex;
                    else {

                        final Throwable originalThrowable = NdWrappedExceptionSupport.getOriginalSourceThrowable(ex);
                        if (originalThrowable instanceof InterruptedException)
                            toStop = true;
                        else
                            throw ex;

                    }

                }

            } else
                toStop = true;

        } catch (RuntimeException ex) {

            // With a null handler the exception leaves run() and the thread ends; the finally
            // block in run() still marks it stopped.
            if (runtimeExceptionHandler != null) {
                try {
                    runtimeExceptionHandler.handleRuntimeException(ex,this);
                } catch (RuntimeException handlerException) {
                    // Stop quietly if the handler rethrows an interrupt that was caused by the
                    // abort.
                    if (!running) {
                        Throwable originalThrowable = NdWrappedExceptionSupport.getOriginalSourceThrowable(handlerException);
                        if (originalThrowable instanceof InterruptedException)
                            toStop = true;
                        else
                            throw handlerException;
                    } else
                        throw handlerException;
                }        
            } else 
                throw ex;

        }

        return toStop;
        
    }

    /**
     * Thread entry point: begin notice, request loop, then end notice and stop signal, which run
     * even if the loop throws.
     */
    public void run() {

        notifyBeginRun();

        boolean stop = false;
        
        try {

            while ((running) && !stop) {

                stop = processNextRequest();

            }

        } finally {

            try {

                // notifyEndRun may already have run from runRemainingAndEnd during a stop with
                // wait on this thread; the flag prevents a second call.
                if (!endNotified)
                    notifyEndRun();
                
            } finally {
                
                endNotified = true;
                stopped = true;
                // Releases a waiter in stopRunning(true) or abortRunning(true) from another
                // thread; one release wakes one waiter.
                stopSemaphore.release();
            
            }
    
        }

    }

    /**
        This method can be accessed by
        descendants of NdAsyncRequestHandlerThread
        to gain direct access to the processor's requests channel.
     **/
    protected NdAsynchronousChannel getRequestsChannel() {
        return requestsChannel;
    }

    /**
        Takes the next request from the requests channel,
        waiting until one is available.
     **/
    protected Object getRequest() throws InterruptedException {
        return requestsChannel.take();
    }

    /**
        Asynchronously posts a request
        for processing by this thread.
        <p>
        <em>Note: the request is posted
        even if the processor has been stopped.</em>
        </p>
    */
    public void postRequest(Object request) throws InterruptedException {
        requestsChannel.put(request);
    }

    /**
        Posts a request for processing
        only if the processor thread is still running.
     **/
    public synchronized boolean postRequestIfRunning(Object request) throws InterruptedException {
        // Checking both flags under this lock means a request accepted here is queued before the
        // stop token that stopRunning adds afterward.
        if (!stopRequested && !stopped) {
            requestsChannel.put(request);
            return true;
        } else
            return false;
    }

    /**
        Processes one request taken from the requests channel.
        It is invoked from within the loop
        and is the central function of this class.
        <p/>
        Runtime exceptions thrown from this method
        are passed to the runtime exception handler.
    */
    public abstract void processRequest(Object argument);

    /**
        This method is invoked when the thread starts running,
        before any request is processed.
     **/
    public void notifyBeginRun() {
    }

    /**
        This method is invoked once when the request loop ends.
     **/
    public void notifyEndRun() {
    }

    /**
        Returns true if a request has been made to stop
        running or to abort.
     **/
    public boolean isStopOrAbortRequested() {
        // Set as soon as stopRunning or abortRunning is called; the queue may still be draining.
        return stopRequested;
    }

    /**
        Returns true if the thread stopped running or aborted.
     **/
    public boolean isStoppedOrAborted() {
        return stopped;
    }

    /**
        This method runs the remaining requests up to the stop token
        on the calling thread, then notifies the end of the run.
     **/
    private void runRemainingAndEnd() {
        // Drains the queue on the calling thread up to the stop token so that a wait called from
        // the handler thread itself cannot deadlock.
        try {
            boolean stop = false;
            while ((running) && !stop) {
                stop = processNextRequest();
            }
        } finally {
            try {
                notifyEndRun();
            } finally {
                endNotified = true;
            }
        }
    }
    
    /** 
        Requests that this processor be stopped once the queue is cleared.
        
        @param wait if true then wait until stopping is completed
        @throws InterruptedException if the calling
                thread is interrupted while waiting.
     **/
    public void stopRunning(boolean wait) throws InterruptedException {
        synchronized(this) {
            // The stop flag is checked and set under the lock so a stop after completion does
            // nothing; a second stop before completion still enqueues another token.
            if (stopped) return; // Already stopped
            stopRequested = true;
        }
        // The token goes behind any requests already queued, so those requests are processed
        // before the loop ends.
        requestsChannel.put(stopToken);
        if (wait) {
            // Waiting on the semaphore from the handler thread would deadlock, so the remaining
            // requests are processed here instead.
            if (Thread.currentThread().equals(this)) { // Is current thread
                runRemainingAndEnd();
                // Cleared after draining so that the outer run() loop exits when control returns
                // to it.
                running = false;
            } else { // Asked for from foreign thread
                stopSemaphore.acquire();
                stopSemaphore.release();
            }
        }
    }

    /** 
        Requests that this processor be stopped once the queue is cleared.
        
        @throws InterruptedException if the calling
                thread is interrupted while waiting.
     **/
    public void stopRunning() throws InterruptedException {
        stopRunning(false);
    }

    /** 
        Terminates this processor thread immediately.
        Once aborted, the processor can no longer be reused.
     **/
    public void abortRunning(boolean wait) throws InterruptedException {
        synchronized(this) {
            if (stopped) return; // Already stopped
            stopRequested = true;
            running = false;
        }
        // From the handler thread, the abort throws at once, so the caller unwinds out of
        // processRequest; running is already false, so the loop treats the interrupt as a stop.
        if (Thread.currentThread().equals(this)) // Is current thread
            throw new InterruptedException();        
        // The token ends the loop even if the thread is not blocked when interrupt() is called.
        requestsChannel.put(stopToken);
        this.interrupt();
        if (wait) {
            stopSemaphore.acquire();
            stopSemaphore.release();
        }
    }

    /** 
        Terminates this processor thread immediately.
        Once aborted, the processor can no longer be reused.
     **/
    public void abortRunning() throws InterruptedException {
        abortRunning(false);
    }

    /** 
        Sets the run-time exception handler for this thread,
        replacing any currently registered one.
     **/
    public void setRuntimeExceptionHandler(NdRuntimeExceptionHandler handler) {
        runtimeExceptionHandler = handler;
    }

    // -------- privates

    private boolean running;
    private boolean stopRequested;
    private boolean stopped;
    private boolean endNotified;

    /**
     * Each instance owns its own channel; it is created before the constructor body runs.
     */
    private NdAsynchronousChannel requestsChannel = NdChannelFactory.newNdAsynchronousChannel();
    /**
     * A private object, so only this class can enqueue the stop token.
     */
    private Object stopToken = new Object();
    private NdSemaphore stopSemaphore = new NdSemaphore(0);
    private NdRuntimeExceptionHandler runtimeExceptionHandler;

}
