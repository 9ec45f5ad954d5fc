package com.quarilix.objects.java;

import java.util.Enumeration;

/**
 * The native (Java or .NET) storage behind a keyed collection.
 */
public interface NdNativeKeyedCollection
{
	public int size();

	public Enumeration elements();

	public Enumeration keys();

	/**
	 * Checks the stored values; keys are looked up with get.
	 */
	public boolean contains(Object value);

	public void clear();

	public void put(Object key, Object value);

	public Object get(Object key);

	public void remove(Object key);
}
