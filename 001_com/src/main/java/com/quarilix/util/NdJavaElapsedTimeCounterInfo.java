/*
 * Describes the counter whose type and measurement codes are both 0, with a unit of one
 * millisecond and localized text from NdStrings.
 */
package com.quarilix.util;

public class NdJavaElapsedTimeCounterInfo implements NdCounterInfo {
  public int getCounterType() {
    return 0;
  }

  public String getCounterDescription() {
    return NdStrings.getString("ElapsedTimeCounterDesc");
  }

  public String getCounterUnitDescription() {
    return NdStrings.getString("ElapsedTimeCounterUnitDesc");
  }

  public double getCounterUnitInMilliseconds() {
    return 1;
  }

  public int getCounterMeasurementType() {
    return 0;
  }
}
