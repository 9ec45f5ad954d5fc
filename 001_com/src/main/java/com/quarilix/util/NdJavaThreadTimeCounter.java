/*
 * Counter that reports the current thread's CPU time from ThreadMXBean and switches CPU timing on
 * when it is supported but disabled.
 */
package com.quarilix.util;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

public final class NdJavaThreadTimeCounter extends NdCounterBase {
  private static final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
  private static final NdCounterInfo counterInfo = new NdJavaThreadTimeCounterInfo();

  public NdJavaThreadTimeCounter() {
    // Enabling thread CPU timing changes JVM-wide state.
    if (threadMXBean.isThreadCpuTimeSupported() && !threadMXBean.isThreadCpuTimeEnabled()) {
      threadMXBean.setThreadCpuTimeEnabled(true);
    }
  }

  protected long getCurrentTimeInternal() {
    return threadMXBean.getCurrentThreadCpuTime();
  }

  public NdCounterInfo getCounterInfo() {
    return counterInfo;
  }
}
