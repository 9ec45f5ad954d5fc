package com.quarilix.util;

/**
 * This semi-marker interface must be implemented by any
 * non-Java exception type that can be caught as is
 * by Java code, e.g., .Net exception types
 */
public interface NdNonJavaException
{
	/**
	 * Gives a Java Throwable that stands for this non-Java exception.
	 */
	Throwable toThrowable();
}
