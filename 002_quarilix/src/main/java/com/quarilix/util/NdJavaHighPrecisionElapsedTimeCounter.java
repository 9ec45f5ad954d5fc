package com.quarilix.util;

/**
 * NdJavaHighPrecisionElapsedTimeCounter measures elapsed real time during
 * the execution of a program. The timings are generated based on 
 * the System.nanoTime method in the java.lang.System
 * class. A nanosecond is used by the method as the standard 
 * unit of time measurement (where one nanosecond is one billionth
 * of a second).
 */
public final class NdJavaHighPrecisionElapsedTimeCounter
    extends
    	NdCounterBase
{
	@Override
	protected long getCurrentTimeInternal()
	{
		// nanoTime is only meaningful as a difference between two readings, and its absolute value
		// has no meaning.
		return System.nanoTime();
	}

    public NdCounterInfo getCounterInfo() {
        return counterInfo;
    }

    /**
     * One info instance is shared by all counters of this class.
     */
    private static final NdCounterInfo counterInfo =
    new NdJavaHighPrecisionElapsedTimeCounterInfo();
}
