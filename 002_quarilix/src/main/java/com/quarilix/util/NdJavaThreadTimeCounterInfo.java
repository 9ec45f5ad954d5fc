package com.quarilix.util;

/**
 * NdJavaThreadTimeCounterInfo represents 
 * information about counting elapsed time
 * based on the ThreadMXBean 
 * API call. Normally you don't need to worry
 * about this class, instead use 
 * NdJavaThreadTimeCounter to carry out the typical task of measuring
 * elapsed time.
 * @see NdJavaThreadTimeCounter
 */
public class NdJavaThreadTimeCounterInfo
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
		return 2;
	}

	/**
	 * Return a description of the time
	 * measured
	 * @see NdCounterInfo
	 */
	public String getCounterDescription()
	{
		return NdStrings.getString( "ThreadCpuTimeCounterDesc" );
	}

	/**
	 * Return a description of the time
	 * unit measured
	 * @see NdCounterInfo
	 */
	public String getCounterUnitDescription()
	{
		return NdStrings.getString( "ThreadCpuTimeCounterUnitDesc" );
	}

	/**
	 * Return the value of a time
	 * unit in milliseconds
	 * @see NdCounterInfo
	 */
	public double getCounterUnitInMilliseconds()
	{
		// One unit is one nanosecond of CPU time, so 2,000,000 units make 2 ms.
		return 1.0D / 1000000.0D;
	}

	 /**
	 * Return the measurement
	 * method used
	 * @see NdCounterInfo
     */
	public int getCounterMeasurementType() 
	{
		// Measurement type 2 marks per-thread CPU time.
		return 2;
	}

}
