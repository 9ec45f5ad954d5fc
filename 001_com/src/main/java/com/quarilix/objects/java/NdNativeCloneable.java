package com.quarilix.objects.java;

/**
 * A native collection that can copy itself, and that tells its stand-in for null apart
 * from real values.
 */
public interface NdNativeCloneable
{
	public Object clone() throws CloneNotSupportedException;

	/**
	 * Lets callers turn the stored null marker back into null before use.
	 */
	public boolean isNullObject(Object value);
}
