/*
 * Method descriptor for a collection's contains method that attaches a ContainsFeatureDescriptor
 * built from the id and parameter indices; the shorter constructor passes no parameter names, and
 * the ParameterDescriptor form hands everything to the base class.
 */
package com.quarilix.objects.java;

import java.beans.ParameterDescriptor;
import java.lang.reflect.Method;

/**
  * Method descriptor for a collection's contains method.
  */
public class NdCollectionContainsMethodDescriptor extends NdCollectionMethodDescriptor
{
	public NdCollectionContainsMethodDescriptor (Method m, int id, Integer[] params)
	{
		this (m, id, params, null);
	}

	public NdCollectionContainsMethodDescriptor (Method m, int id, Integer[] params, String[] paramNames)
	{
		super (m, paramNames, new ContainsFeatureDescriptor (id, params));
	}

	public NdCollectionContainsMethodDescriptor (Method method, ParameterDescriptor[] params)
	{
		super (method, params);
	}
} // end of file
