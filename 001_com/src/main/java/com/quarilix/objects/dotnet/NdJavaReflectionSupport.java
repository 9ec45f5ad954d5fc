package com.quarilix.objects.dotnet;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Specifies an interface that provides Java reflection
 * information for Java to .NET interoperability purposes.
 */
public interface NdJavaReflectionSupport
{
	/**
	 * Gets a Java method reflector for the specified Java class and method.
	 * @param javaClass The Java class to get the reflector for the method of.
	 * @param methodName The name of the Java method to get a reflector for.
	 * @param parameterTypes The array of parameter types for the Java method to
	 * get a reflector for.
	 */
	public NdJavaMethodReflector getMethodReflector(Class javaClass, String methodName, Class[] parameterTypes);
	
	/**
	 * Gets a Java method reflector for the specified Java object and method.
	 * @param javaObject The Java object to get the reflector for the method of.
	 * @param methodName The name of the Java method to get a reflector for.
	 * @param parameterTypes The array of parameter types for the Java method to
	 * get a reflector for.
	 */
	public NdJavaMethodReflector getMethodReflector(Object javaObject, String methodName, Class[] parameterTypes);
	
	/**
	 * Gets a Java method reflector for the specified Java method.
	 * @param javaMethod The Java method to get a reflector for.
	 */
	public NdJavaMethodReflector getMethodReflector(Method javaMethod);
	
	/**
	 * Gets a Java constructor reflector for the specified Java constructor.
	 * @param javaConstructor The Java constructor to get a reflector for.
	 */
	public NdJavaConstructorReflector getConstructorReflector(Constructor javaConstructor);
	
	/**
	 * Gets a Java constructor reflector for the specified Java class and
	 * parameter types.
	 * @param javaClass The Java class to get the constructor reflector for.
	 * @param parameterTypes The array of parameter types for the Java constructor
	 * to get a reflector for.
	 */
	public NdJavaConstructorReflector getConstructorReflector(Class javaClass, Class[] parameterTypes);
}
