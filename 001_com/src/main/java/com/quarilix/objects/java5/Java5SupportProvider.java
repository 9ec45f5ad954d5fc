package com.quarilix.objects.java5;

import com.quarilix.util.NdExtensibleClassLoader;
import com.quarilix.util.NdNativeIO;

/**
 * The interface of the provider of Java 5 specific features.
 */
public interface Java5SupportProvider
{
	/**
	 * @param klass is the class to be tested to determine if it is an annotation class.
	 * 
	 * @return true if the class is an annotation class.
	 */
	public boolean isAnnotationClass( final Class klass );

	/**
	 * Returns the list of enum constants for the given enum class.
	 *
	 * @param c is the enum class for which the enum constants are to be retrieved.
	 *
	 * @return an array containing the constants of this enum type, in the order they're declared.
	 */
	public Object[] getEnumValues( final Class c );

	/**
	 * Create an interface to Java 5 type information.
	 * 
	 * @return an interface to Java 5 type information.
	 */
	public TypeInfoFactory createTypeInfoFactory();

	/**
	 * Return a platform specific native I/O utility for the underlying invocation environment.
	 *
	 * @return platform specific native I/O utility for the underlying invocation environment.
	 *
	 */
	public NdNativeIO createNativeIO();

	/**
	 * Return a name provider.
	 *
	 * @return a name provider.
	 *
	 */
	public NameProvider createNameProvider();

	/**
	 * Create an extensible class loader for Java 5.
	 *
	 * @param parent
	 * @param allowLoaderExtension
	 *
	 * @return an extensible class loader for Java 5.
	 *
	 */
	public NdExtensibleClassLoader createClassLoader( final ClassLoader parent, final boolean allowLoaderExtension );

	/**
	 * Create an extensible base class loader with basic class
	 * resource location capabilities for Java 5.
	 *
	 * @param parent
	 *
	 * @return the basic class loader for Java 5.
	 *
	 */
	public NdExtensibleClassLoader createBasicClassLoader( final ClassLoader parent );
}
