package com.quarilix.util;

/**
 * NdJavaHighPrecisionElapsedTimeCounterInfo represents 
 * information about counting elapsed time
 * based on the System.nanoTime() 
 * API call. Normally you don't need to worry
 * about this class, instead use NdJavaHighPrecisionElapsedTimeCounter
 * to carry out the typical task of measuring
 * elapsed time.
 * @see NdJavaHighPrecisionElapsedTimeCounter
 */
public class NdJavaHighPrecisionElapsedTimeCounterInfo
	implements
		NdCounterInfo
{
	/**
	 * Return the counter type as defined
	 * in NdCounterInfo
	 * @see NdCounterInfo
	 */
	public int getCounterType()
	{
		// The type code here is the same as the thread CPU counter's, but the measurement type
		// below differs.
		return 2;
	}

	/**
	 * Return a description of the time
	 * measured
	 * @see NdCounterInfo
	 */
	public String getCounterDescription()
	{
		return NdStrings.getString( "JavaHighPrecisionTimeCounterDesc" );
	}

	/**
	 * Return a description of the time
	 * unit measured
	 * @see NdCounterInfo
	 */
	public String getCounterUnitDescription()
	{
		return NdStrings.getString( "JavaHighPrecisionTimeCounterUnitDesc" );
	}

	/**
	 * Return the value of a time
	 * unit in milliseconds
	 * @see NdCounterInfo
	 */
	public double getCounterUnitInMilliseconds()
	{
		// One unit is one nanosecond, so 1,500,000 units make 1.5 ms.
		return 1.0D / 1000000.0D;
	}

	 /**
	 * Return the measurement
	 * method used
	 * @see NdCounterInfo
     */
	public int getCounterMeasurementType() 
	{
		// Measurement type 1 sets wall-clock nanoTime apart from thread CPU time, which is type 2.
		return 1;
	}

}
