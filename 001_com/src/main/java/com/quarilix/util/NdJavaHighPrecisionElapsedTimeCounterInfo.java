/*
 * Describes a counter of type 2 and measurement type 1. At 1.0 / 1000000 ms per unit, 2,000,000
 * units equal 2 ms.
 */
package com.quarilix.util;

public class NdJavaHighPrecisionElapsedTimeCounterInfo implements NdCounterInfo {
  public int getCounterType() {
    return 2;
  }

  public String getCounterDescription() {
    return NdStrings.getString("JavaHighPrecisionTimeCounterDesc");
  }

  public String getCounterUnitDescription() {
    return NdStrings.getString("JavaHighPrecisionTimeCounterUnitDesc");
  }

  public double getCounterUnitInMilliseconds() {
    return 1.0 / 1000000;
  }

  public int getCounterMeasurementType() {
    return 1;
  }
}
