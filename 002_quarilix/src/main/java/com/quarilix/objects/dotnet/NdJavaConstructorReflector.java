/*
 * Creates an object from an array of arguments and reports failures with the checked exceptions of
 * a reflective constructor call.
 */
package com.quarilix.objects.dotnet;

import java.lang.reflect.InvocationTargetException;

public interface NdJavaConstructorReflector {
	public abstract Object newInstance(Object[] params) 
			throws InstantiationException,
				   IllegalAccessException,
				   IllegalArgumentException,
				   InvocationTargetException;
}
