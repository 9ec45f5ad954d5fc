package com.quarilix.objects.java;

/**
 * The native storage behind an indexed collection whose size can change.
 */
public interface NdNativeModifiableIndexedCollection extends NdNativeIndexedCollection
{
	public void removeElementAt(int index);

	public void insertElementAt(Object value, int index);

	/**
	 * Empties the collection, after which size returns zero.
	 */
	public void removeAllElements();
}
