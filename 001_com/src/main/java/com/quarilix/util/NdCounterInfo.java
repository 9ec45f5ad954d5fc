package com.quarilix.util;

/**
 * Describes what a counter counts and in which unit.
 */
public interface NdCounterInfo
{
    public int getCounterType();

    public String getCounterDescription();

    public String getCounterUnitDescription();

    /**
     * The length of one counter unit, used to convert counts to milliseconds.
     */
    public double getCounterUnitInMilliseconds();

    public int getCounterMeasurementType();
}
