package com.quarilix.util;

/**
 * An NdCounter implementation that uses System.currentTimeMillis for the
 * internalCurrentCount.  See the base class for details.
 *
 * @see com.quarilix.util.NdCounter
 */
public final class NdElapsedTimeCounter
                    extends NdCounterBase
{
    /**
     * Constructor.
     */
    public NdElapsedTimeCounter()
    {
        // empty implementation
    }

    /**
     * Implementation specific method for getting the current time.
     * Called by the base NdCounterBase class.
     */
    protected long getCurrentTimeInternal()
    {
        // Wall-clock milliseconds, so system clock changes show up in the count.
        return System.currentTimeMillis();
    }

    /**
     * @see com.quarilix.util.NdCounter#getCounterInfo()
     */
    public NdCounterInfo getCounterInfo()
    {
        return counterInfo;
    }

    // private constants
    private static final NdCounterInfo counterInfo =
        new NdJavaElapsedTimeCounterInfo();
}
