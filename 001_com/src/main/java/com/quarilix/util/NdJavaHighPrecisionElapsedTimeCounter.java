/*
 * Elapsed-time counter that reads System.nanoTime and reports its units through one shared info
 * object.
 */
package com.quarilix.util;

public final class NdJavaHighPrecisionElapsedTimeCounter extends NdCounterBase {
  private static final NdCounterInfo counterInfo = new NdJavaHighPrecisionElapsedTimeCounterInfo();

  protected long getCurrentTimeInternal() {
    return System.nanoTime();
  }

  public NdCounterInfo getCounterInfo() {
    return counterInfo;
  }
}
