package com.quarilix.objects.java5;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.JavaNativeIO;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoader;
import com.quarilix.util.NdNativeIO;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A utility class for managing Java 5 support.
 * 
 * <p>The class that implements the Java 5 specific features is loaded
 * by name through reflection when it is first needed.
 */
public final class Java5Support
{
	private static boolean initialized = false;

	private static boolean available = false;

	private static Java5SupportProvider support = null;

	private static NdNativeIO nativeIO = null;

	private static NameProvider nameProvider = null;

	static
	{
		// Running initialize(false) here means a runtime without Java 5 reflection never throws
		// during class init. Only a SecurityException becomes fatal, and it makes this class
		// unusable.
		try {
			initialize(false);
		} catch ( final NdJava5SupportException e ) {
			if ( NdSystemProperties.isDebugModeEnabled() )
				NdWrappedExceptionSupport.printStackTrace(e);
			throw new NdWrappedRuntimeException(e);
		}
	}
	
	/**
	 * A one time check whether the Java 5 reflection classes are present.
	 * 
	 * @throws NdJava5SupportException
	 */
	private static synchronized void initialize( final boolean fatalOnError ) throws NdJava5SupportException {
		if ( initialized )
			return;
		if (!NdDotNETLib.isDotNETSupportEnabledForceInitialization())
		{
			try {
				// The probe treats Java 5 as available only if this class exists. When .NET
				// support is enabled, the probe is skipped and available stays false.
				Class.forName("java.lang.reflect.GenericDeclaration"); // Throws ClassNotFoundException if not real Java 5 runtime.
				available = true;
				initialized = true;
			} catch (ClassNotFoundException e) {
			} catch (SecurityException e) {
	            throw new NdJava5SupportException(NdStrings.get("CouldNotEnableJava5"),e);
	        }
		}
		if ( fatalOnError && !available )
		{
			// initialized is set before throwing, so the probe is not repeated. Later
			// checkAvailable calls throw from their own branch instead.
			initialized = true;
			throw new NdJava5SupportException(NdStrings.get("CouldNotEnableJava5"));
		}
		if ( available );
        initialized = true;
	}

	/**
	 * Checks for the availability of Java 5 support.
	 *
	 * @param fatalOnError
	 *
	 * @return true if the support provider is available in the JVM
	 */
	private static boolean checkAvailable( final boolean fatalOnError ) throws NdJava5SupportException {
		// Once available is true it never reverts, so the synchronized initialize is bypassed on
		// this path.
		if ( available )
			return available;
		else if (! initialized )
			initialize(fatalOnError);
		else if ( fatalOnError && !available )
			throw new NdJava5SupportException(NdStrings.get("CouldNotEnableJava5"));
		return available;
	}

	/**
	 * Ensure that the support provider is loaded.
	 *
	 * @throws NdJava5SupportException
	 */
	private static void ensureAvailable() throws NdJava5SupportException {
		if ( !available )
			checkAvailable(true);
	}

	/**
	 * Return the accessor being used to connect to the support provider.
	 *
	 * @return the support provider
	 *
	 * @throws NdJava5SupportException
	 */
	private static Java5SupportProvider getSupport() throws NdJava5SupportException {
		// Creation is lazy and unsynchronized. Concurrent first calls may create more than one
		// provider instance, and the last assignment wins.
		if ( support == null )
		{
			ensureAvailable();
			// The provider is loaded by name so this class links even when the provider's Java 5
			// dependencies are absent.
			final String className = "com.quarilix.objects.java5.NdJava5SupportImpl";
			final Class clazz;
			try {
				clazz = Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NdJava5SupportException(NdStrings.format("ErrorLoadingJava5SupportClass", className), e);
			}
			try {
				support = (Java5SupportProvider)clazz.newInstance();
			} catch (InstantiationException e) {
				throw new NdJava5SupportException(NdStrings.format("ErrorInstantiatingJava5SupportClass", className), e);
			} catch (IllegalAccessException e) {
				throw new NdJava5SupportException(NdStrings.format("ErrorInstantiatingJava5SupportClass", className), e);
			}
		}
		return support;
	}

	/**
	 * Retrieves whether Java 5 has already been
	 * enabled or not in the runtime. This method
	 * does not attempt to initialize the Java 5
	 * support.
	 *
	 * @return whether Java 5 has already been loaded
	 *         or not in this runtime
	 */
	public static boolean isAvailable() {
		// This reads the cached flag without running initialization.
		return available;
	}

	/**
	 * Retrieves whether Java 5 exists in the runtime,
	 * initializing the support if that has not happened yet.
	 *
	 * @return true if Java 5 exists in the runtime
	 */
	public static boolean isSupported() {
		try {
			return checkAvailable(false);
		} catch (NdJava5SupportException e) {
			throw new NdWrappedRuntimeException(e); // rethrown
		}
	}

	/**
	 * Returns whether Java 5 services are enabled. When they are not
	 * and <code>fatal</code> is set, the support is checked again and
	 * an exception is thrown if it is missing.
	 *
	 * @throws NdWrappedRuntimeException for any NdJava5SupportException - rethrown as an application throwable
	 *
	 * @return true if Java 5 is available in the runtime
	 */
	public static boolean isEnabled( final boolean fatal )
	{
		// A false result without fatal is returned as-is, with no further check.
		boolean result = available;
		if ( !result && fatal )
		{
			try
			{
				result = checkAvailable(fatal);
			}
			catch ( final NdJava5SupportException e )
			{
				throw new NdWrappedRuntimeException(e); // rethrown
			}
		}
		return result;
	}

	/**
	 * @param c is the class to examine.
	 *
	 * @return true if the class is an annotation class.
	 */
	public static boolean isAnnotationClass( final Class c )
	{
		boolean result = false;
		// Without Java 5 support, no class is reported as an annotation class.
		if ( available )
		{
			try
			{
				result = getSupport().isAnnotationClass(c);
			}
			catch ( final NdJava5SupportException e )
			{
				throw new NdWrappedRuntimeException(e); // rethrown
			}
		}
		return result;
	}

	/**
	 * Returns the list of enum constants for the given enum class.
	 *
	 * @param c is the enum class for which the enum constants are to be retrieved.
	 *
	 * @return an array containing the constants of this enum type, in the order they're declared.
	 */
	public static Object[] getEnumValues( final Class c )
	{
		Object[] result = null;
		// Without Java 5 support, this returns null rather than an empty array.
		if ( available )
		{
			try
			{
				result = getSupport().getEnumValues(c);
			}
			catch ( final NdJava5SupportException e )
			{
				throw new NdWrappedRuntimeException(e); // rethrown
			}
		}
		return result;
	}

	/**
	 * A type info factory that provides no type info.
	 */
	private static final class NullTypeInfoFactory implements TypeInfoFactory
	{

		/* (non-Javadoc)
		 * @see com.quarilix.objects.java5.TypeInfoFactory#loadTypeInfo(NdClassLoadingContext,String)
		 */
		@Override
		public TypeInfo loadTypeInfo(final NdClassLoadingContext classLoadingContext, final String descriptor ) throws ClassNotFoundException
		{
			return null;
		}

		/* (non-Javadoc)
		 * @see com.quarilix.objects.java5.TypeInfoFactory#genericArrayTypeInfo(com.quarilix.objects.java5.TypeInfo)
		 */
		@Override
		public TypeInfo genericArrayTypeInfo( final TypeInfo componentType )
		{
			return null;
		}

		/* (non-Javadoc)
		 * @see com.quarilix.objects.java5.TypeInfoFactory#classTypeInfo(java.lang.Class)
		 */
		@Override
		public TypeInfo classTypeInfo( final Class clazz )
		{
			return null;
		}

		/* (non-Javadoc)
		 * @see com.quarilix.objects.java5.TypeInfoFactory#superclassTypeInfo(java.lang.Class, com.quarilix.objects.java5.TypeInfo)
		 */
		@Override
		public TypeInfo superclassTypeInfo( final Class clazz, final TypeInfo ownerInfo )
		{
			return null;
		}

		/* (non-Javadoc)
		 * @see com.quarilix.objects.java5.TypeInfoFactory#interfaceTypeInfos(java.lang.Class, com.quarilix.objects.java5.TypeInfo)
		 */
		@Override
		public TypeInfo[] interfaceTypeInfos( final Class clazz, final TypeInfo ownerInfo )
		{
			return null;
		}

		/* (non-Javadoc)
		 * @see com.quarilix.objects.java5.TypeInfoFactory#fieldTypeInfo(java.lang.reflect.Field, com.quarilix.objects.java5.TypeInfo)
		 */
		@Override
		public TypeInfo fieldTypeInfo( final Field field, final TypeInfo ownerInfo )
		{
			return null;
		}

		/* (non-Javadoc)
		 * @see com.quarilix.objects.java5.TypeInfoFactory#methodParameterTypeInfos(java.lang.reflect.Method, com.quarilix.objects.java5.TypeInfo)
		 */
		@Override
		public TypeInfo[] methodParameterTypeInfos( final Method method, final TypeInfo ownerInfo )
		{
			return null;
		}

		/* (non-Javadoc)
		 * @see com.quarilix.objects.java5.TypeInfoFactory#methodReturnTypeInfo(java.lang.reflect.Method, com.quarilix.objects.java5.TypeInfo)
		 */
		@Override
		public TypeInfo methodReturnTypeInfo( final Method method, final TypeInfo ownerInfo )
		{
			return null;
		}

		/* (non-Javadoc)
		 * @see com.quarilix.objects.java5.TypeInfoFactory#constructorParameterTypeInfos(java.lang.reflect.Constructor, com.quarilix.objects.java5.TypeInfo)
		 */
		@Override
		public TypeInfo[] constructorParameterTypeInfos( final Constructor operation, final TypeInfo ownerInfo )
		{
			return null;
		}

		/* (non-Javadoc)
		 * @see com.quarilix.objects.java5.TypeInfoFactory#methodExceptionTypeInfos(java.lang.reflect.Method, com.quarilix.objects.java5.TypeInfo)
		 */
		@Override
		public TypeInfo[] methodExceptionTypeInfos( final Method method, final TypeInfo ownerInfo )
		{
			return null;
		}

		/* (non-Javadoc)
		 * @see com.quarilix.objects.java5.TypeInfoFactory#constructorExceptionTypeInfos(java.lang.reflect.Constructor, com.quarilix.objects.java5.TypeInfo)
		 */
		@Override
		public TypeInfo[] constructorExceptionTypeInfos( final Constructor op, final TypeInfo ownerInfo )
		{
			return null;
		}

		/* (non-Javadoc)
		 * @see com.quarilix.objects.java5.TypeInfoFactory#typeArguments(com.quarilix.objects.java5.TypeInfo)
		 */
		@Override
		public TypeInfo[] typeArguments( final TypeInfo typeInfo )
		{
			return null;
		}
	}

	/**
	 * @return the type info factory of the support provider, or null if Java 5 is not available.
	 */
	public static TypeInfoFactory getTypeInfoFactory() {
		TypeInfoFactory factory = null;
		if ( available ) {
			try {
				// A new factory is created on every call, not cached.
				factory = Java5Support.getSupport().createTypeInfoFactory();
			} catch (final NdJava5SupportException e) {
				throw new NdWrappedRuntimeException(e); // rethrown
			}
		}
		return factory;
	}

	/**
	 * Return a platform specific native I/O utility for the underlying invocation environment.
	 *
	 * @return platform specific native I/O utility for the underlying invocation environment.
	 */
	public static NdNativeIO getNativeIO()
	{
		if ( nativeIO == null )
		{
			// The provider's native I/O is cached for the first call's availability. If Java 5
			// support is unavailable, it falls back to JavaNativeIO.
			if ( isAvailable() )
			{
				try
				{
					nativeIO = getSupport().createNativeIO();
				} catch ( final NdJava5SupportException e )
				{
					throw new NdWrappedRuntimeException(e);
				}
			} 
			else
				nativeIO = new JavaNativeIO();
		}
		return nativeIO;
	}

	/**
	 * Return a name provider.
	 * Only available in Java 5 invocation environments.
	 *
	 * @return a name provider if available or null if not available.
	 */
	public static NameProvider getNameProvider()
	{
		if ( nameProvider == null )
		{
			// When Java 5 support is unavailable, this stays null and is re-checked on each call.
			if ( isAvailable() )
			{
				try
				{
					nameProvider = getSupport().createNameProvider();
				} catch ( final NdJava5SupportException e )
				{
					throw new NdWrappedRuntimeException(e);
				}
			} 
			else
				nameProvider = null;
		}
		return nameProvider;
	}

	/**
	 * Create an extensible class loader for Java 5.
	 *
	 * @param parent
	 * @param allowLoaderExtension
	 *
	 * @return an extensible class loader for Java 5.
	 */
	public static NdExtensibleClassLoader createClassLoader( final ClassLoader parent, final boolean allowLoaderExtension )
	{
		if ( isAvailable() )
		{
			try
			{
				return getSupport().createClassLoader(parent,allowLoaderExtension);
			} catch ( final NdJava5SupportException e )
			{
				throw new NdWrappedRuntimeException(e);
			}
		} 
		else
			return new NdExtensibleClassLoader(parent,allowLoaderExtension);
	}

	/**
	 * Create an extensible base class loader with basic class
	 * resource location capabilities for Java 5.
	 *
	 * @param parent is the parent class loader.
	 *
	 * @return the basic class loader.
	 */
	public static NdExtensibleClassLoader createBasicClassLoader( final ClassLoader parent ) {
		if ( isAvailable() ) {
			try {
				return getSupport().createBasicClassLoader(parent);
			} catch ( final NdJava5SupportException e ) {
				throw new NdWrappedRuntimeException(e);
			}
		} else
			return new NdExtensibleClassLoader(parent);
	}
}
