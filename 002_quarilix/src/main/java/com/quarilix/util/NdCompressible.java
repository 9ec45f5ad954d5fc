/*
 * Lets an object switch between compressed and uncompressed states and report which.
 */
package com.quarilix.util;

public interface NdCompressible 
{
	public void compress();
	public void uncompress();
	public boolean isCompressed();
	
} // end NdCompressible
