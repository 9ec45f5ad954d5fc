package com.quarilix.objects.java5;

/**
 * An interface that provides access to Java 5 functionality.
 */
public interface Java5SupportProvider {
	
	/**
	 * Determine whether a class is generic/is a generic type.
	 * 
	 * @param clazz a Java class.
	 * @returns whether the given class is generic.
	 */
	public boolean isGenericType(Class clazz);
	
	/**
	 * Get the type factory for this provider.
	 * 
	 * @return the instance of the configured type factory for this provider.
	 */
	public GenericTypeFactory getTypeFactory();
}
