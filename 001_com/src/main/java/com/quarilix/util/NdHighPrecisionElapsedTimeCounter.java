package com.quarilix.util;

/**
 * Counter for high precision elapsed time, read through a native method.
 *
 */
public final class NdHighPrecisionElapsedTimeCounter extends NdCounterBase {
 
    @Override
    protected long getCurrentTimeInternal() {
        // Each call reads the current value through the native method.
        return getCurrentTime();
    }
    /**
     * The native library must already be loaded before this method is called.
     */
    public static native long getCurrentTime();
    
    /**
     * Returns information about the counter.
     *
     * @return counter description and scale.
     */
    @Override
    public NdCounterInfo getCounterInfo() {
        return counterInfo;
    }

    private static final NdCounterInfo counterInfo = new NdHighPrecisionElapsedTimeCounterInfo();
}
