package com.quarilix.util;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * NdJavaThreadTimeCounter measures time spent on a thread
 * during the execution of a program (if supported by the Java
 * Virtual Machine). (Note: checking whether this is supported
 * is done by calling the 
 * java.lang.management.ThreadMXBean.isThreadCpuTimeSupported()
 * method.) If such support is available, the ThreadMXBean is 
 * checked to ensure that such support is enabled, failing which 
 * it is enabled. The timings are generated based on the ThreadMXBean
 * system of measurement. A nanosecond is used by the method 
 * as the standard unit of time measurement (where one nanosecond 
 * is one billionth of a second).
 */
public final class NdJavaThreadTimeCounter
    extends
    	NdCounterBase
{
    public NdJavaThreadTimeCounter() {
        super();
        // CPU timing is switched on JVM-wide if it is supported but off, and this affects every
        // thread.
        if ( threadMXBean.isThreadCpuTimeSupported() && 
        	 !threadMXBean.isThreadCpuTimeEnabled() ) {
        	threadMXBean.setThreadCpuTimeEnabled( true );
        }
    }

	@Override
	protected long getCurrentTimeInternal()
	{
		// This is CPU time of the calling thread only, so both readings of a measurement must be
		// taken on the same thread. The JVM returns -1 if timing is unsupported.
		return threadMXBean.getCurrentThreadCpuTime();
	}

    public NdCounterInfo getCounterInfo() {
        return counterInfo;
    }

    private static final ThreadMXBean threadMXBean =
        ManagementFactory.getThreadMXBean();
    private static final NdCounterInfo counterInfo =
    new NdJavaThreadTimeCounterInfo();
}
