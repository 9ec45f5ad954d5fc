package com.quarilix.objects.java;

import java.util.Vector;

/**
 * An indexed collection that can hand its items out as a Java array or vector.
 */
public interface NdJavaIndexedCollection
{
	/**
	 * Returns Object because the element type may be primitive, giving an array such as int[].
	 */
	public Object getJavaArray(Class elementType);

	public Vector getJavaVector(Class elementType);
}
