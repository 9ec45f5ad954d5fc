package com.quarilix.util;

/**
 * A WrappedThrowable instance is a WrappedException
 * that is the direct result of a throw.
 */
public interface NdNativeWrappedThrowable
{
	/**
	 * Return the native Throwable that was thrown.
	 */
	Throwable getSourceThrowable();
}
