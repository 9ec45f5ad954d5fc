package com.quarilix.objects.java;

import java.util.Enumeration;

/**
 * The native (Java or .NET) storage behind an indexed collection.
 */
public interface NdNativeIndexedCollection
{
	public int size();

	public Enumeration elements();

	public boolean contains(Object value);

	public int indexOf(Object value);

	public int lastIndexOf(Object value);

	public Object elementAt(int index);

	public void setElementAt(Object value, int index);

	/**
	 * The lower bound of the valid indices; callers should not assume it is zero.
	 */
	public int getLowerBound();
}
