/*
 * Calls a method on a target object with an array of arguments and reports failures as reflective
 * invocation exceptions.
 */
package com.quarilix.objects.dotnet;

import java.lang.reflect.InvocationTargetException;

public interface NdJavaMethodReflector {
	public Object invoke(Object self, Object[] params) 
		throws IllegalAccessException,
			   IllegalArgumentException,
			   InvocationTargetException;
}
