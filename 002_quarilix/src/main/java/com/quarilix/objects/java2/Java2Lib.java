/*
 * Probes the running platform once for Java 2 features and for the java.util collection
 * interfaces, stores the outcome in static flags, and hands out helpers that depend on those
 * flags. The synchronized initialize method does the probing. The public is...Enabled, ...Checked
 * and ...Requested methods trigger it lazily. The class-loader, access-controller, file and
 * comparable accessors each cache one helper. They take it from a reflectively loaded
 * Java2Provider when Java 2 is enabled and otherwise build a Java 1 fallback. Collection wrappers
 * are built through constructor reflectors that are looked up once, on base classes chosen by
 * whether NdDotNETLib reports its support enabled.
 */
package com.quarilix.objects.java2;

import com.quarilix.objects.base.NdSupportLibraries;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdFile;
import com.quarilix.objects.dotnet.NdFileSupport;
import com.quarilix.objects.dotnet.NdJavaConstructorReflector;
import com.quarilix.objects.java.NdAccessController;
import com.quarilix.objects.java.NdClassLoaderUtil;
import com.quarilix.objects.java.NdJava1AccessController;
import com.quarilix.objects.java.NdJava1ClassLoaderUtil;
import com.quarilix.objects.java.NdJavaFile;
import com.quarilix.objects.java.NdNativeKeyedCollection;
import com.quarilix.objects.java.NdNativeModifiableIndexedCollection;
import com.quarilix.objects.java.ComparableSupportImpl;
import com.quarilix.util.NdComparableSupport;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.ObjectUniqueID;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Initializes and interacts with the Java 2 Support library.
 */

public class Java2Lib {

	/**
	 * Set only by initialize, and only when all three interfaces load; until then the getters
	 * below return null.
	 */
	private static Class collectionClass;
	private static Class listClass;
	private static Class mapClass;

	/**
	 * Cached base classes picked by the DotNET check on first use; later changes to that check do
	 * not affect them.
	 */
	private static Class modifiableIndexedCollectionClass;
	private static Class keyedCollectionClass;

	/**
	 * Set before either exception in initialize is thrown, so a failed required probe is not
	 * retried; later calls rely on the stored flags instead.
	 */
	private static boolean initialized = false;

	/**
	 * Stays false when NdDotNETLib support is enabled, because the Thread probe is then skipped
	 * entirely.
	 */
	private static boolean java2Enabled = false;
	private static boolean java2CollectionEnabled = false;

	/**
	 * Lazily created reflectors for the wrapper constructors that take a Collection, a List or a
	 * Map.
	 */
	private static NdJavaConstructorReflector collectionConstructor;
	private static NdJavaConstructorReflector listConstructor;
	private static NdJavaConstructorReflector mapConstructor;

	/**
	 * Caches for the helpers below; each is filled on first request and then returned as is.
	 */
	private static NdClassLoaderUtil classLoaderUtil;
	private static Java2Provider java2Support;

	/**
	 * Java 2 or Java 1 access controller, chosen on first request.
	 */
	private static NdAccessController accessController;

	/**
	 * File and comparable helpers; the Java 1 fallbacks are JavaFileSupport and
	 * ComparableSupportImpl.
	 */
	private static NdFileSupport fileSupport;
	private static NdComparableSupport comparableSupport;


	/**
	 * Runs at most once per class load because of the synchronized guard on initialized. The
	 * required argument only decides whether a failed probe throws; the flags are stored either
	 * way.
	 */
	private static synchronized void initialize(boolean required)
		throws NdJava2SupportException
	{
		if (initialized) {
			return;
		}

		// The forcing variant of the DotNET check may set that support up as a side effect; when
		// it reports true, the Thread probe is skipped and java2Enabled keeps its default.
		if (!NdDotNETLib.isDotNETSupportEnabledForceInitialization()) {
			boolean tmpJava2Enabled;
			try {
				// threadClass is shared with loadClass at package level; resolving it lazily
				// avoids loading it again on repeated probes.
				if (threadClass == null) {
					threadClass = loadClass("java.lang.Thread");
				}
				// Thread gained getContextClassLoader on the Java 2 platform, so finding it is the
				// Java 2 test. A SecurityException from reflection counts as "not enabled" rather
				// than failing.
				threadClass.getMethod("getContextClassLoader", null);
				tmpJava2Enabled = true;
			} catch (NoSuchMethodException e) {
				tmpJava2Enabled = false;
			} catch (SecurityException e) {
				tmpJava2Enabled = false;
			}
			java2Enabled = tmpJava2Enabled;

			// When required is true and Java 2 is missing, the method exits before the collection
			// probe, so collectionClass, listClass and mapClass remain null.
			if (required && !java2Enabled) {
				initialized = true;
				throw new NdJava2SupportException(NdStrings.get("CouldNotEnableJava2"));
			}
		}

		boolean tmpJava2CollectionEnabled;
		try {
			// A failure on any of the three interfaces disables collection support, but classes
			// loaded before the failure stay assigned.
			collectionClass = Class.forName("java.util.Collection");
			listClass = Class.forName("java.util.List");
			mapClass = Class.forName("java.util.Map");
			tmpJava2CollectionEnabled = true;
		} catch (ClassNotFoundException e) {
			tmpJava2CollectionEnabled = false;
		} catch (SecurityException e) {
			tmpJava2CollectionEnabled = false;
		}
		java2CollectionEnabled = tmpJava2CollectionEnabled;

		if (required && !java2CollectionEnabled) {
			initialized = true;
			throw new NdJava2SupportException(NdStrings.get("CouldNotEnableJava2"));
		}

		initialized = true;
		if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
			System.out.println("SupportLibs: NdJava2Lib.load"
				+ " - Java2 = " + java2Enabled
				+ " Java2Collection = " + java2CollectionEnabled);
		}
	}

	/**
	 * Resolves the wrapper base class by name on first use, so the class is only loaded when a
	 * wrapper is actually built. Load failures come back as NdJava2SupportException.
	 */
	private static Class getModifiableIndexedCollectionClass()
			throws NdJava2SupportException
	{
		if (modifiableIndexedCollectionClass == null) {
			String modifiableIndexedCollectionBaseClassName;
			if (NdDotNETLib.isDotNETSupportEnabled()) {
				modifiableIndexedCollectionBaseClassName =
					"com.quarilix.objects.java.java2."
						+ "NdNativeModifiableIndexedCollectionBaseJava2DotNET";
			} else {
				modifiableIndexedCollectionBaseClassName =
					"com.quarilix.objects.java.java2."
						+ "NdNativeModifiableIndexedCollectionBaseJava2";
			}
			try {
				modifiableIndexedCollectionClass = Class.forName(
					modifiableIndexedCollectionBaseClassName);
			} catch (ClassNotFoundException e) {
				throw new NdJava2SupportException(e);
			} catch (SecurityException e) {
				throw new NdJava2SupportException(e);
			}
		}
		return modifiableIndexedCollectionClass;
	}

	private static Class getKeyedCollectionClass()
			throws NdJava2SupportException
	{
		if (keyedCollectionClass == null) {
			String keyedCollectionBaseClassName;
			if (NdDotNETLib.isDotNETSupportEnabled()) {
				keyedCollectionBaseClassName =
					"com.quarilix.objects.java.java2."
						+ "NdNativeKeyedCollectionBaseJava2DotNET";
			} else {
				keyedCollectionBaseClassName =
					"com.quarilix.objects.java.java2."
						+ "NdNativeKeyedCollectionBaseJava2";
			}
			try {
				keyedCollectionClass = Class.forName(
					keyedCollectionBaseClassName);
			} catch (ClassNotFoundException e) {
				throw new NdJava2SupportException(e);
			} catch (SecurityException e) {
				throw new NdJava2SupportException(e);
			}
		}
		return keyedCollectionClass;
	}

	/**
	 * Asks the chosen base class for its public constructor taking java.util.Collection. This
	 * relies on collectionClass already being set by initialize.
	 */
	private static NdJavaConstructorReflector getCollectionConstructor()
		throws NdJava2SupportException
	{
		if (collectionConstructor == null) {
			try {
				collectionConstructor = NdDotNETLib.getJavaReflectionSupport()
					.getConstructorReflector(
						getModifiableIndexedCollectionClass().getConstructor(collectionClass));
			} catch (NoSuchMethodException e) {
				throw new NdJava2SupportException(e);
			} catch (SecurityException e) {
				throw new NdJava2SupportException(e);
			}
		}
		return collectionConstructor;
	}

	/**
	 * Same as getCollectionConstructor but for the List-taking constructor, so lists keep
	 * index-based access in the wrapper.
	 */
	private static NdJavaConstructorReflector getListConstructor()
		throws NdJava2SupportException
	{
		if (listConstructor == null) {
			try {
				listConstructor = NdDotNETLib.getJavaReflectionSupport()
					.getConstructorReflector(
						getModifiableIndexedCollectionClass().getConstructor(listClass));
			} catch (NoSuchMethodException e) {
				throw new NdJava2SupportException(e);
			} catch (SecurityException e) {
				throw new NdJava2SupportException(e);
			}
		}
		return listConstructor;
	}

	/**
	 * Looks up the Map-taking constructor on the keyed collection base class and wraps it with the
	 * DotNET library's reflection support.
	 */
	private static NdJavaConstructorReflector getMapConstructor()
		throws NdJava2SupportException
	{
		if (mapConstructor == null) {
			try {
				mapConstructor = NdDotNETLib.getJavaReflectionSupport()
					.getConstructorReflector(
						getKeyedCollectionClass().getConstructor(mapClass));
			} catch (NoSuchMethodException e) {
				throw new NdJava2SupportException(e);
			} catch (SecurityException e) {
				throw new NdJava2SupportException(e);
			}
		}
		return mapConstructor;
	}

	/**
	 * Tells if the Java 2 support libraries are enabled.
	 */

	public static boolean isJava2Enabled() {
		// Never throws for a missing Java 2 platform; it only reports the stored flag after
		// initializing on first call.
		return isJava2EnabledChecked(false);
	}

	/**
	 * Tries to initialize the Java 2 support libraries
	 * and returns whether they are enabled.
	 *
	 * @param required
	 *    If <code>true</code> then an exception will be thrown if the libraries
	 *    do not get enabled.
	 */

	public static boolean isJava2EnabledChecked(boolean required) {
		// A first call with required true throws if either probe fails. Once initialized, a
		// required check throws only when both flags are false.
		if (!initialized) {
			try {
				initialize(required);
			} catch (NdJava2SupportException e) {
				throw new NdWrappedRuntimeException(e);
			}
		} else {
			if (required && !java2Enabled && !java2CollectionEnabled) {
				throw new NdWrappedRuntimeException(new NdJava2SupportException(
					NdStrings.get("CouldNotEnableJava2")));
			}
		}
		return java2Enabled;
	}

	/**
	 * Tries to initialize the Java 2 support libraries
	 * and returns whether the request was completed.
	 *
	 * @param supportLibraries
	 *    Defines what Java 2 library is required.
	 *    <ul>
	 *    <li><code>REQUIRED</code> - Java 2 library must be successfully initialized.
	 *    <li><code>PREFERRED</code> - if the library can be initialized then OK.
	 *    <li><code>IGNORE</code> - library won't be initialized.
	 *    </ul>
	 */

	public static boolean isJava2Requested(NdSupportLibraries supportLibraries) {
		// 5 selects the Java 2 library; 2 means ignore, 1 means required
		int request = supportLibraries.getSupportLibraryRequest(5);
		// Any value other than 2 or 1 is treated as preferred. For example, request 1 calls
		// isJava2EnabledChecked(true), and request 3 calls isJava2EnabledChecked(false).
		if (request == 2) {
			return false;
		}
		return isJava2EnabledChecked(request == 1);
	}

	/**
	 * Throws an exception unless Java 2 support is enabled.
	 */

	private static void ensureJava2Enabled()
		throws NdJava2SupportException
	{
		// Delegates to the required check, which wraps any failure in NdWrappedRuntimeException
		// rather than returning NdJava2SupportException.
		if (!java2Enabled) {
			isJava2EnabledChecked(true);
		}
	}

	/**
	 * Loads the provider implementation by name and instantiates it through its no-argument
	 * constructor on first use. Load and instantiation failures are reported with the class name
	 * in the message.
	 */
	private static Java2Provider getJava2Support()
		throws NdJava2SupportException
	{
		if (java2Support == null) {
			ensureJava2Enabled();
			String className = "com.quarilix.objects.java.java2.NdJava2SupportImpl";
			Class support;
			try {
				support = Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NdJava2SupportException(NdStrings.formatOne(
					"ErrorLoadingJava2SupportClass", className), e);
			}
			try {
				java2Support = (Java2Provider) support.newInstance();
			} catch (InstantiationException e) {
				throw new NdJava2SupportException(NdStrings.formatOne(
					"ErrorInstantiatingJava2SupportClass", className), e);
			} catch (IllegalAccessException e) {
				throw new NdJava2SupportException(NdStrings.formatOne(
					"ErrorInstantiatingJava2SupportClass", className), e);
			}
		}
		return java2Support;
	}

	public static NdClassLoaderUtil getClassLoaderUtil()
		throws NdJava2SupportException
	{
		NdClassLoaderUtil result = classLoaderUtil;
		if (result == null) {
			// The Java 2 loader helper is used only when Java 2 is enabled and DotNET support is
			// off; every other case falls back to NdJava1ClassLoaderUtil.
			if (!NdDotNETLib.isDotNETSupportEnabled() && isJava2Enabled()) {
				result = getJava2Support().getClassLoaderUtil();
			} else {
				result = new NdJava1ClassLoaderUtil();
			}
			classLoaderUtil = result;
		}
		return result;
	}

	public static Class classForName(String className)
		throws ClassNotFoundException
	{
		try {
			// Checked provider failures become NdWrappedRuntimeException so that this method can
			// keep a ClassNotFoundException-only signature.
			return getClassLoaderUtil().classForName(className);
		} catch (NdJava2SupportException e) {
			throw new NdWrappedRuntimeException(e);
		}
	}

	public static Class classForName(
				String className, boolean initialize,
				ClassLoader classLoader)
			throws ClassNotFoundException
	{
		try {
			return getClassLoaderUtil().classForName(
				className, initialize, classLoader);
		} catch (NdJava2SupportException e) {
			throw new NdWrappedRuntimeException(e);
		}
	}

	/**
	 * Tells if the Java 2 collection support libraries are enabled.
	 */

	public static boolean isJava2CollectionEnabled() {
		return isJava2CollectionEnabledChecked(false);
	}

	/**
	 * Tries to initialize the Java 2 support libraries
	 * and returns whether the collection support is enabled.
	 *
	 * @param required
	 *    If <code>true</code> then an exception will be thrown if the libraries
	 *    do not get enabled.
	 */

	public static boolean isJava2CollectionEnabledChecked(boolean required) {
		// Same initialization and throwing rules as isJava2EnabledChecked; only the returned flag
		// differs.
		if (!initialized) {
			try {
				initialize(required);
			} catch (NdJava2SupportException e) {
				throw new NdWrappedRuntimeException(e);
			}
		} else {
			if (required && !java2Enabled && !java2CollectionEnabled) {
				throw new NdWrappedRuntimeException(new NdJava2SupportException(
					NdStrings.get("CouldNotEnableJava2")));
			}
		}
		return java2CollectionEnabled;
	}

	/**
	 * Tries to initialize the Java 2 collection support libraries
	 * and returns whether the request was completed.
	 *
	 * @param supportLibraries
	 *    Defines what Java 2 library is required.
	 *    <ul>
	 *    <li><code>REQUIRED</code> - Java 2 library must be successfully initialized.
	 *    <li><code>PREFERRED</code> - if the library can be initialized then OK.
	 *    <li><code>IGNORE</code> - library won't be initialized.
	 *    </ul>
	 */

	public static boolean isJava2CollectionRequested(NdSupportLibraries supportLibraries) {
		// 5 selects the Java 2 library; 2 means ignore, 1 means required
		int request = supportLibraries.getSupportLibraryRequest(5);
		// Value 2 skips initialization entirely and reports false. Value 1 makes the check throw
		// on failure.
		if (request == 2) {
			return false;
		}
		return isJava2CollectionEnabledChecked(request == 1);
	}


	/**
	 * Returns <code>java.util.Collection</code>, or <code>null</code>
	 * if Java 2 collection is not enabled.
	 */

	public static Class getCollectionClass() {
		return collectionClass;
	}

	/**
	 * Returns <code>java.util.List</code>, or <code>null</code>
	 * if Java 2 collection is not enabled.
	 */

	public static Class getListClass() {
		return listClass;
	}

	/**
	 * Returns <code>java.util.Map</code>, or <code>null</code>
	 * if Java 2 collection is not enabled.
	 */

	public static Class getMapClass() {
		return mapClass;
	}


	/**
	 * Creates a new <code>NdNativeModifiableIndexedCollection</code> instance
	 * wrapping the given <code>object</code>, which has to be a
	 * <code>java.util.Collection</code> (a <code>java.util.List</code>
	 * is wrapped through its own constructor).
	 */

	public static NdNativeModifiableIndexedCollection newModifiableIndexedCollection(Object object)
			throws NdJava2SupportException
	{
		try {
			// Lists are tested first because every List is also a Collection; otherwise the
			// list-specific constructor would never be chosen. listClass must already be loaded.
			if (listClass.isInstance(object)) {
				// The reflector call may throw any of the four reflection exceptions caught below,
				// and each is rewrapped in NdJava2SupportException.
				return (NdNativeModifiableIndexedCollection) getListConstructor().newInstance(
					new Object[] { object });
			} else {
				return (NdNativeModifiableIndexedCollection) getCollectionConstructor().newInstance(
					new Object[] { object });
			}
		} catch (InstantiationException e) {
			throw new NdJava2SupportException(e);
		} catch (IllegalAccessException e) {
			throw new NdJava2SupportException(e);
		} catch (IllegalArgumentException e) {
			throw new NdJava2SupportException(e);
		} catch (InvocationTargetException e) {
			throw new NdJava2SupportException(e);
		}
	}

	/**
	 * Creates a new <code>NdNativeKeyedCollection</code> instance
	 * wrapping the given <code>object</code>, which has to be a
	 * <code>java.util.Map</code>.
	 */

	public static NdNativeKeyedCollection newKeyedCollection(Object object)
			throws NdJava2SupportException
	{
		try {
			// The object is passed as the only constructor argument; a non-Map argument surfaces
			// as IllegalArgumentException and is rewrapped like the others.
			return (NdNativeKeyedCollection) getMapConstructor().newInstance(
				new Object[] { object });
		} catch (InstantiationException e) {
			throw new NdJava2SupportException(e);
		} catch (IllegalAccessException e) {
			throw new NdJava2SupportException(e);
		} catch (IllegalArgumentException e) {
			throw new NdJava2SupportException(e);
		} catch (InvocationTargetException e) {
			throw new NdJava2SupportException(e);
		}
	}

	public static NdAccessController getAccessController()
		throws NdJava2SupportException {
		NdAccessController result = accessController;
		if (result == null) {
			// Unlike getClassLoaderUtil, this ignores the DotNET check and decides only on whether
			// Java 2 is enabled.
			if (isJava2Enabled()) {
				result = getJava2Support().getAccessController();
			} else {
				result = new NdJava1AccessController();
			}
			accessController = result;
		}
		return result;
	}

	public static NdFileSupport getFileSupport() {
		NdFileSupport result = fileSupport;
		if (result == null) {
			// Provider failures are rethrown unchecked here because this method declares no
			// checked exceptions.
			if (isJava2Enabled()) {
				try {
					result = getJava2Support().getFileSupport();
				} catch (NdJava2SupportException e) {
					throw new NdWrappedRuntimeException(e);
				}
			} else {
				result = new JavaFileSupport();
			}
			fileSupport = result;
		}
		return result;
	}

	public static NdComparableSupport getComparableSupport() {
		NdComparableSupport result = comparableSupport;
		if (result == null) {
			if (isJava2Enabled()) {
				try {
					result = getJava2Support().getComparableSupport();
				} catch (NdJava2SupportException e) {
					throw new NdWrappedRuntimeException(e);
				}
			} else {
				// Used when Java 2 is not enabled.
				result = new ComparableSupportImpl();
			}
			comparableSupport = result;
		}
		return result;
	}


	/**
	 * Package-visible cache filled by initialize through loadClass.
	 */
	static Class threadClass;

	/**
	 * Turns a missing class into NoClassDefFoundError, so callers need no checked handling;
	 * ClassNotFoundException never escapes.
	 */
	static Class loadClass(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


	/**
	 * Java 1 file helper that creates NdJavaFile objects directly for each way of naming a file.
	 */
	private final static class JavaFileSupport
		implements
			NdFileSupport
	{
		public NdFile getFile(String pathName) {
			return new NdJavaFile(pathName);
		}

		public NdFile getFile(String parent, String child) {
			return new NdJavaFile(parent, child);
		}

		public NdFile getFile(NdFile directory, String fileName) {
			return new NdJavaFile(directory, fileName);
		}

		/**
		 * Builds a name from the fixed prefix, 36 random characters and the suffix (11 + 36 + 4 =
		 * 51 characters), then creates the file empty in the temporary directory.
		 */
		public NdFile createTempFile()
			throws IOException
		{
			final String tempPrefix = "advisorTemp";
			final String tempSuffix = ".tmp";

			// The generator is seeded from this helper instance and creates the random part of the
			// file name.
			ObjectUniqueID generator = new ObjectUniqueID(this);

			String filename = tempPrefix
				+ generator.randomString(36) + tempSuffix;

			NdFile file = getFile(getTempDirectory(), filename);

			// Opening and immediately closing an output stream creates the file or truncates an
			// existing one. An IOException propagates to the caller.
			new FileOutputStream(file.getPath()).close();

			return file;
		}

		/**
		 * Looks up java.io.tmpdir first, then the TEMP environment variable only on Windows, and
		 * finally uses an empty path.
		 */
		public NdFile getTempDirectory()
		{
			String tempDirName = NdSystemProperties.getSystemProperty(
				"java.io.tmpdir");
			if (tempDirName == null) {
				if (NdSystemProperties.isOSWindows()) {
					try {
						// Any exception from the environment lookup is treated as an unset
						// variable.
						tempDirName = System.getenv("TEMP");
					} catch (Exception e) {
						tempDirName = null;
					}
				}
			}
			if (tempDirName == null) {
				tempDirName = "";
			}

			return new NdJavaFile(tempDirName);
		}
	}
}
