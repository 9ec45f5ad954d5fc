/*
 * Reports heap figures from the JVM Runtime. It can force garbage collection, and optionally
 * finalization, before reading, to steady the figures.
 */
package com.quarilix.util;

import java.lang.reflect.Method;

public class NdJavaRuntime implements NdRuntime {
  private Runtime runtime;

  NdJavaRuntime() {
    runtime = Runtime.getRuntime();
  }

  public long getUsedMemory() {
    return getUsedMemory(false);
  }

  public long getUsedMemory(boolean needStable) {
    if (needStable) {
      gc(true);
    }

    // Used memory is total heap minus free heap, both sampled at call time.
    return runtime.totalMemory() - runtime.freeMemory();
  }

  public long getFreeMemory() {
    return runtime.freeMemory();
  }

  public long getTotalMemory() {
    return runtime.totalMemory();
  }

  public void gc(boolean runFinalization) {
    runtime.gc();
    if (runFinalization) {
      runtime.runFinalization();
    }
  }

  /**
   * Measures after a collection, then keeps measuring while the reading keeps falling. It returns
   * the first sample that is not lower than the one before it: readings 900, 850, 860 return 860.
   */
  public long getStableUsedMemory() {
    long previousFreeMemory = 0;
    long currentFreeMemory = -1;

    previousFreeMemory = getUsedMemory(true);
    while (currentFreeMemory < 0) {
      currentFreeMemory = getUsedMemory(true) - previousFreeMemory;
      previousFreeMemory += currentFreeMemory;
    }

    return previousFreeMemory;
  }

  public int availableProcessors() {
    try {
      // Looks the method up by reflection and returns -1 on any exception or on a non-Integer
      // result.
      Method availableProcessorsMethod = Runtime.class.getMethod("availableProcessors", null);
      if (availableProcessorsMethod == null) return -1;
      Object numAvailableProcessors = availableProcessorsMethod.invoke(Runtime.getRuntime(), null);

      if (!(numAvailableProcessors instanceof Integer)) return -1;
      return ((Integer)numAvailableProcessors).intValue();
    } catch (Exception e) {
      return -1;
    }
  }
}
