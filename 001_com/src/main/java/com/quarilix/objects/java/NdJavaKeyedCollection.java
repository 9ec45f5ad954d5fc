package com.quarilix.objects.java;

import java.util.Hashtable;

/**
 * A keyed collection that can hand its entries out as a Java hashtable.
 */
public interface NdJavaKeyedCollection
{
	public Hashtable getJavaHashtable();

	/**
	 * Hashtable rejects null keys and null values, so neither may be null.
	 */
	public Hashtable getJavaHashtable(Class keyType, Class valueType);
}
