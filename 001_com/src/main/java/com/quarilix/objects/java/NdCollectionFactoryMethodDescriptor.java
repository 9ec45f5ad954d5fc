/*
 * Describes a collection factory method by attaching a FactoryFeatureDescriptor built from an id,
 * parameter indices, optional important parameters and an optional wildcard marker descriptor. The
 * shorter constructors chain down to the fullest one, passing null for each argument they omit,
 * and the ParameterDescriptor form goes straight to the base class.
 */
package com.quarilix.objects.java;

import java.beans.ParameterDescriptor;
import java.lang.reflect.Method;

/**
  * Method descriptor for a collection factory method.
  */
public class NdCollectionFactoryMethodDescriptor extends NdCollectionMethodDescriptor
{
	public NdCollectionFactoryMethodDescriptor (Method m, int id,
		Integer[] params, String[] paramNames, Integer[] importantParams,
		NdCollectionFactoryMethodDescriptor wildcardMarker)
	{
		// The feature descriptor read back under "ND_TEMPLATE_FEATURE_DESCRIPTOR" is then handed a
		// reference to this descriptor, so the two point at each other; the cast expects the base
		// constructor to have stored the FactoryFeatureDescriptor there.
		super (m, paramNames, new FactoryFeatureDescriptor (id, params, wildcardMarker, importantParams));
		((FactoryFeatureDescriptor)getValue ("ND_TEMPLATE_FEATURE_DESCRIPTOR")).setFactoryMethodDescriptor (this);
	}

	public NdCollectionFactoryMethodDescriptor (Method m, int id,
		Integer[] params, String[] paramNames,
		NdCollectionFactoryMethodDescriptor wildcardMarker)
	{
		// Omits the important-parameter indices, passing null for them.
		this (m, id, params, paramNames, null, wildcardMarker);
	}

	public NdCollectionFactoryMethodDescriptor (Method m, int id,
		Integer[] params, String[] paramNames)
	{
		// Omits both the important parameters and the wildcard marker.
		this (m, id, params, paramNames, null);
	}

	public NdCollectionFactoryMethodDescriptor (Method m, int id, Integer[] params)
	{
		this (m, id, params, null, null);
	}

	public NdCollectionFactoryMethodDescriptor (Method method, ParameterDescriptor[] params)
	{
		super (method, params);
	}
} // end of file
