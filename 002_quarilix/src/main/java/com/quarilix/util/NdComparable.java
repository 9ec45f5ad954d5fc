package com.quarilix.util;

/**
* Implemented by types which support ordering.
*
*/
public interface NdComparable extends NdSupportJavaClass 
{
	/**
	 * Returns a negative number, zero or a positive number as this object is less than, equal to
	 * or greater than the argument.
	 */
	public int compareTo(NdComparable comparableObject);
	
} // end NdComparable
