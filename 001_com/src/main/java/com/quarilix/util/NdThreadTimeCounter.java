/*
 * Counter readings come from the current thread's CPU time through a native call, and every
 * instance reports one shared static counter info.
 */
package com.quarilix.util;

public final class NdThreadTimeCounter extends NdCounterBase {

    @Override
    protected long getCurrentTimeInternal() {
    	return getCurrentThreadCpuTime();
    }

    public static native long getCurrentThreadCpuTime();

    @Override
    public NdCounterInfo getCounterInfo() {
	return counterInfo;
    }

    private static final NdCounterInfo counterInfo = new NdJavaThreadTimeCounterInfo();
}
