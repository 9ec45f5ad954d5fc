/*
 * Reads configuration from three layered sources and exposes it as typed, mostly cached values: an
 * in-process override table, the .NET configuration settings when .NET support is enabled, and the
 * Java system properties. Most lookups go through getSystemProperty, which consults the sources in
 * that order and treats the three Advisor home keys as aliases. Most boolean flags use the same
 * pattern. A value field is paired with a Set field, and the getter reads the property once and
 * stores the result through the matching setter. After that it returns the stored value, and
 * calling the setter directly pins the value so the property is never consulted. The nested
 * JavaVersion type classifies the running java.version string into a fixed set of shared constants
 * and orders them by major, minor and patch. When the class loads under a .NET runtime, it also
 * fills in standard java.* properties that are missing.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 *	A class that retrieves system properties for various parts of
 *	Advisor.
 */

public class NdSystemProperties
{
	/**
	 * Raw java.version string, read on first use through getSystemProperty. A null result leaves
	 * the field null, so the next call reads the property again.
	 */
	private static String javaVersionCache = null;

	/**
	 * Filled on the first getJavaVersionType call with one of the shared JavaVersion constants
	 * below. Because it always holds one of those instances, callers such as isUsingSwing111 can
	 * compare it by identity.
	 */
	private static JavaVersion javaVersionTypeCache = null;

	/**
	 * Each flag below is a pair: the value and a Set marker. While the marker is false the getter
	 * consults the property sources. Once a setter runs, whether called by hand or from the
	 * getter, the stored value is returned and the properties are no longer read.
	 */
	private static boolean debugModeEnabled = false;
	private static boolean debugModeSet = false;

	private static boolean deprecatedModeEnabled = false;
	private static boolean deprecatedModeSet = false;

	private static boolean supportLibDebugModeEnabled = false;
	private static boolean supportLibDebugModeSet = false;

	private static boolean imperativeSrlModeDefaultEnabled = false;
	private static boolean imperativeSrlModeDefaultSet = false;

	private static boolean imperativeNativeModeDefaultEnabled = false;
	private static boolean imperativeNativeModeDefaultSet = false;

	private static boolean opsjModeDefaultEnabled = false;
	private static boolean opsjModeDefaultSet = false;

	private static boolean imperativeNativeModeDumpSourceEnabled = false;
	private static boolean imperativeNativeModeDumpSourceSet = false;

	private static boolean imperativeNativeModeDumpByteCodeEnabled = false;
	private static boolean imperativeNativeModeDumpByteCodeSet = false;

	private static boolean metaphorDumpSourceEnabled = false;
	private static boolean metaphorDumpSourceSet = false;

	private static boolean imperativeFlowModeDefaultEnabled = false;
	private static boolean imperativeFlowModeDefaultSet = false;

	private static boolean imperativeDebugModeSet = false;
	private static boolean imperativeDebugModeEnabled = false;

	private static boolean imperativeSrlCachingDisabled = false;
	private static boolean imperativeSrlCachingDisabledSet = false;

	private static boolean setOperationSpecialValueCheckingDisabled = false;
	private static boolean setOperationSpecialValueCheckingDisabledSet = false;

	private static boolean setOperationCompiledEnabled = false;
	private static boolean setOperationCompiledSet = false;

	private static boolean setOperationPreDefinedEnabled = false;
	private static boolean setOperationPreDefinedSet = false;

	private static boolean functionProviderDisplaySignaturesEnabled = false;
	private static boolean functionProviderDisplaySignaturesSet = false;

	private static boolean validatingDefaultSAXParserEnabled = false;
	private static boolean validatingDefaultSAXParserSet = false;

	private static boolean horizontalScrollbarInEditorsEnabled = false;
	private static boolean horizontalScrollbarInEditorsSet = false;

	private static boolean generatedContentValidationDisabled = false;
	private static boolean generatedContentValidationDisabledSet = false;

	private static boolean referentialIntegrityDisabled = false;
	private static boolean referentialIntegrityDisabledSet = false;

	private static boolean threadedResolverEnabled = false;
	private static boolean threadedResolverSet = false;

	private static boolean generateObfuscatedCodeEnabled = false;
	private static boolean generateObfuscatedCodeSet = false;

	private static boolean generateAS400CodeEnabled = false;
	private static boolean generateAS400CodeSet = false;

	private static boolean generateNoDefaultInitializationEnabled = false;
	private static boolean generateNoDefaultInitializationSet = false;

	private static boolean generateSuppressSubprogramCopyEnabled = false;
	private static boolean generateSuppressSubprogramCopySet = false;

	private static boolean cobolTargetDebugCommentEnabled = false;
	private static boolean cobolTargetDebugCommentSet = false;

	/**
	 * Null means unresolved, for both directories. Each getter rebuilds its value from a property
	 * or from the Advisor home, so passing null to the setter forces a new lookup on the next
	 * call.
	 */
	private static String cobolCommonCodeDirectory = null;
	private static String hncCommonCodeDirectory = null;

	private static boolean executeTransformedScriptEnabled = false;
	private static boolean executeTransformedScriptSet = false;

	/**
	 * Cached list of resource directories, null until computed. The case with neither property
	 * access nor .NET support returns an empty array without storing it here.
	 */
	private static String[] systemExternalResourceDirsCache = null;

	/**
	 * Highest-priority source for every key resolved through lookupProperty, and the last layer
	 * applied by getSystemProperties. Only setSystemProperty writes to it, and values set there
	 * never reach the JVM-wide properties.
	 */
	private static Properties systemPropertyOverrides =
		new Properties();

	private static boolean setOperationDebugModeEnabled = false;
	private static boolean setOperationDebugModeSet = false;

	private static boolean transformerDebugModeEnabled = false;
	private static boolean transformerDebugModeSet = false;

	private static boolean opsjPriorityEnabled = false;
	private static boolean opsjPrioritySet = false;

	/**
	 * Unlike the other flags, this one starts at true, and its getter keeps true when the property
	 * is absent.
	 */
	private static boolean classPropertiesEnabled5x = true;
	private static boolean classPropertiesEnabled5xSet = false;

	private static boolean opsjDebugExprEnabled = false;
	private static boolean opsjDebugExprSet = false;

	/**
	 * Holds the parsed level once it is set. The default passed to getDefaultAutoUpdateLevel
	 * matters only before that.
	 */
	private static int defaultAutoUpdateLevel = 0;
	private static boolean defaultAutoUpdateLevelSet = false;

	private static boolean localizedTemplateViewEnabled = false;
	private static boolean localizedTemplateViewSet = false;

	/**
	 * Null until isOSWindows first runs. A Boolean rather than a boolean so that null can mean not
	 * yet computed.
	 */
	private static Boolean osWindowsCache = null;

	private static boolean logicQueriesEnabled = false;
	private static boolean logicQueriesSet = false;

	private static boolean providerEntityExtractionDisabled = false;
	private static boolean providerEntityExtractionDisabledSet = false;

	private static boolean providerFastEntityInfoExtractionDisabled = false;
	private static boolean providerFastEntityInfoExtractionDisabledSet = false;

	private static boolean metaphorVerifyCommandSet = false;
	private static boolean metaphorVerifyCommandEnabled = false;

	private static boolean decisionGraphsEnabled = false;
	private static boolean decisionGraphsSet = false;

	/**
	 * Runs once when the class loads, before any getter can run, so later reads of these java.*
	 * keys on a .NET runtime find values. The runtime check is evaluated only when the forced
	 * initialization call returns true, since && short-circuits. Only keys whose lookup returns
	 * null are filled, and existing values are left untouched.
	 */
	static
	{
		// Under the .NET environment, supply defaults for the standard
		// Java system properties that are missing.
		if ((NdDotNETLib.isDotNETSupportEnabledForceInitialization() == true) &&
			(NdDotNETLib.getEnvironmentSupport().isDotNETRuntime() == true))
		{
			Properties systemProperties = System.getProperties();
			boolean changesDetected = false;

			// The version written here starts with "1.1", so getJavaVersionType later maps it to
			// JAVA_VERSION_11 and isUsingSwing111 returns true.
			if (System.getProperty("java.version") == null)
			{
				systemProperties.put("java.version", "1.1.4");
				changesDetected = true;
			}
			if (System.getProperty("java.home") == null)
			{
				// java.home is taken from com.ms.windir only when that property exists. If both
				// are missing, java.home stays unset and changesDetected is not raised for it.
				String netWindir = System.getProperty("com.ms.windir");
				if (netWindir != null)
				{
					systemProperties.put("java.home", netWindir);
					changesDetected = true;
				}
			}
			if (System.getProperty("java.class.version") == null)
			{
				systemProperties.put("java.class.version", "45.3");
				changesDetected = true;
			}
			if (System.getProperty("java.vendor") == null)
			{
				// getJavaVendorType upper-cases this value and matches it to JAVA_VENDOR_MS.
				systemProperties.put("java.vendor", "Microsoft Corp.");
				changesDetected = true;
			}
			if (System.getProperty("java.class.path") == null)
			{
				// Empty strings rather than null, so later reads of these two keys return a value
				// instead of null.
				systemProperties.put("java.class.path", "");
				changesDetected = true;
			}
			if (System.getProperty("java.resource.path") == null)
			{
				systemProperties.put("java.resource.path", "");
				changesDetected = true;
			}

			// System.setProperties is called only when at least one default was added above.
			if (changesDetected == true)
			{
				System.setProperties(systemProperties);
			}
		}
	}

	/**
	 * ADVISOR_HOME, advisor_home and advisor.home are treated as aliases by getSystemProperty.
	 * This key is always looked up first, whichever of the three was requested.
	 */
	final static String advisorHomeKey = "ADVISOR_HOME";

	private final static String lowerAdvisorHomeKey = "advisor_home";
	private final static String advisorHomePropertyKey = "advisor.home";

	public NdSystemProperties()
	{
	}

	/**
	 * Ordered version tag. Numbered versions compare field by field. The one "other" instance,
	 * built by the single-argument constructor with -1 fields and isOther set, sits outside that
	 * order.
	 */
	public static class JavaVersion implements NdComparable
    {
		private final String versionName;
		private final int major;
		private final int minor;
		private final int patch;
		/**
		 * Assigned only in the constructors. It is true only for the single-argument form, which
		 * also fills major, minor and patch with -1.
		 */
		private boolean isOther;

		/**
		 * Used for the major-only constants: "1.4" becomes major 4 with minor and patch 0, so it
		 * sorts below any 1.4 version with a nonzero minor.
		 */
		private JavaVersion(String versionName, int major)
		{
			this(versionName, major, 0, 0);
		}

		private JavaVersion(String versionName)
		{
			this.versionName = versionName;
			this.major = -1;
			this.minor = -1;
			this.patch = -1;
			isOther = true;
		}

		private JavaVersion(String versionName, int major, int minor, int patch)
		{
			this.versionName = versionName;
			this.major = major;
			this.minor = minor;
			this.patch = patch;
			isOther = false;
		}

		/**
		 * Indicates if the methods <code>compareTo</code> would return -1 if this object
		 * were compared to another. See {@link #compareTo(NdComparable)} for a description
		 * of the comparison logic.
		 *
		 * @param other The object to which this object should be compared.
		 * @return Returns <code>true</code> if and only if
		 * <code>compareTo(other) < 0</code>.
		 */
		public boolean isLessThan(JavaVersion other)
		{
			// Strict comparisons involving an "other" version are false in both directions. On a
			// runtime classified as JAVA_VERSION_OTHER, both
			// isJavaVersionLessThan(JAVA_VERSION_14) and isJavaVersionGreaterThan(JAVA_VERSION_14)
			// return false.
			if (isOther || other.isOther)
			{
				return false;
			}

			return compareTo(other) < 0;
		}

		/**
		 * Indicates if the methods <code>compareTo</code> would return -1 or 0 if this object
		 * were compared to another. See {@link #compareTo(NdComparable)} for a description
		 * of the comparison logic.
		 *
		 * @param other The object to which this object should be compared.
		 * @return Returns <code>true</code> if and only if
		 * <code>compareTo(other) <= 0</code>.
		 */
		public boolean isLessThanOrEqualTo(JavaVersion other)
		{
			// With an "other" side, this is true only when both sides are "other" with the same
			// name, the single case in which compareTo gives 0.
			if (isOther || other.isOther)
			{
				return (compareTo(other) == 0);
			}

			return compareTo(other) <= 0;
		}

		/**
		 * Indicates if the methods <code>compareTo</code> would return 1 if this object
		 * were compared to another. See {@link #compareTo(NdComparable)} for a description
		 * of the comparison logic.
		 *
		 * @param other The object to which this object should be compared.
		 * @return Returns <code>true</code> if and only if
		 * <code>compareTo(other) > 0</code>.
		 */
		public boolean isGreaterThan(JavaVersion other)
		{
			// For "other" operands, compareTo gives only -1 or 0, so this guard and the
			// fall-through both yield false. The guard keeps the rule the same as in isLessThan.
			if (isOther || other.isOther)
			{
				return false;
			}

			return compareTo(other) > 0;
		}

		/**
		 * Indicates if the methods <code>compareTo</code> would return 1 or 0 if this object
		 * were compared to another. See {@link #compareTo(NdComparable)} for a description
		 * of the comparison logic.
		 *
		 * @param other The object to which this object should be compared.
		 * @return Returns <code>true</code> if and only if
		 * <code>compareTo(other) >= 0</code>.
		 */
		public boolean isGreaterThanOrEqualTo(JavaVersion other)
		{
			// For two numbered versions, 1.5 against 1.4 has major 5 greater than 4, so compareTo
			// returns 1 and the result is true.
			if (isOther || other.isOther)
			{
				return (compareTo(other) == 0);
			}

			return compareTo(other) >= 0;
		}

		/**
		 * Indicates if this JavaVersion has the same major version as another. This differs
		 * from {@link #equals(Object)} by treating 1.4.0_01, 1.4.0, 1.4.1, and 1.4 as the
		 * same {@link JavaVersion}.
		 *
		 * @param other The object to which this object should be compared.
		 * @return Returns <code>true</code> if this JavaVersion object has the same major
		 * version as another JavaVersion object.
		 */
		public boolean equalsMajorVersion(JavaVersion other)
		{
			// Compares only the major field, which holds the digit after "1.". JAVA_VERSION_117
			// (1,7,0) and JAVA_VERSION_11 (1,0,0) match here, although compareTo between them
			// gives 1.
			if (isOther || other.isOther)
			{
				return (compareTo(other) == 0);
			}

			return this.major == other.major;
		}

		public String toString()
		{
			return versionName;
		}

		/**
		 * Compares by major, minor and patch number. An "other" version equals only an
		 * "other" version with the same name; any other comparison involving an "other"
		 * version returns -1.
		 */
		public int compareTo(NdComparable o)
		{
			// Arguments must be JavaVersion instances. Any other NdComparable reaches this check,
			// and the error built by NdBaseObject.internalError is thrown.
			if (!(o instanceof JavaVersion))
				throw NdBaseObject.internalError("Must compare JavaVersion with other JavaVersions");

			JavaVersion other = (JavaVersion) o;
			// A comparison involving an "other" version yields 0 or -1, never 1. Both
			// OTHER.compareTo(JAVA_VERSION_14) and JAVA_VERSION_14.compareTo(OTHER) return -1.
			if ((isOther) || (other.isOther))
			{
				if ((isOther) && (other.isOther) && (versionName.equals(other.versionName)))
					return 0;
				return -1;
			}

			// Fields are compared in order, and the first difference decides. (1,7,0) against
			// (1,0,0) ties on major and returns 1 at minor.
			if (major < other.major) return -1;
			if (major > other.major) return 1;

			if (minor < other.minor) return -1;
			if (minor > other.minor) return 1;

			if (patch < other.patch) return -1;
			if (patch > other.patch) return 1;

			return 0;
		}

		/**
		 * Indicates if this JavaVersion compares equal to another object.
		 *
		 * @param o The object to which this object should be compared.
		 * @return Returns <code>true</code> if <code>o</code> is an NdComparable and
		 * <code>compareTo(o) == 0</code>.
		 */
		public boolean equals(Object o)
		{
			// Objects that are not NdComparable give false. An NdComparable that is not a
			// JavaVersion is passed to compareTo, which throws.
			return (o instanceof NdComparable) &&
					(this.compareTo((NdComparable)o) == 0);
		}

    }

	public static String getJavaVersion()
	{
		// java.version is resolved through getSystemProperty, so an override or a .NET setting for
		// that key wins over the JVM's own value.
		if (javaVersionCache == null)
		{
			javaVersionCache = getSystemProperty("java.version");
		}

		return javaVersionCache;
	}

	/**
	 * The major field holds the second dotted component of "1.x", so 1.0 is major 0 and 1.6 is
	 * major 6. JAVA_VERSION_117 is the only constant with a nonzero minor.
	 */
	public static final JavaVersion JAVA_VERSION_10 = new JavaVersion("1.0", 0);
	public static final JavaVersion JAVA_VERSION_11 = new JavaVersion("1.1", 1);
	public static final JavaVersion JAVA_VERSION_117 = new JavaVersion("1.1.7", 1, 7, 0);
	public static final JavaVersion JAVA_VERSION_12 = new JavaVersion("1.2", 2);
	public static final JavaVersion JAVA_VERSION_13 = new JavaVersion("1.3", 3);
	public static final JavaVersion JAVA_VERSION_14 = new JavaVersion("1.4", 4);
	public static final JavaVersion JAVA_VERSION_15 = new JavaVersion("1.5", 5);
	public static final JavaVersion JAVA_VERSION_16 = new JavaVersion("1.6", 6);

	/**
	 * The single shared "other" instance, returned by getJavaVersionType for strings that match
	 * none of the prefixes. Through compareTo it is equal only to an "other" version with the same
	 * name.
	 */
	public static final JavaVersion JAVA_VERSION_OTHER = new JavaVersion("other");

	public static JavaVersion getJavaVersionType()
	{
		if (javaVersionTypeCache == null)
		{
			// Matched by prefix in increasing order. For example, "1.4.2_05" yields
			// JAVA_VERSION_14, while "11.0.2" or "17" match no prefix and yield
			// JAVA_VERSION_OTHER.
			String javaVersion = getJavaVersion();

			if (javaVersion.startsWith("1.0") == true)
			{
				javaVersionTypeCache = JAVA_VERSION_10;
			}
			else if (javaVersion.startsWith("1.1") == true)
			{
				javaVersionTypeCache = JAVA_VERSION_11;
			}
			else if (javaVersion.startsWith("1.2") == true)
			{
				javaVersionTypeCache = JAVA_VERSION_12;
			}
			else if (javaVersion.startsWith("1.3") == true)
			{
				javaVersionTypeCache = JAVA_VERSION_13;
			}
			else if (javaVersion.startsWith("1.4") == true)
			{
				javaVersionTypeCache = JAVA_VERSION_14;
			}
			else if (javaVersion.startsWith("1.5") == true)
			{
				javaVersionTypeCache = JAVA_VERSION_15;
			}
			else if (javaVersion.startsWith("1.6") == true)
			{
				javaVersionTypeCache = JAVA_VERSION_16;
			}
			else
			{
				javaVersionTypeCache = JAVA_VERSION_OTHER;
			}
		}

		return javaVersionTypeCache;
	}

	/**
	 * These wrappers classify the running version first and then delegate. When the runtime is
	 * JAVA_VERSION_OTHER, the strict forms return false and the inclusive forms are true only
	 * against JAVA_VERSION_OTHER.
	 */
	public static boolean isJavaVersionLessThan(JavaVersion targetJavaVersion)
	{
		return getJavaVersionType().isLessThan(targetJavaVersion);
	}

	public static boolean isJavaVersionAtMost(JavaVersion targetJavaVersion)
	{
		return getJavaVersionType().isLessThanOrEqualTo(targetJavaVersion);
	}

	public static boolean isJavaVersionGreaterThan(JavaVersion targetJavaVersion)
	{
		return getJavaVersionType().isGreaterThan(targetJavaVersion);
	}

	public static boolean isJavaVersionAtLeast(JavaVersion targetJavaVersion)
	{
		return getJavaVersionType().isGreaterThanOrEqualTo(targetJavaVersion);
	}

	public static boolean isJavaVersionEqual(JavaVersion targetJavaVersion)
	{
		// Equality goes through compareTo, so an "other" runtime equals JAVA_VERSION_OTHER here
		// but never equals any numbered constant.
		return getJavaVersionType().equals(targetJavaVersion);
	}

	/**
	 * Indicates if the major Java version is equal to the target version. Patch and minor
	 * versions are ignored.
	 *
	 * @param targetJavaVersion The JavaVersion to be tested.
	 * @return Returns <code>true</code> if the major Java version is equal to the target
	 * version.
	 * @see #isJavaVersionEqual(NdSystemProperties.JavaVersion)
	 */
	public static boolean isJavaMajorVersionEqual(JavaVersion targetJavaVersion)
	{
		return getJavaVersionType().equalsMajorVersion(targetJavaVersion);
	}

	/**
	 * Some known Java vendors.
	 *
	 * @see #getJavaVendorType()
	 */
	public static final int JAVA_VENDOR_JAVASOFT = 0;
	public static final int JAVA_VENDOR_MS = 1;
	public static final int JAVA_VENDOR_IBM = 2;
	public static final int JAVA_VENDOR_OTHER = 999;
	// -1 is used as an invalid value in the code
	public static final int JAVA_VENDOR_UNKNOWN = -1;

	/**
	 * Starts at JAVA_VENDOR_UNKNOWN. A null java.vendor leaves it there, so the property is read
	 * again on the next call, while any non-null vendor is resolved once and kept.
	 */
	private static int javaVendorTypeCache = JAVA_VENDOR_UNKNOWN;

	/**
	 * Gets a constant representing the vendor of the Java implementation.
	 *
	 * @see #JAVA_VENDOR_JAVASOFT
	 * @see #JAVA_VENDOR_IBM
	 * @see #JAVA_VENDOR_MS
	 * @see #JAVA_VENDOR_OTHER
	 * @see #JAVA_VENDOR_UNKNOWN
	 */
	public static int getJavaVendorType() {
		if (javaVendorTypeCache == JAVA_VENDOR_UNKNOWN) {
			String vendor = getSystemProperty("java.vendor");
			if (vendor != null) {
				// The value is trimmed and upper-cased before matching, so case and surrounding
				// spaces do not affect the prefix tests. A vendor matching none of the three
				// prefixes becomes JAVA_VENDOR_OTHER and is cached like the others.
				vendor = vendor.trim().toUpperCase();

				if (vendor.startsWith("SUN")) {
					javaVendorTypeCache = JAVA_VENDOR_JAVASOFT;
				}
				else if (vendor.startsWith("MICROSOFT")) {
					javaVendorTypeCache = JAVA_VENDOR_MS;
				}
				else if (vendor.startsWith("IBM")) {
					javaVendorTypeCache = JAVA_VENDOR_IBM;
				}
				else {
					javaVendorTypeCache = JAVA_VENDOR_OTHER;
				}
			}
		}

		return javaVendorTypeCache;
	}

	public static boolean isOSWindows()
	{
		// The result of the first os.name read is kept for good, so a later override of os.name
		// through setSystemProperty does not change the answer.
		Boolean b = osWindowsCache;

		if (b == null)
		{
			String s = getSystemProperty("os.name");

			// The prefix match is case-sensitive: only names starting with exactly "Windows"
			// count.
			b = (s.startsWith("Windows") ? Boolean.TRUE : Boolean.FALSE );
			osWindowsCache = b;
		}

		return b;
	}

	/**
	 * Unlike isOSWindows, this reads os.name on every call and stores nothing.
	 */
	public static boolean isOSSunOS()
	{
		String s =
			getSystemProperty("os.name");

		return s.startsWith("SunOS");
	}

	/**
	 * Calling a setter pins the value. Later isDebugModeEnabled calls return it without reading
	 * nd.debug, even if the property changes afterwards.
	 */
	public static void setDebugModeEnabled(boolean value)
	{
		debugModeEnabled = value;
		debugModeSet = true;
	}

	public static boolean isDebugModeEnabled()
	{
		boolean result = false;

		if (debugModeSet == false)
		{
			// A RuntimeException from the lookup leaves the result false and the Set marker false,
			// so the next call tries the property again. Examples are the
			// NdWrappedRuntimeException from getDotNETSystemProperties or a SecurityException from
			// System.getProperty.
			try
			{
				result = getBooleanSystemProperty("nd.debug");
				// Storing through the setter caches the value. After the first successful read,
				// nd.debug is not consulted again.
				setDebugModeEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = debugModeEnabled;
		}

		return result;
	}

	public static void setDeprecatedModeEnabled(boolean value)
	{
		deprecatedModeEnabled = value;
		deprecatedModeSet = true;
	}

	/**
	 * Same read-once pattern as isDebugModeEnabled, keyed on nd.deprecated.
	 */
	public static boolean isDeprecatedModeEnabled()
	{
		boolean result = false;

		if (deprecatedModeSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.deprecated");
				setDeprecatedModeEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = deprecatedModeEnabled;
		}

		return result;
	}

	public static void setSupportLibDebugModeEnabled(boolean value)
	{
		supportLibDebugModeEnabled = value;
		supportLibDebugModeSet = true;
	}

	/**
	 * Keyed on nd.supportlibdebug. A missing property gives false and is cached as false, so
	 * setting the property after the first call has no effect.
	 */
	public static boolean isSupportLibDebugModeEnabled()
	{
		boolean result = false;

		if (supportLibDebugModeSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.supportlibdebug");
				setSupportLibDebugModeEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = supportLibDebugModeEnabled;
		}

		return result;
	}

	public static void setImperativeSrlModeDefaultEnabled(boolean value)
	{
		imperativeSrlModeDefaultEnabled = value;
		imperativeSrlModeDefaultSet = true;
	}

	/**
	 * Boolean.valueOf ignores case, so nd.imperativesrl=True gives true, while nd.imperativesrl=on
	 * gives false.
	 */
	public static boolean isImperativeSrlModeDefaultEnabled()
	{
		boolean result = false;

		if (imperativeSrlModeDefaultSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.imperativesrl");
				setImperativeSrlModeDefaultEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = imperativeSrlModeDefaultEnabled;
		}

		return result;
	}

	public static void setImperativeSrlCachingDisabled(boolean value)
	{
		imperativeSrlCachingDisabled = value;
		imperativeSrlCachingDisabledSet = true;
	}

	/**
	 * The sense is inverted: true means caching is off. It is read from nd.seqcacheless and
	 * defaults to false, meaning caching stays on.
	 */
	public static boolean isImperativeSrlCachingDisabled()
	{
		boolean result = false;

		if (imperativeSrlCachingDisabledSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.seqcacheless");
				setImperativeSrlCachingDisabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = imperativeSrlCachingDisabled;
		}

		return result;
	}

	public static void setImperativeNativeModeDefaultEnabled(boolean value)
	{
		imperativeNativeModeDefaultEnabled = value;
		imperativeNativeModeDefaultSet = true;
	}

	/**
	 * nd.imperativenative is resolved through the overrides first. Calling
	 * setSystemProperty("nd.imperativenative", "true") before the first call makes this return
	 * true. After the first call, only the setter can change the answer.
	 */
	public static boolean isImperativeNativeModeDefaultEnabled()
	{
		boolean result = false;

		if (imperativeNativeModeDefaultSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.imperativenative");
				setImperativeNativeModeDefaultEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = imperativeNativeModeDefaultEnabled;
		}

		return result;
	}

	public static void setOPSJModeDefaultEnabled(boolean value)
	{
		opsjModeDefaultEnabled = value;
		opsjModeDefaultSet = true;
	}

	/**
	 * Keyed on nd.opsj, with the same caching and failure handling as the flags above.
	 */
	public static boolean isOPSJModeDefaultEnabled()
	{
		boolean result = false;

		if (opsjModeDefaultSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.opsj");
				setOPSJModeDefaultEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = opsjModeDefaultEnabled;
		}

		return result;
	}

	public static void setImperativeNativeModeDumpSourceEnabled(boolean value)
	{
		imperativeNativeModeDumpSourceEnabled = value;
		imperativeNativeModeDumpSourceSet = true;
	}

	/**
	 * Keyed on nd.imperativenativeDumpSource. It is independent of the byte-code dump flag below,
	 * and each is read and cached separately.
	 */
	public static boolean isImperativeNativeModeDumpSourceEnabled()
	{
		boolean result = false;

		if (imperativeNativeModeDumpSourceSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.imperativenativeDumpSource");
				setImperativeNativeModeDumpSourceEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = imperativeNativeModeDumpSourceEnabled;
		}

		return result;
	}

	public static void setImperativeNativeModeDumpByteCodeEnabled(boolean value)
	{
		imperativeNativeModeDumpByteCodeEnabled = value;
		imperativeNativeModeDumpByteCodeSet = true;
	}

	/**
	 * Keyed on nd.imperativenativeDumpByteCode.
	 */
	public static boolean isImperativeNativeModeDumpByteCodeEnabled()
	{
		boolean result = false;

		if (imperativeNativeModeDumpByteCodeSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.imperativenativeDumpByteCode");
				setImperativeNativeModeDumpByteCodeEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = imperativeNativeModeDumpByteCodeEnabled;
		}

		return result;
	}

	public static void setMetaphorDumpSourceEnabled(boolean value)
	{
		metaphorDumpSourceEnabled = value;
		metaphorDumpSourceSet = true;
	}

	/**
	 * Keyed on nd.metaphorDumpSource.
	 */
	public static boolean isMetaphorDumpSourceEnabled()
	{
		boolean result = false;

		if (metaphorDumpSourceSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.metaphorDumpSource");
				setMetaphorDumpSourceEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = metaphorDumpSourceEnabled;
		}

		return result;
	}

	public static void setImperativeFlowModeDefaultEnabled(boolean value)
	{
		imperativeFlowModeDefaultEnabled = value;
		imperativeFlowModeDefaultSet = true;
	}

	/**
	 * Keyed on nd.imperativeflow.
	 */
	public static boolean isImperativeFlowModeDefaultEnabled()
	{
		boolean result = false;

		if (imperativeFlowModeDefaultSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.imperativeflow");
				setImperativeFlowModeDefaultEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = imperativeFlowModeDefaultEnabled;
		}

		return result;
	}

	/**
	 * The getter comes before its setter here, but it behaves like the other flags, keyed on
	 * nd.imperativedebugmode.
	 */
	public static boolean isImperativeDebugModeEnabled()
	{
		boolean result = false;

		if (imperativeDebugModeSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.imperativedebugmode");
				setImperativeDebugModeEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = imperativeDebugModeEnabled;
		}

		return result;
	}

	public static void setImperativeDebugModeEnabled(boolean value)
	{
		imperativeDebugModeEnabled = value;
		imperativeDebugModeSet = true;
	}

	public static void setValidatingDefaultSAXParserEnabled(boolean value)
	{
		validatingDefaultSAXParserEnabled = value;
		validatingDefaultSAXParserSet = true;
	}

	/**
	 * Keyed on nd.validatingSAXParser. Only the literal text "true", in any case, enables it.
	 */
	public static boolean isValidatingDefaultSAXParserEnabled()
	{
		boolean result = false;

		if (validatingDefaultSAXParserSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.validatingSAXParser");
				setValidatingDefaultSAXParserEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = validatingDefaultSAXParserEnabled;
		}

		return result;
	}

	/**
	 * Unlike most getters, this one has no try block. A RuntimeException from the lookup reaches
	 * the caller, and the flag stays unset.
	 */
	public static boolean isMetaphorVerifyCommandEnabled()
	{
		boolean result;

		result = false;

		if (metaphorVerifyCommandSet == false)
		{
			result = getBooleanSystemProperty("nd.showMetaphorVerifyCommand");
			setMetaphorVerifyCommandEnabled(result);
		}
		else
		{
			result = metaphorVerifyCommandEnabled;
		}

		return result;
	}

	public static void setMetaphorVerifyCommandEnabled(boolean value)
	{
		metaphorVerifyCommandEnabled = value;
		metaphorVerifyCommandSet = true;
	}

	/**
	 * Also without a try block, so failures propagate as in isMetaphorVerifyCommandEnabled. Keyed
	 * on nd.enableDecisionGraphs.
	 */
	public static boolean isDecisionGraphsEnabled()
	{
		boolean result;

		result = false;

		if (decisionGraphsSet == false)
		{
			result = getBooleanSystemProperty("nd.enableDecisionGraphs");
			setDecisionGraphsEnabled(result);
		}
		else
		{
			result = decisionGraphsEnabled;
		}

		return result;
	}

	public static void setDecisionGraphsEnabled(boolean value)
	{
		decisionGraphsEnabled = value;
		decisionGraphsSet = true;
	}

	/**
	 * Identity comparison is valid because getJavaVersionType returns only the shared constants.
	 * The result is true for any version string starting with "1.1" or "1.2", including the value
	 * supplied by the .NET static block.
	 */
	public static boolean isUsingSwing111()
	{
		JavaVersion javaVersionType = getJavaVersionType();

		return ((javaVersionType == JAVA_VERSION_11) || (javaVersionType == JAVA_VERSION_12));
	}

	/**
	 * Goes through the alias chain in getSystemProperty: ADVISOR_HOME, then advisor.home, then the
	 * install directory when .NET support is enabled. The result is null if none of them is found.
	 */
	public static String getAdvisorHome()
	{
		return getSystemProperty(NdSystemProperties.advisorHomeKey);
	}

	/**
	 *	@return true if value is found and equals "true" (ignoring case); otherwise returns false
	 */
	public static boolean getBooleanSystemProperty(String key)
	{
		boolean result;

		result = false;

		String value = getSystemProperty(key);

		if (value != null)
		{
			// Boolean.valueOf is true only for "true" in any case. Values such as "yes", "1" or
			// "true" with a trailing space give false. An absent key gives false, the same as an
			// explicit "false".
			result =  Boolean.valueOf(value).booleanValue();
		}

		return result;
	}

	/**
	 * Returns the system Properties object with the .NET configuration settings (when .NET
	 * support is enabled) and the overridden system properties added to it.
	 */
	public static Properties getSystemProperties()
	{
		// A copy of the system Properties object, so the .NET entries and overrides below are not
		// written into the JVM-wide properties.
		Properties result = (Properties) System.getProperties().clone();

		// Layers are applied in order. .NET settings replace matching system entries, then
		// overrides replace both, so an override always wins in the returned copy.
		if (NdDotNETLib.isDotNETSupportEnabled() == true)
		{
			Properties dotnetSystemProperties = getDotNETSystemProperties();

			Enumeration dotnetSystemPropertyNames = dotnetSystemProperties.propertyNames();

			while (dotnetSystemPropertyNames.hasMoreElements() == true)
			{
				String nextName = (String) dotnetSystemPropertyNames.nextElement();

				result.put(nextName, dotnetSystemProperties.getProperty(nextName));
			}
		}

		Enumeration overrideNames = systemPropertyOverrides.propertyNames();
		while (overrideNames.hasMoreElements())
		{
			String name = (String) overrideNames.nextElement();
			result.put(name, systemPropertyOverrides.getProperty(name));
		}

		return result;
	}

	// Looks up overridden properties, then the .NET configuration (if
	// enabled), then the Java system properties.
	private static String getPropertyWithSystemFallback(String key)
	{
		return lookupProperty(key, true);
	}

	// Looks up overridden properties, then the .NET configuration (if
	// enabled), without falling back to the Java system properties.
	private static String getPropertyWithoutSystemFallback(String key)
	{
		return lookupProperty(key, false);
	}

	/**
	 * Worked case: with nd.debug absent from the overrides and .NET support disabled, result stays
	 * null and System.getProperty supplies the value. With allowJavaSystemProperties false, the
	 * same key returns null. A value found in an earlier source hides the later ones.
	 */
	private static String lookupProperty(String key, boolean allowJavaSystemProperties)
	{
		String result = systemPropertyOverrides.getProperty(key);

		// getDotNETSystemProperty can throw NdWrappedRuntimeException. Callers such as the flag
		// getters catch it as a RuntimeException.
		if ((result == null) && (NdDotNETLib.isDotNETSupportEnabled() == true))
		{
			result = getDotNETSystemProperty(key);
		}

		if ((allowJavaSystemProperties == true) && (result == null))
		{
			result = System.getProperty(key);
		}

		return result;
	}

	/**
	 * Goes into the override table only. System properties are untouched; getSystemProperties
	 * copies the overrides into the Properties it returns. The table is a Properties, so a null key or value throws
	 * NullPointerException. Caches filled by the isX getters and other lookups are not refreshed.
	 */
	public static void setSystemProperty(String key, String value)
	{
		systemPropertyOverrides.put(key, value);
	}

	/**
	 * Get the value of a system property.
	 *
	 * The keys "advisor.home" and "advisor_home" are resolved through
	 * ADVISOR_HOME. If the Advisor home is not found, then it falls back
	 * to "advisor.home" and, with .NET support enabled, to the product's
	 * install directory.
	 */
	public static String getSystemProperty(String key)
	{
		String result;

		// A request for either lower-case alias never looks up that alias by its own spelling.
		// "advisor_home" is answered from ADVISOR_HOME, then advisor.home, then the install
		// directory.
		if ((NdSystemProperties.advisorHomePropertyKey.equals(key)) ||
			(NdSystemProperties.lowerAdvisorHomeKey.equals(key)))
		{
			result = getPropertyWithSystemFallback(NdSystemProperties.advisorHomeKey);

			if (result == null)
			{
				result = getPropertyWithSystemFallback(NdSystemProperties.advisorHomePropertyKey);

				if ((result == null) && (NdDotNETLib.isDotNETSupportEnabled() == true))
				{
					result = NdProductInfo.getInstallDirectory("NdAdvisorBuilder");
				}
			}
		}
		else
		{
			result = getPropertyWithSystemFallback(key);

			// A direct request for ADVISOR_HOME that finds nothing follows the same advisor.home
			// and install-directory chain as the aliases, so all three keys give the same answer.
			if ((result == null) &&
				(NdSystemProperties.advisorHomeKey.equals(key)))
			{
				result = getPropertyWithSystemFallback(NdSystemProperties.advisorHomePropertyKey);

				if ((result == null) && (NdDotNETLib.isDotNETSupportEnabled() == true))
				{
					result = NdProductInfo.getInstallDirectory("NdAdvisorBuilder");
				}
			}
		}

		return result;
	}

	public static Properties getDotNETSystemProperties()
	{
		try
		{
			// The checked NdDotNETSupportException is wrapped in an unchecked
			// NdWrappedRuntimeException. This is why the flag getters catch RuntimeException
			// rather than a checked type.
			return NdDotNETLib.getConfigurationSettingsSupport().getProperties();
		}
		catch (NdDotNETSupportException ex)
		{
			throw new NdWrappedRuntimeException(ex);
		}
	}

	public static String getDotNETSystemProperty(String key)
	{
		// Fetches the whole settings Properties object on each call and reads one key from it.
		return getDotNETSystemProperties().getProperty(key);
	}

	private static boolean isPropertyAccessAllowed(String propertyName)
	{
		boolean result;

		result = true;

		// Access is denied if the security manager rejects the check.
		SecurityManager securityManager = System.getSecurityManager();
		// With no security manager installed, every property counts as accessible.
		if (securityManager != null)
		{
			try
			{
				securityManager.checkPropertyAccess(propertyName);
			}
			catch (SecurityException ex)
			{
				result = false;
			}
		}

		return result;
	}

	public static String[] getSystemExternalResourceDirs()
	{
		String[] result = systemExternalResourceDirsCache;

		if (result == (String[]) null)
		{
			// Access is checked for nd.resourcepath alone. It decides whether the Java system
			// properties may serve as the last lookup source.
			boolean accessAllowed = isPropertyAccessAllowed("nd.resourcepath");

			// Without access and without .NET settings there are no directories.
			if ((accessAllowed == false) &&
				(NdDotNETLib.isDotNETSupportEnabled() == false))
			{
				// Returned but not cached, so each later call repeats the access check until
				// access or .NET support becomes available.
				result = new String[0];
			}
			else
			{
				// Without access to the Java system properties, only the
				// overridden and .NET settings are used.
				String resourcepath;
				if (accessAllowed)
				{
					resourcepath = getPropertyWithSystemFallback("nd.resourcepath");
				}
				else
				{
					resourcepath = getPropertyWithoutSystemFallback("nd.resourcepath");
				}

				if (resourcepath != null)
				{
					// Split on the platform path separator. StringTokenizer drops empty tokens, so
					// on Windows C:\res;;D:\more gives two entries. Backslashes are then turned
					// into forward slashes, giving C:/res and D:/more.
					StringTokenizer tokenizer =
						new StringTokenizer(resourcepath, File.pathSeparator);
					// countTokens is taken before any token is consumed, so the array size matches
					// exactly the tokens nextToken returns in the loop.
					systemExternalResourceDirsCache = new String[tokenizer.countTokens()];

					int tokenIndex = 0;

					while (tokenizer.hasMoreTokens() == true)
					{
						systemExternalResourceDirsCache[tokenIndex++] =
							tokenizer.nextToken().replace('\\', '/');
					}
				}
				else
				{
					// An absent path is cached as an empty array, so the property is not read
					// again once this branch has run.
					systemExternalResourceDirsCache = new String[0];
				}

				result = systemExternalResourceDirsCache;
			}
		}
		else
		{
			// Access may not be allowed anymore. If access is not allowed at this time,
			// check to see if the path is available through the .NET configuration.
			if (isPropertyAccessAllowed("nd.resourcepath") == false)
			{
				String resourcepath = null;

				if (NdDotNETLib.isDotNETSupportEnabled() == true)
				{
					resourcepath = getPropertyWithoutSystemFallback("nd.resourcepath");
				}

				// When the .NET setting exists, the cached array is returned unchanged rather than
				// rebuilt from that setting. Only a missing setting turns the answer into a fresh
				// empty array, which is not stored.
				if (resourcepath == null)
				{
					result = new String[0];
				}
			}
		}

		return result;
	}

	public static void setSetOperationSpecialValueCheckingDisabled(boolean value)
	{
		setOperationSpecialValueCheckingDisabled = value;
		setOperationSpecialValueCheckingDisabledSet = true;
	}

	/**
	 * The sense is inverted: true means checking is off, read from nd.setopnotspecial.
	 */
	public static boolean isSetOperationSpecialValueCheckingDisabled()
	{
		boolean result = false;

		if (setOperationSpecialValueCheckingDisabledSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.setopnotspecial");
				setSetOperationSpecialValueCheckingDisabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = setOperationSpecialValueCheckingDisabled;
		}

		return result;
	}

	public static void setSetOperationCompiledEnabled(boolean value)
	{
		setOperationCompiledEnabled = value;
		setOperationCompiledSet = true;
	}

	/**
	 * Keyed on nd.setopcompiled.
	 */
	public static boolean isSetOperationCompiledEnabled()
	{
		boolean result = false;

		if (setOperationCompiledSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.setopcompiled");
				setSetOperationCompiledEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = setOperationCompiledEnabled;
		}

		return result;
	}

	public static void setSetOperationPreDefinedEnabled(boolean value)
	{
		setOperationPreDefinedEnabled = value;
		setOperationPreDefinedSet = true;
	}

	/**
	 * Keyed on nd.setoppredefined.
	 */
	public static boolean isSetOperationPreDefinedEnabled()
	{
		boolean result = false;

		if (setOperationPreDefinedSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.setoppredefined");
				setSetOperationPreDefinedEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = setOperationPreDefinedEnabled;
		}

		return result;
	}

	public static void setFunctionProviderDisplaySignaturesEnabled(boolean value)
	{
		functionProviderDisplaySignaturesEnabled = value;
		functionProviderDisplaySignaturesSet = true;
	}

	/**
	 * Keyed on nd.setfunctionproviderdisplaysignatures.
	 */
	public static boolean isFunctionProviderDisplaySignaturesEnabled()
	{
		boolean result = false;

		if (functionProviderDisplaySignaturesSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.setfunctionproviderdisplaysignatures");
				setFunctionProviderDisplaySignaturesEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = functionProviderDisplaySignaturesEnabled;
		}

		return result;
	}

	public static void setHorizontalScrollbarInEditorsEnabled(boolean value)
	{
		horizontalScrollbarInEditorsEnabled = value;
		horizontalScrollbarInEditorsSet = true;
	}

	/**
	 * Keyed on nd.hsbInEditors.
	 */
	public static boolean isHorizontalScrollbarInEditorsEnabled()
	{
		boolean result = false;

		if (horizontalScrollbarInEditorsSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.hsbInEditors");
				setHorizontalScrollbarInEditorsEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = horizontalScrollbarInEditorsEnabled;
		}

		return result;
	}

	public static void setGeneratedContentValidationDisabled(boolean value)
	{
		generatedContentValidationDisabled = value;
		generatedContentValidationDisabledSet = true;
	}

	/**
	 * The sense is inverted: true disables validation. Keyed on
	 * nd.setgeneratedcontentvalidationdisabled.
	 */
	public static boolean isGeneratedContentValidationDisabled()
	{
		boolean result = false;

		if (generatedContentValidationDisabledSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.setgeneratedcontentvalidationdisabled");
				setGeneratedContentValidationDisabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = generatedContentValidationDisabled;
		}

		return result;
	}

	public static void setReferentialIntegrityDisabled(boolean value)
	{
		referentialIntegrityDisabled = value;
		referentialIntegrityDisabledSet = true;
	}

	/**
	 * The sense is inverted: true disables the integrity checks. Keyed on
	 * nd.referentialintegritydisabled.
	 */
	public static boolean isReferentialIntegrityDisabled()
	{
		boolean result = false;

		if (referentialIntegrityDisabledSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.referentialintegritydisabled");
				setReferentialIntegrityDisabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = referentialIntegrityDisabled;
		}

		return result;
	}

	/**
	 * The getter for this flag, isThreadedResolverEnabled, appears further down and follows the
	 * usual read-once pattern.
	 */
	public static void setThreadedResolverEnabled(boolean value)
	{
		threadedResolverEnabled = value;
		threadedResolverSet = true;
	}

	public static void setGenerateObfuscatedCodeEnabled(boolean value)
	{
		generateObfuscatedCodeEnabled = value;
		generateObfuscatedCodeSet = true;
	}

	public static boolean isGenerateObfuscatedCode()
	{
		boolean result = false;

		if (generateObfuscatedCodeSet == false)
		{
			try
			{
				// Not cached; the property is read on every call.
				result = getBooleanSystemProperty("nd.generateObf");
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			// Once the setter has run, the stored value is returned here and the property is
			// ignored.
			result = generateObfuscatedCodeEnabled;
		}

		return result;
	}

	public static void setGenerateAS400CodeEnabled(boolean value)
	{
		generateAS400CodeEnabled = value;
		generateAS400CodeSet = true;
	}

	public static boolean isGenerateAS400Code()
	{
		boolean result = false;

		if (generateAS400CodeSet == false)
		{
			try
			{
				// As in the getter above, the value read here is not stored. The Set marker stays
				// false, and each call reads nd.generateAS400 again until
				// setGenerateAS400CodeEnabled is called.
				result = getBooleanSystemProperty("nd.generateAS400");
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = generateAS400CodeEnabled;
		}

		return result;
	}

	public static void setGenerateNoDefaultInitialization(boolean value)
	{
		generateNoDefaultInitializationEnabled = value;
		generateNoDefaultInitializationSet = true;
	}

	/**
	 * Keyed on nd.generateNoDefaultInitialization and cached after the first successful read.
	 */
	public static boolean isGenerateNoDefaultInitialization()
	{
		boolean result = false;

		if (generateNoDefaultInitializationSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.generateNoDefaultInitialization");
				setGenerateNoDefaultInitialization(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = generateNoDefaultInitializationEnabled;
		}

		return result;
	}

	public static void setGenerateSuppressSubprogramCopy(boolean value)
	{
		generateSuppressSubprogramCopyEnabled = value;
		generateSuppressSubprogramCopySet = true;
	}

	/**
	 * Keyed on nd.generateSuppressSubprogramCopy.
	 */
	public static boolean isGenerateSuppressSubprogramCopy()
	{
		boolean result = false;

		if (generateSuppressSubprogramCopySet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.generateSuppressSubprogramCopy");
				setGenerateSuppressSubprogramCopy(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = generateSuppressSubprogramCopyEnabled;
		}

		return result;
	}

	public static void setCobolTargetDebugCommentEnabled(boolean value)
	{
		cobolTargetDebugCommentEnabled = value;
		cobolTargetDebugCommentSet = true;
	}

	/**
	 * Keyed on nd.cobolTargetDebugComment.
	 */
	public static boolean isCobolTargetDebugCommentEnabled()
	{
		boolean result = false;

		if (cobolTargetDebugCommentSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.cobolTargetDebugComment");
				setCobolTargetDebugCommentEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = cobolTargetDebugCommentEnabled;
		}

		return result;
	}

	public static void setCobolCommonCodeDirectory(String value)
	{
		cobolCommonCodeDirectory = value;
	}

	public static String getCobolCommonCodeDirectory()
	{
		String result = null;

		if (cobolCommonCodeDirectory == null)
		{
			try
			{
				// The property wins. Without it, the path is built from the Advisor home with
				// backslash separators, so a home of C:\Advisor gives
				// C:\Advisor\bin\CommonCobolFiles.
				result = getSystemProperty("nd.cobolCommonCode");

				if (result == null)
				{
					result =
						new StringBuffer()
							.append(getAdvisorHome())
							.append("\\bin")
							.append("\\CommonCobolFiles").toString();
				}

				// Stored through the setter, so later calls return it directly. A RuntimeException
				// before this point leaves the field null, and the method then returns null.
				setCobolCommonCodeDirectory(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}

		// Returns the field rather than the local, so a value set earlier through the setter is
		// what the caller receives.
		result = cobolCommonCodeDirectory;

		return result;
	}

	public static void setHncCommonCodeDirectory(String value)
	{
		hncCommonCodeDirectory = value;
	}

	/**
	 * Same resolution as getCobolCommonCodeDirectory, using nd.hncCommonCode and the
	 * CommonHncFiles folder under the Advisor home.
	 */
	public static String getHncCommonCodeDirectory()
	{
		String result = null;

		if (hncCommonCodeDirectory == null)
		{
			try
			{
				result = getSystemProperty("nd.hncCommonCode");

				if (result == null)
				{
					result =
						new StringBuffer()
							.append(getAdvisorHome())
							.append("\\bin")
							.append("\\CommonHncFiles").toString();
				}

				setHncCommonCodeDirectory(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}

		result = hncCommonCodeDirectory;

		return result;
	}

	public static void setSetOperationDebugModeEnabled(boolean value)
	{
		setOperationDebugModeEnabled = value;
		setOperationDebugModeSet = true;
	}

	/**
	 * Keyed on nd.setopdebug.
	 */
	public static boolean isSetOperationDebugModeEnabled()
	{
		boolean result = false;

		if (setOperationDebugModeSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.setopdebug");
				setSetOperationDebugModeEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = setOperationDebugModeEnabled;
		}

		return result;
	}

	/**
	 * Keyed on nd.threadedresolverenabled. Its setter sits earlier in the class.
	 */
	public static boolean isThreadedResolverEnabled()
	{
		boolean result = false;

		if (threadedResolverSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.threadedresolverenabled");
				setThreadedResolverEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = threadedResolverEnabled;
		}

		return result;
	}

	public static void setExecuteTransformedScriptEnabled(boolean value)
	{
		executeTransformedScriptEnabled = value;
		executeTransformedScriptSet = true;
	}

	/**
	 * Keyed on nd.executeTransformedScriptEnabled.
	 */
	public static boolean isExecuteTransformedScriptEnabled()
	{
		boolean result = false;

		if (executeTransformedScriptSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.executeTransformedScriptEnabled");
				setExecuteTransformedScriptEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = executeTransformedScriptEnabled;
		}

		return result;
	}

	public static void setTransformerDebugModeEnabled(boolean value)
	{
		transformerDebugModeEnabled = value;
		transformerDebugModeSet = true;
	}

	/**
	 * Keyed on nd.transformerDebugModeEnabled.
	 */
	public static boolean isTransformerDebugModeEnabled()
	{
		boolean result = false;

		if (transformerDebugModeSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.transformerDebugModeEnabled");
				setTransformerDebugModeEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = transformerDebugModeEnabled;
		}

		return result;
	}

	public static void setOPSJPriorityEnabled(boolean value)
	{
		opsjPriorityEnabled = value;
		opsjPrioritySet = true;
	}

	/**
	 * Keyed on nd.opsjpriority.
	 */
	public static boolean isOPSJPriorityEnabled()
	{
		boolean result = false;

		if (opsjPrioritySet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.opsjpriority");
				setOPSJPriorityEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = opsjPriorityEnabled;
		}

		return result;
	}

	public static void set5xClassPropertiesEnabled(boolean value)
	{
		classPropertiesEnabled5x = value;
		classPropertiesEnabled5xSet = true;
	}

	public static boolean is5xClassPropertiesEnabled()
	{
		boolean result = true;

		if (classPropertiesEnabled5xSet == false)
		{
			try
			{
				// Read as a string rather than through getBooleanSystemProperty, so an absent key
				// keeps the default true. "false", or any text other than "true" in some case,
				// gives false.
				String str = getSystemProperty("nd.5xclassproperties");
				if (str != null)
					result = Boolean.valueOf(str).booleanValue();
				set5xClassPropertiesEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = classPropertiesEnabled5x;
		}

		return result;
	}

	public static void setOPSJDebugExprEnabled(boolean value)
	{
		opsjDebugExprEnabled = value;
		opsjDebugExprSet = true;
	}

	/**
	 * Keyed on nd.opsjdebugexpr.
	 */
	public static boolean isOPSJDebugExprEnabled()
	{
		boolean result = false;

		if (opsjDebugExprSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.opsjdebugexpr");
				setOPSJDebugExprEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = opsjDebugExprEnabled;
		}

		return result;
	}

	public static int getDefaultAutoUpdateLevel(int default_)
	{
		int result = default_;

		if (defaultAutoUpdateLevelSet == false)
		{
			try
			{
				// Worked case: nd.autoUpdateLevel=3 gives 3 and caches it, so a later call with
				// default_ 7 still returns 3. A non-numeric value throws NumberFormatException,
				// which is caught below: default_ is returned and nothing is cached. An absent
				// property caches default_ itself.
				String str = getSystemProperty("nd.autoUpdateLevel");
				if (str != null)
				{
					result = Integer.parseInt(str);
				}
				setDefaultAutoUpdateLevel(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = defaultAutoUpdateLevel;
		}

		return result;
	}

	public static void setDefaultAutoUpdateLevel(int value)
	{
		defaultAutoUpdateLevel = value;
		defaultAutoUpdateLevelSet = true;
	}

	public static void setLocalizedTemplateViewEnabled(boolean value)
	{
		localizedTemplateViewEnabled = value;
		localizedTemplateViewSet = true;
	}

	/**
	 * Keyed on nd.enableLocalizedTemplateView.
	 */
	public static boolean isLocalizedTemplateViewEnabled()
	{
		boolean result = false;

		if (localizedTemplateViewSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.enableLocalizedTemplateView");
				setLocalizedTemplateViewEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = localizedTemplateViewEnabled;
		}
		return result;
	}

	public static void setLogicQueriesEnabled(boolean value)
	{
		logicQueriesEnabled = value;
		logicQueriesSet = true;
	}

	/**
	 * Keyed on nd.logicqueries.
	 */
	public static boolean isLogicQueriesEnabled()
	{
		boolean result = false;

		if (logicQueriesSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.logicqueries");
				setLogicQueriesEnabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = logicQueriesEnabled;
		}

		return result;
	}

	public static void setProviderEntityExtractionDisabled(boolean value)
	{
		providerEntityExtractionDisabled = value;
		providerEntityExtractionDisabledSet = true;
	}

	/**
	 * The sense is inverted: true disables extraction. Keyed on
	 * nd.disableproviderentityextraction.
	 */
	public static boolean isProviderEntityExtractionDisabled()
	{
		boolean result = false;

		if (providerEntityExtractionDisabledSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.disableproviderentityextraction");
				setProviderEntityExtractionDisabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = providerEntityExtractionDisabled;
		}

		return result;
	}

	public static void setProviderFastEntityInfoExtractionDisabled(boolean value)
	{
		providerFastEntityInfoExtractionDisabled = value;
		providerFastEntityInfoExtractionDisabledSet = true;
	}

	/**
	 * The sense is inverted, like the flag above. Keyed on
	 * nd.disableproviderfastentityinfoextraction, and read and cached separately from it.
	 */
	public static boolean isProviderFastEntityInfoExtractionDisabled()
	{
		boolean result = false;

		if (providerFastEntityInfoExtractionDisabledSet == false)
		{
			try
			{
				result = getBooleanSystemProperty("nd.disableproviderfastentityinfoextraction");
				setProviderFastEntityInfoExtractionDisabled(result);
			}
			catch (RuntimeException ex)
			{
				// Do nothing
			}
		}
		else
		{
			result = providerFastEntityInfoExtractionDisabled;
		}

		return result;
	}

	public final static int DEFAULT_INTERNAL_PORT_NUMBER_START = 5050;
	public final static String DEFAULT_HOST_NAME = "localhost";
	public final static int DEFAULT_PORT_NUMBER = 8080;

}
