package com.quarilix.objects.java5;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A utility class for access to Java 5 features.
 *
 */
public final class Java5Support {
	
	/**
	 * Flag: has initialization been performed?
	 */
	private static boolean initialized = false;
	/**
	 * Flag: is Java 5 support enabled?
	 */
	private static boolean enabled = false;
	
	/**
	 * A reference to the actual implementation of Java 5 support, dynamically loaded.
	 */
	private static Java5SupportProvider supportImpl = null;
	/**
	 * A {@link GenericTypeFactory} that always returns <code>null</code> - returned by
	 * {@link #getTypeFactory()} when Java 5 support is not enabled.
	 */
	private static final GenericTypeFactory nullTypeFactory = new NullTypeFactory();
	
	/* Initialize Java 5 support. */
	static {
		try {
			// Initialization runs with required=false, so a JVM without the reflection types
			// leaves support disabled instead of failing class loading; only a SecurityException
			// from the probe reaches the catch below.
			initialize(false);
		}
		catch (NdJava5SupportException e) {
			if (NdSystemProperties.isDebugModeEnabled()) {
				NdWrappedExceptionSupport.printStackTrace(e);
			}
			
			// Rethrown unchecked because a static initializer cannot throw a checked exception;
			// the class then fails to initialize.
			throw new NdWrappedRuntimeException(e);
		}
	}
	
	/**
	 * Initialize Java 5 support, checking for the availability of Java 5 in the running
	 * JVM.
	 * 
	 * @param required whether to enforce Java 5 being required (i.e. throw an exception if it isn't available).
	 * @throws NdJava5SupportException if the JVM does not support Java 5 and Java 5 support is required.
	 */
	private static synchronized void initialize(boolean required) throws NdJava5SupportException {
		// Synchronized together with this early return, so the probe runs at most once even when
		// callers race past the unsynchronized checks in ensureInitialized.
		if (initialized) {
			return;
		}
		
		// Java 5 support is only probed when .NET support is not enabled
		if (!NdDotNETLib.isDotNETSupportEnabledForceInitialization()) {
			// Determine whether the running JVM provides the Java 5 reflection types
			try {
				Class.forName("java.lang.reflect.GenericDeclaration");
				// Set only when the probe class loads, so enabled stays false both under .NET
				// support and on a JVM without the reflection types.
				enabled = true;
				initialized = true;
			}
			catch (ClassNotFoundException e) {
				// Purposely left empty - simply means there are no Java 5 features
			}
			catch (SecurityException e) {
				// Leaves initialized false, so a later call probes again.
				throw new NdJava5SupportException(NdStrings.getString("CouldNotEnableJava5"), e);
			}
		}
		
		// Check for errors - is Java 5 support required?
		if (required && !enabled) {
			// Java 5 is not supported but it is required.
			initialized = true;
			// Marked initialized before throwing, so later calls do not probe again;
			// ensureInitialized then throws from its third branch instead.
			throw new NdJava5SupportException(NdStrings.getString("CouldNotEnableJava5"));
		}
		
		if (enabled) {
		}
		// Reached with enabled still false when .NET support is on or the probe class was missing;
		// that outcome is then final for the life of the class.
		initialized = true;
	}
	
	/**
	 * Ensure that Java 5 support initialization has been performed. Exceptions
	 * are thrown if this is required and is not possible.
	 * 
	 * @param required whether to ensure Java 5 support is required.
	 * @returns whether Java 5 support is/was enabled.
	 * @throws NdJava5SupportException if Java 5 support is required.
	 */
	private static boolean ensureInitialized(boolean required) throws NdJava5SupportException {
		// Unsynchronized fast path; once enabled is true it never goes back to false in this
		// class.
		if (enabled) {
			return enabled;
		}
		else if (!initialized) {
			// initialize decides whether to throw, so required is passed through unchanged.
			initialize(required);
		}
		else if (required && !enabled) {
			throw new NdJava5SupportException(NdStrings.getString("CouldNotEnableJava5"));
		}
		return enabled;
	}
	
	/**
	 * Ensure that Java 5 support has been initialized and that the current
	 * JVM supports Java 5, throwing an exception if Java 5 is required.
	 * 
	 * @throws NdJava5SupportException if Java 5 support is not available.
	 */
	private static void requireJava5() throws NdJava5SupportException {
		if (!enabled) {
			ensureInitialized(true);
		}
	}
	
	/**
	 * Load the Java 5 support implementation class and instantiate it.
	 * It is not necessary to check {@link #ensureInitialized(boolean)} before
	 * calling this method.
	 * 
	 * @return an instance of the support implementation class.
	 * @throws NdJava5SupportException if an error occurs.
	 */
	private static Java5SupportProvider loadSupportImpl() throws NdJava5SupportException {
		if (supportImpl == null) {
			// Throws before any class loading is tried, so supportImpl stays null whenever support
			// is not enabled.
			requireJava5();
			
			String className = "com.quarilix.objects.java5.NdJava5SupportImpl";
			
			// Load and instantiate the support class
			Class implClass;
			try {
				implClass = Class.forName(className);
			}
			catch (ClassNotFoundException e) {
				throw new NdJava5SupportException(NdStrings.formatOne("ErrorLoadingJava5SupportClass", className), e);
			}
			try {
				// Lazily cached without synchronization; concurrent first callers may each create
				// an instance and the last assignment wins.
				supportImpl = (Java5SupportProvider)implClass.newInstance();
			}
			catch (InstantiationException e) {
				throw new NdJava5SupportException(NdStrings.formatOne("ErrorInstantiatingJava5SupportClass", className), e);
			}
			catch (IllegalAccessException e) {
				throw new NdJava5SupportException(NdStrings.formatOne("ErrorInstantiatingJava5SupportClass", className), e);
			}
		}
		return supportImpl;
	}
	
	/**
	 * Determine whether Java 5 support is enabled. This method will only return
	 * <code>true</code> when support for certain Java 1.5-specific features has been
	 * successfully activated.
	 * 
	 * @return whether Java 5 support has been enabled.
	 */
	public static boolean isJava5Enabled() {
		// Reads the flag without initializing; the static block has already run by the time any
		// caller reaches this method.
		return enabled;
	}
	
	/**
	 * Determine whether Java 5 support is available, performing initialization
	 * if it has not been done yet.
	 * 
	 * @return whether Java 5 support is available.
	 */
	public static boolean isJava5Available() {
		try {
			return ensureInitialized(false);
		}
		catch (NdJava5SupportException e) {
			throw new NdWrappedRuntimeException(e);
		}
	}
	
	/**
	 * Determine whether Java 5 is supported. Use this method to check for an
	 * initialized and enabled Java 1.5 implementation
	 * while optionally throwing exceptions when Java 5 is required but not
	 * available.
	 * 
	 * @param required whether an exception should be thrown if Java 5 is not supported.
	 * @return whether Java 5 support is enabled.
	 * @throws NdWrappedRuntimeException if Java 5 is required but not available.
	 */
	public static boolean isJava5Supported(boolean required) {
		// When required is false this returns the current flag without initializing or throwing.
		boolean supported = enabled;
		if (!supported && required) {
			try {
				supported = ensureInitialized(required);
			}
			catch (NdJava5SupportException e) {
				throw new NdWrappedRuntimeException(e);
			}
		}
		return supported;
	}
	
	/**
	 * Determine whether a class is generic.
	 * 
	 * @param clazz a Java class.
	 * @returns whether the given class is generic.
	 */
	public static boolean isGenericClass(Class clazz) {
		boolean isGeneric;
		
		// Disabled support answers false without loading the implementation class.
		if (enabled) {
			try {
				isGeneric = loadSupportImpl().isGenericType(clazz);
			}
			catch (NdJava5SupportException e) {
				throw new NdWrappedRuntimeException(e);
			}
		}
		else {
			isGeneric = false;
		}
		return isGeneric;
	}
	
	/* Inner class to implement null type factory */
	private static final class NullTypeFactory implements GenericTypeFactory {

		public TypeDescriptor loadType(NdClassLoadingContext loadingPolicy, String typeName) throws ClassNotFoundException {
			return null;
		}

		public TypeDescriptor resolveType(TypeDescriptor unresolvedType) {
			return null;
		}
		
		public TypeDescriptor forClass(Class clazz) {
			return null;
		}
		
		public TypeDescriptor forField(Field field, TypeDescriptor ownerType) {
			return null;
		}

		public TypeDescriptor[] getMethodParameterTypes(Method method, TypeDescriptor ownerType) {
			return null;
		}
		
		public TypeDescriptor forMethodReturn(Method method, TypeDescriptor ownerType) {
			return null;
		}
		
		public TypeDescriptor[] getConstructorParameterTypes(Constructor constructor, TypeDescriptor ownerType) {
			return null;
		}

		public TypeDescriptor[] getSupertypes(TypeDescriptor type) {
			return null;
		}
		
		public TypeDescriptor forClassWithOwner(Class clazz, TypeDescriptor ownerType) {
			return null;
		}
		
		public TypeDescriptor[] getParameterizedArguments(Class clazz, TypeDescriptor ownerType) {
			return null;
		}

	}
	
	/**
	 * Get the configured type factory instance, if Java 5 support is available.
	 * If it is not, this method will return a type factory that always returns <code>null</code>.
	 * 
	 * @return the configured type factory instance.
	 */
	public static GenericTypeFactory getTypeFactory() {
		GenericTypeFactory factory;

		// The null factory keeps callers working when support is disabled, but every method on it
		// returns null, including the array-returning ones.
		if (enabled) {
			try {
				factory = loadSupportImpl().getTypeFactory();
			}
			catch (NdJava5SupportException e) {
				throw new NdWrappedRuntimeException(e);
			}
		}
		else {
			factory = nullTypeFactory;
		}
		return factory;
	}
}
