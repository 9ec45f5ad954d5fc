/*
 * Wraps an enumeration method in a collection method descriptor carrying an
 * EnumerationMethodDescriptor built from the id and parameter indices, with no parameter names;
 * the other constructor passes ParameterDescriptors straight to the base class.
 */
package com.quarilix.objects.java;

import java.beans.ParameterDescriptor;
import java.lang.reflect.Method;

/**
  * Method descriptor for a collection's enumeration method.
  */
public class NdCollectionEnumerationMethodDescriptor extends NdCollectionMethodDescriptor
{
	public NdCollectionEnumerationMethodDescriptor (Method m, int id, Integer[] params)
	{
		super (m, null, new EnumerationMethodDescriptor (id, params));
	}

	public NdCollectionEnumerationMethodDescriptor (Method method, ParameterDescriptor[] params)
	{
		super (method, params);
	}
} // end of file
