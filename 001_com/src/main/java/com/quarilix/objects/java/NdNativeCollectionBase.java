/*
 * Keeps three static registries of value converters, keyed by Class, and gives native collections
 * a base through which elements leave via convertOut. elements() wraps the subclass's raw
 * enumeration in an NdNativeEnumeration, which applies convertOut to each element as it is read.
 * The registries are Hashtables shared by every collection.
 */
package com.quarilix.objects.java;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base class for native collections whose elements pass through value converters.
 */
public abstract class NdNativeCollectionBase
{
	//
	// value converter interface definition
	//
	public static interface NdValueConverter
	{
		public Object convert(Object value) throws IllegalArgumentException;
	}

	public static void setInValueConverter(Class javaClass, NdValueConverter converter)
	{
		// Replaces any converter already registered for the same class; a null class or converter
		// makes Hashtable.put throw NullPointerException.
		m_inValueConverters.put(javaClass, converter);
	}

	public static NdValueConverter getInValueConverter(Class javaClass)
	{
		// Lookup uses the exact Class key, so a subclass of a registered class gets null.
		return (NdValueConverter)m_inValueConverters.get(javaClass);
	}

	public static void setDotNETToJavaBoxedValueConverter(Class dotNETClass, NdValueConverter converter)
	{
		dotNETToJavaBoxedConverters.put(dotNETClass, converter);
	}

	public static NdValueConverter getDotNETToJavaBoxedValueConverter(Class dotNETClass)
	{
		return (NdValueConverter)dotNETToJavaBoxedConverters.get(dotNETClass);
	}

	public static void setJavaToJavaBoxedValueConverter(Class javaClass, NdValueConverter converter)
	{
		javaToJavaBoxedConverters.put(javaClass, converter);
	}

	public static NdValueConverter getJavaToJavaBoxedValueConverter(Class javaClass)
	{
		return (NdValueConverter)javaToJavaBoxedConverters.get(javaClass);
	}

	protected Object convertIn(Object object)
	{
		// Identity by default; subclasses override to convert incoming values.
		return object;
	}

	protected Object convertOut(Object object)
	{
		return object;
	}

	protected abstract Enumeration getElementsEnumeration();

	public Enumeration elements()
	{
		// Each call wraps a fresh enumeration from the subclass.
		return new NdNativeEnumeration(this, getElementsEnumeration());
	}

	public static final Object NULL_OBJECT = new Object();

	private static Hashtable m_inValueConverters = new Hashtable();
	private static Hashtable dotNETToJavaBoxedConverters = new Hashtable();
	private static Hashtable javaToJavaBoxedConverters = new Hashtable();
}
