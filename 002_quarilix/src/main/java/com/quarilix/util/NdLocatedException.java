package com.quarilix.util;

/**
 * This semi-marker interface should be implemented by a Throwable
 * instance, if the source thread of that Throwable instance is known.
 */
public interface NdLocatedException
{
	public Thread getSourceThread();
}
