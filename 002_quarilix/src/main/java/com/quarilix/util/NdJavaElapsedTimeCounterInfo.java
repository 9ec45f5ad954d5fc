package com.quarilix.util;

/**
 * NdJavaElapsedTimeCounterInfo represents 
 * information about counting elapsed time
 * in milliseconds.
 */
public class NdJavaElapsedTimeCounterInfo implements NdCounterInfo
{
	/**
	 * Return the counter type as defined
	 * in NdCounterInfo
	 * @see NdCounterInfo
	 */
	public int getCounterType()
	{
		// Type 0 pairs with a unit of 1 ms, which getCounterUnitInMilliseconds returns.
		return 0;
	}

	/**
	 * Return a description of the time
	 * measured
	 * @see NdCounterInfo
	 */
	public String getCounterDescription()
	{
		return NdStrings.getString( 
				"ElapsedTimeCounterDesc" );
	}

	/**
	 * Return a description of the time
	 * unit measured
	 * @see NdCounterInfo
	 */
	public String getCounterUnitDescription()
	{
		return NdStrings.getString( 
				"ElapsedTimeCounterUnitDesc" );
	}

	/**
	 * Return the value of a time
	 * unit in milliseconds
	 * @see NdCounterInfo
	 */
	public double getCounterUnitInMilliseconds() {
		// Each counted unit is one millisecond, so a reading of 250 means 250 ms.
		return 1.0D;
	}

	/**
	 * Return the measurement
	 * method used
	 * @see NdCounterInfo
	 */
	public int getCounterMeasurementType() {
		return 0;
	}

}
