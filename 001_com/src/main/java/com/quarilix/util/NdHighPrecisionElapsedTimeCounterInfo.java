/*
 * Describes a counter whose type and measurement codes are both 1, with localized text from
 * NdStrings and a unit of a thousandth of a millisecond.
 */
package com.quarilix.util;

public class NdHighPrecisionElapsedTimeCounterInfo implements NdCounterInfo {
  public int getCounterType() {
    return 1;
  }

  public String getCounterDescription() {
    return NdStrings.getString("HighPrecisionTimeCounterDesc");
  }

  public String getCounterUnitDescription() {
    return NdStrings.getString("HighPrecisionTimeCounterUnitDesc");
  }

  public double getCounterUnitInMilliseconds() {
    // One unit is 0.001 ms, so 5000 units convert to 5 ms.
    return 1.0 / 1000;
  }

  public int getCounterMeasurementType() {
    return 1;
  }
}
