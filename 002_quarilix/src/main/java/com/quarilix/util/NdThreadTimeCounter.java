package com.quarilix.util;

/**
* This class represents a counter that reports the thread time or CPU time
* of the current thread through a native method.
*
*/

public final class NdThreadTimeCounter extends NdCounterBase {

/**
 * Time comes from the native method, so the native library must be loaded before the counter is
 * used.
 */
protected long getCurrentTimeInternal() {
   return getCurrentThreadCpuTime();
}

public static native long getCurrentThreadCpuTime();

public NdCounterInfo getCounterInfo() {
   return counterInfo;
}

// Counter info shared by all instances.
private static final NdCounterInfo counterInfo = new NdJavaThreadTimeCounterInfo();

}
