/*
 * Describes a counter of type 2 and measurement type 2, with 1.0 / 1000000 ms per unit and
 * localized text from NdStrings.
 */
package com.quarilix.util;

public class NdJavaThreadTimeCounterInfo implements NdCounterInfo {
  public int getCounterType() {
    return 2;
  }

  public String getCounterDescription() {
    return NdStrings.getString("ThreadCpuTimeCounterDesc");
  }

  public String getCounterUnitDescription() {
    return NdStrings.getString("ThreadCpuTimeCounterUnitDesc");
  }

  public double getCounterUnitInMilliseconds() {
    return 1.0 / 1000000;
  }

  public int getCounterMeasurementType() {
    return 2;
  }
}
