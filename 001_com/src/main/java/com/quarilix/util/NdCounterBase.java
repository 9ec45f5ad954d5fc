/*
 * Reports a running count from an abstract time source, minus any spans spent paused. pauseTime
 * and resumeTime nest by depth, and only the outermost pair records a pause start and adds the
 * paused span to accumulatedTime. getCurrentCount subtracts that total, and all three methods lock
 * the instance so depth and times change together.
 */
package com.quarilix.util;

/**
 * @see com.quarilix.util.NdCounter
 */
public abstract class NdCounterBase
                    implements
                        NdCounter
{
    /**
     * Constructor.
     */
    protected NdCounterBase()
    {
        // intentionally empty implementation
    }

    /**
     * Returns the current raw count of the underlying time source.
     */
    abstract protected long getCurrentTimeInternal();

    /**
     * NdCounter.
     * 
     * @see com.quarilix.util.NdCounter
     */
    public final synchronized long getCurrentCount()
    {
        long currentTime;
        // While paused, the count stays frozen at the pause start. If the source reads 100 at
        // pause and 130 at resume, 30 is accumulated, so a later read at 150 returns 120.
        if ( pauseStartTime != 0 )
            currentTime = pauseStartTime - accumulatedTime;
        else
            currentTime = getCurrentTimeInternal() - accumulatedTime;

        return currentTime;
    }
 
    /**
     * NdCounter.
     * 
     * @see com.quarilix.util.NdCounter
     */
    public final synchronized void pauseTime()
    {
        pauseDepth++;
        // A nested pause only deepens the count and keeps the first start time.
        if ( pauseDepth > 1 )
            return;
        NdBaseObject.advAssert( pauseDepth == 1 );
        
        pauseStartTime = getCurrentTimeInternal();
    }

    /**
     * NdCounter.
     * 
     * @see com.quarilix.util.NdCounter
     */
    public final synchronized void resumeTime()
    {
        pauseDepth--;
        // Inner resumes only unwind depth; the outermost one closes the span.
        if ( pauseDepth > 0 )
            return;
        NdBaseObject.advAssert( pauseDepth == 0 );
        
        accumulatedTime += ( getCurrentTimeInternal() - pauseStartTime ) ;
        pauseStartTime = 0;
    }

    // private variables
    private long accumulatedTime = 0; 
    private long pauseStartTime = 0;
    private int pauseDepth;
}
