package com.quarilix.objects.java6;

import com.quarilix.codegen.NdJavaCompilationException;
import com.quarilix.codegen.JavaCompiler;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdMessageDigestSupport;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Provides methods for using abstract interface using Java 6 classes where available, and
 * non-Java 6 classes where not.
 */
public final class Java6Support {

	static {
		// Set explicitly before initialize runs so detection always starts from a known state.
		initialized = false;
		enabled = false;
		lineSeparatorAvailable = false;
		try {
			initialize (false);
		} catch (NdJava6SupportException e) {
			if (NdSystemProperties.isDebugModeEnabled ()) {
				NdWrappedExceptionSupport.printStackTrace (e);
			}
			// A failure here makes the class unusable: every later access sees a class
			// initialization error.
			throw new NdWrappedRuntimeException (e);
		}
	}

	/**
	 * Detects whether Java 6 classes and the <code>System.lineSeparator()</code> method
	 * are available.
	 *
	 * @param requiresEnabled <code>true</code> if an exception is to be thrown when Java 6
	 *  support cannot be enabled.
	 * @throws com.quarilix.objects.java6.NdJava6SupportException if Java 6 support is
	 *  required but cannot be enabled.
	 */
	private static synchronized void initialize(final boolean requiresEnabled)
		throws NdJava6SupportException {

		// Detection runs once; the method is synchronized so concurrent callers cannot run it
		// twice.
		if (initialized) {
			return;
		}

		// When .NET support is enabled, detection is skipped and Java 6 support stays disabled.
		if (!NdDotNETLib.isDotNETSupportEnabledForceInitialization ()) {
			try {
				// The presence of ServiceLoader, added in Java 6, is used as the marker for a Java
				// 6 runtime.
				Class.forName ("java.util.ServiceLoader");
				enabled = true;
				initialized = true;
			} catch (ClassNotFoundException e) {
			} catch (SecurityException e) {
				throw new NdJava6SupportException (
					NdStrings.getString ("CouldNotEnableJava6"), e);
			}

			try {
				// Probed by reflection so this class still loads on runtimes without the method.
				if  (System.class.getMethod ("lineSeparator", (Class[]) null) != null) {
					lineSeparatorAvailable = true;
				}
			} catch (NoSuchMethodException e) {
			} catch (SecurityException e) {
			}
		}

		if (!enabled && requiresEnabled) {
			// Marked initialized before throwing, so later calls report the failure from
			// ensureInitialized without detecting again.
			initialized = true;
			throw new NdJava6SupportException (
				NdStrings.getString ("CouldNotEnableJava6"));
		}

		if (enabled) {
		}

		initialized = true;

		return;
	}

	/**
	 * Runs the initialization if needed and returns whether Java 6 support is enabled.
	 *
	 * @param requiresEnabled <code>true</code> if an exception is to be thrown when Java 6
	 *  support is not enabled.
	 *
	 * @return whether Java 6 support is enabled.
	 * @throws com.quarilix.objects.java6.NdJava6SupportException if Java 6 support is
	 *  required but not enabled.
	 */
	private static boolean ensureInitialized(final boolean requiresEnabled)
		throws NdJava6SupportException {

		// Read without locking as a fast path; it becomes true only once, inside synchronized
		// initialize.
		if (enabled) {
			return enabled;
		}

		if (!initialized) {
			initialize (requiresEnabled);
		} else if (requiresEnabled && !enabled) {
			throw new NdJava6SupportException (
				NdStrings.getString ("CouldNotEnableJava6"));
		}

		return enabled;
	}

    /**
     * Ensures that Java 6 support is enabled.
     * @throws com.quarilix.objects.java6.NdJava6SupportException if Java 6 support is not enabled.
     */
    private static void ensureEnabled()
		throws NdJava6SupportException {
		// Throws unless Java 6 support is enabled.
		if (!enabled) {
			ensureInitialized (true);
		}
    }

	/**
	 * Gets the implementation for the implementation of {@link Java6SupportProvider}.
	 * This loads and instantiates the class lazily, ensuring that the module with the class
	 * is only loaded if the class is actually used.
	 *
	 * @return the implementation of {@link Java6SupportProvider}.
	 *
	 * @throws NdJava6SupportException if Java 6 or above is not available.
	 */
	private static Java6SupportProvider getSupportProvider ()
		throws NdJava6SupportException {

		// Loaded by name so the provider and its Java 6 imports are never touched on older
		// runtimes. The null check is unsynchronized, so concurrent first calls may each create an
		// instance.
		if (supportProvider == null) {
			ensureEnabled ();

			final String className = "com.quarilix.objects.java6.NdJava6SupportImpl";
			Class providerClass;
			try {
				providerClass = Class.forName (className);
			} catch (ClassNotFoundException e) {
				throw new NdJava6SupportException (
					NdStrings.formatWithArg ("ErrorLoadingJava6SupportClass", className), e);
			}

			try {
				supportProvider = (Java6SupportProvider) providerClass.newInstance ();
			} catch (InstantiationException e) {
				throw new NdJava6SupportException (
					NdStrings.formatWithArg ("ErrorInstantiatingJava6SupportClass", className), e);
			} catch (IllegalAccessException e) {
				throw new NdJava6SupportException (
					NdStrings.formatWithArg ("ErrorInstantiatingJava6SupportClass", className), e);
			}
		}

		return supportProvider;
	}

	/**
	 * Gets whether Java 6 or above classes are in use by this class and wrapper classes.
	 *
	 * @return <code>true</code> if Java 6 or above classes are being used and <code>false</code>
	 *  if not.
	 */
	public static boolean isEnabled () {
		return enabled;
	}

	/**
	 * Checks whether Java 6 or above classes are available for use.
	 *
	 * @return <code>true</code> if the classes are available and <code>false</code> if they
	 *  are not.
	 */
	public static boolean isAvailable () {
		try {
			// Since the argument is false, the wrapping path is reached only if an exception still
			// comes from a SecurityException during detection.
			return ensureInitialized (false);
		} catch (NdJava6SupportException e) {
			throw new NdWrappedRuntimeException (e);
		}
	}

	/**
	 * Checks whether Java 6 or above classes are available for use.
	 *
	 * @param throwError <code>true</code> if a <code>RuntimeException</code> is to be thrown if Java 6
	 *  is not available and <code>false</code> if not.
	 *
	 * @return <code>true</code> if the classes are available and <code>false</code> if they
	 *  are not.
	 *
	 * @throws RuntimeException if <code>throwError</code> is <code>true</code> and Java 6 classes are not
	 *  available.
	 */
	public static boolean isAvailable (final boolean throwError) {
		// Without throwError this returns only the current flag and never triggers detection.
		boolean value = enabled;
		if (!value && throwError) {
			try {
				value = ensureInitialized (throwError);
			} catch (NdJava6SupportException e) {
				throw new NdWrappedRuntimeException (e);
			}
		}

		return value;
	}

	/**
	 * Gets whether the <code>lineSeparator()</code> method is available on <code>System</code>.
	 *
	 * @return whether this method is available.
	 */
	public static boolean isLineSeparatorMethodAvailable () {
		return lineSeparatorAvailable;
	}

	/**
	 * Creates and returns a default code compiler.  This uses {@link NdDotNETLib#isDotNETSupportEnabled}
	 * to determine which runtime compiler is used.
	 *
	 * @return the code compiler instance.
	 *
	 * @throws NdJavaCompilationException if the code compiler cannot be created.
	 */
	static JavaCompiler createDefaultCompiler () throws NdJavaCompilationException {
		String className;
		// The class name is chosen at run time and loaded reflectively, so only the chosen
		// compiler module must be present.
		if (!NdDotNETLib.isDotNETSupportEnabled ()) {
			className = "com.quarilix.codegen.NdEclipseJavaCompiler";
		} else {
			// This is using .NET, so use the .NET compiler engine.
			className = "com.quarilix.codegen.NdDotNETJavaCompiler";
		}

		Class javaCompilerClass;
		try {
			javaCompilerClass = Class.forName (className);
		} catch (ClassNotFoundException e) {
			throw new NdJavaCompilationException (
				NdStrings.formatWithArg ("UnableToLoadCompilerClass", className), e);
		}

		try {
			return (JavaCompiler) javaCompilerClass.newInstance ();
		} catch (Throwable t) {
			throw new NdJavaCompilationException (
				NdStrings.formatWithArg ("UnableToInstantiateCompilerClass", className), t);
		}
	}

	/**
	 * Gets a Java code compiler for the given selection.  This will use a Java 6 compiler
	 * if available, and the default compiler if not.
	 *
	 * @param compilerSelect the compiler selection.
	 *
	 * @return the code compiler instance.
	 *
	 * @throws NdJavaCompilationException if the code compiler cannot be created.
	 */
	public static JavaCompiler getCompiler (
		final int compilerSelect) throws NdJavaCompilationException {

		JavaCompiler codeCompiler;
		if (enabled) {
			try {
				codeCompiler = getSupportProvider ().getCompiler (compilerSelect);
			} catch (NdJava6SupportException e) {
				throw new NdJavaCompilationException (e);
			}
		} else {
			// DEFAULT (-2) is rejected on .NET when Java 6 support is off; every other selection
			// falls back to the default compiler.
			if (NdDotNETLib.isDotNETSupportEnabled () &&
				(compilerSelect == Java6SupportProvider.COMPILER_SELECT_DEFAULT)) {
				throw new IllegalArgumentException (
					NdStrings.getString ("KopiCompilerSelectionNotSupportedOnDotNET"));
			}
			codeCompiler = createDefaultCompiler ();
		}

		return codeCompiler;
	}

	/**
	 * Gets the current Java code compiler to use for generating, compiling, and loading non-library
	 * Java code dynamically.  This will use a Java 6 compiler if available, and the default
	 * compiler if not.
	 *
	 * <p>The system property <code>nd.javaCompilerSelect</code> specifies which Java 6
	 * compiler to use, if more than one is available.  A positive value selects the compiler
	 * at that position, starting at 1.  The default is 0, which selects the first usable
	 * compiler.</p>
	 *
	 * @return the code compiler instance.
	 *
	 * @throws NdJavaCompilationException if the code compiler cannot be created.
	 */
	public static JavaCompiler getDefaultCompiler ()
		throws NdJavaCompilationException {

		int compilerSelect;
		try {
			// A malformed property value makes parseInt throw NumberFormatException, reported here
			// as a compilation failure.
			compilerSelect = getCompilerSelection ();
		} catch (RuntimeException e) {
			throw new NdJavaCompilationException (e);
		}

		return getCompiler (compilerSelect);
	}

	/**
	 * Gets the Java 6 compiler selection from the system properties.  Defaults to
	 * <code>Java6SupportProvider.COMPILER_SELECT_FIRST</code> if the property is not set.
	 *
	 * @return the compiler selection specified in the system properties.
	 */
	public static int getCompilerSelection () {
		final String compilerSelectStr = NdSystemProperties.getSystemProperty
			("nd.javaCompilerSelect");
		int compilerSelect;
		if (compilerSelectStr != null) {
			// Any integer is accepted; values below -2 select neither the service loader nor the
			// system compiler, and so reach the default compiler.
			compilerSelect = Integer.parseInt (compilerSelectStr);
		} else {
			compilerSelect = Java6SupportProvider.COMPILER_SELECT_FIRST;
		}

		return compilerSelect;
	}

	/**
	 * Gets the Java 6 compiler target version from the system properties.  The target is the
	 * version on which the compiled code will be able to execute.
	 *
	 * @return the compiler target specified in the system properties.
	 */
	public static NdSystemProperties.JavaVersion getJavaCompilerTarget () {
		final String targetStr = NdSystemProperties.getSystemProperty
			("nd.javaCompilerTarget");

		NdSystemProperties.JavaVersion target;
		if (targetStr != null) {
			target = NdSystemProperties.parseJavaVersion (targetStr);
		} else {
			NdSystemProperties.JavaVersion currentVersion = NdSystemProperties.getJavaVersionType ();
			// For example, a 1.4 runtime targets 1.4, Java 8 targets 1.5, and Java 11 targets 1.7.
			if (currentVersion.isLessThan(NdSystemProperties.JAVA_VERSION_15)) {
				// Older runtimes target their own version.
				target = currentVersion;
			} else if (currentVersion.isLessThan(NdSystemProperties.JAVA_VERSION_JDK9)) {
				target = NdSystemProperties.JAVA_VERSION_15;
			} else {
				target = NdSystemProperties.JAVA_VERSION_17;
			}
		}

		return target;
	}

	/**
	 * Wraps a JDBC driver in a Java version specific wrapper so that the driver
	 * can take advantage of newer JDBC features.
	 *
	 * @param driver the driver to wrap.
	 *
	 * @return the driver wrapper.
	 */
	public static Driver wrapDriver (final Driver driver) {
		Driver wrapper = null;
		if (enabled) {
			try {
				wrapper = getSupportProvider ().wrapDriver (driver);
			} catch (NdJava6SupportException e) {
				throw new NdWrappedRuntimeException (e);
			}
		} else {
			// Without Java 6 the wrapper class is created reflectively, so no Java 6 types are
			// linked.
			wrapper = driverWrapperFactory.wrap (driver);
		}

		return wrapper;
	}

	/**
	 * Registers an instance of a JDBC driver using the specified class name
	 * with the JDBC manager.
	 *
	 * @param classLoadingContext the class loading context to use to load the driver.
	 * @param driverClassName the fully qualified class name of the driver.
	 *
	 * @return the driver class instance.
	 *
	 * @throws SQLException if a problem occurs registering the driver.
	 * @throws ClassNotFoundException if the driver class cannot be found.
	 * @throws InstantiationException if a new instance of the driver cannot be created.
	 * @throws IllegalAccessException if the driver class or its constructor is not accessible.
	 */
	public static Driver registerDriver (
		final NdClassLoadingContext classLoadingContext, final String driverClassName)
		throws ClassNotFoundException, InstantiationException, IllegalAccessException,
		SQLException {

		Driver driver = (Driver) NdDefaultClassLoadingContext.classForName
			(classLoadingContext, driverClassName).newInstance ();

		// The manager holds the wrapper, but the unwrapped driver is returned; the wrapper is
		// remembered so that deregistering the returned instance finds it.
		final Driver wrapper = wrapDriver (driver);
		DriverManager.registerDriver (wrapper);
		registeredWrappers.put (driver, wrapper);

		return driver;
	}

    /**
     * Deregisters a JDBC driver from the JDBC manager.
     *
     * @param driver the driver to deregister.
     * @throws java.security.SecurityException if the security manager prevents deregistering the driver.
     * @throws java.sql.SQLException if a problem occurs deregistering the driver.
     */
    public static void deregisterDriver(final Driver driver) throws
		SecurityException, SQLException {
		final Driver wrapper = (Driver) registeredWrappers.get (driver);
		DriverManager.deregisterDriver (wrapper != null ? wrapper : driver);
		registeredWrappers.remove (driver);
    }

	private static NdXmlSerializationSupport getPreJava6XmlSupport ()
		throws NdJava6SupportException {

		// Loaded by name and cached; the unsynchronized check may create more than one instance
		// under concurrent first use.
		if (preJava6XmlSupport == null) {

			final String className = "com.quarilix.objects.java6.NdPreJava6XmlSerializationSupportImpl";
			Class providerClass;
			try {
				providerClass = Class.forName (className);
			} catch(ClassNotFoundException e) {
				throw new NdJava6SupportException (NdStrings.formatWithArg (
					"ErrorLoadingPreJava6XmlSerializationSupportClass", className), e);
			}

			try {
				preJava6XmlSupport = (NdXmlSerializationSupport) providerClass.newInstance ();
			} catch (InstantiationException e) {
				throw new NdJava6SupportException (NdStrings.formatWithArg (
					"ErrorInstantiatingPreJava6XmlSerializationSupportClass", className), e);
			} catch (IllegalAccessException e) {
				throw new NdJava6SupportException (NdStrings.formatWithArg (
					"ErrorInstantiatingPreJava6XmlSerializationSupportClass", className), e);
			}
		}

		return preJava6XmlSupport;
	}

	/**
	 * Gets the implementation of {@link NdXmlSerializationSupport}
	 * for the current context.
	 *
	 * @return the implementation.
	 */
	public static NdXmlSerializationSupport getXmlSupport () {

		NdXmlSerializationSupport xmlSupport;
		if (enabled) {
			try {
				xmlSupport = getSupportProvider ().getXmlSerializationSupport ();
			} catch (NdJava6SupportException e) {
				throw new NdWrappedRuntimeException (e);
			}
		} else {
			try {
				xmlSupport = getPreJava6XmlSupport ();
			} catch (NdJava6SupportException e) {
				throw new NdWrappedRuntimeException (e);
			}
		}

		return xmlSupport;
	}

	/**
	 * Gets the implementation of {@link NdMessageDigestSupport}.
	 *
	 * @return the implementation.
	 */
	public static NdMessageDigestSupport getDigestSupport () {
		// No pre-Java 6 fallback exists here: without Java 6 support this always throws a wrapped
		// exception.
		try {
			return getSupportProvider ().getMessageDigestSupport ();
		} catch (NdJava6SupportException e) {
			throw new NdWrappedRuntimeException (e);
		}
	}

	private static boolean initialized;

	private static boolean enabled;

	private static boolean lineSeparatorAvailable;

	private static Java6SupportProvider supportProvider;

	private static NdXmlSerializationSupport preJava6XmlSupport;

	private static final Map registeredWrappers = Collections.synchronizedMap (new IdentityHashMap ());

	private static class DriverWrapperFactory {
		private static Constructor wrapperConstructor = null;

		Driver wrap (final Driver driver) {
			// The constructor is looked up once and reused; a lookup failure leaves it null, so
			// the next call retries.
			if (wrapperConstructor == null) {
				try {
					wrapperConstructor = Class.forName ("com.quarilix.objects.java6.NdDelegatingJdbcDriver").getDeclaredConstructor (Driver.class);
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new NdWrappedRuntimeException (e);
				}
			}

			try {
				return (Driver) wrapperConstructor.newInstance (driver);
			} catch (RuntimeException e) {
				throw e;
			} catch (InvocationTargetException e) {
				final Throwable targetException = e.getTargetException ();
				if (targetException instanceof RuntimeException) {
					throw (RuntimeException) targetException;
				} else if (targetException instanceof Error) {
					throw (Error) targetException;
				} else {
					throw new NdWrappedRuntimeException (targetException);
				}
			} catch (Exception e) {
				throw new NdWrappedRuntimeException (e);
			}
		}
	}

	private static final DriverWrapperFactory driverWrapperFactory = new DriverWrapperFactory ();
}
