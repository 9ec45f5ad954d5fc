package com.quarilix.util;

/**
 * @see NdJavaRuntime
 * @see NdDotNETRuntime
 */
public interface NdRuntime {
	
	
	/**
	 * Returns the quantity of memory in use.
	 */
	public long getUsedMemory ();
	
	/**
	 * Returns the quantity of memory in use.
	 */
	public long getUsedMemory (boolean forceGC);


	/**
	 * Returns the quantity of free memory in bytes.
	 */
	public long getFreeMemory ();


	/**
	 * Returns the total memory availble in the system in bytes.
	 */
	public long getTotalMemory ();


	/**
	 * Force a GC.
	 *
	 * @param fullCollect true if a full collection is needed.
	 */
	public void gc (boolean fullCollect);


	/**
	 * Returns the number of processors in the system available for use.
	 */
	public int availableProcessors ();


	/**
	 * Returns the number of used memory bytes in the heap that remain stable across multiple garbage collections.
	 */
	public long getStableUsedMemory ();


}
