package com.quarilix.objects.base;

import java.util.EventObject;

/**
 * This object defines the "run the specified runnable object"
 * event used for inter-machine instance deployment and maintenance.
 *
 * @exclude
 */
public class NdExternalContextRunEvent extends EventObject
{
    public NdExternalContextRunEvent(Object source, Runnable runnable)
    {
        super(source);
        // Marked transient, so the runnable is lost when the event is serialized and only the
        // thrown result travels back.
        this.runnable = runnable;
    }

    public Runnable getRunnable()
    {
        return runnable;
    }

    /**
     * Records a failure raised while the runnable ran, for the source side to inspect.
     */
    public void setExternalThrowable(Throwable externalThrowable)
    {
        this.externalThrowable = externalThrowable;        
    }

    public Throwable getExternalThrowable()
    {
        return externalThrowable;
    }

    private transient Runnable runnable;
    private Throwable externalThrowable;
}
