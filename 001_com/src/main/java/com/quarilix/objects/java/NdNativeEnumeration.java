package com.quarilix.objects.java;

import java.util.Enumeration;

/**
 * Enumeration adapter for inner Enumerations of native collections; elements are passed through the collection's convertOut.
 */
public final class NdNativeEnumeration implements Enumeration
{
	private NdNativeCollectionBase m_collection;
	private Enumeration m_source;

	public NdNativeEnumeration(NdNativeCollectionBase collection, Enumeration source)
	{
		m_collection = collection;
		m_source = source;
	}

	public boolean hasMoreElements()
	{
		return m_source.hasMoreElements();
	}

	public Object nextElement()
	{
		// Each element goes through the owning collection's convertOut; by default that returns it
		// unchanged.
		return m_collection.convertOut(m_source.nextElement());
	}
}
