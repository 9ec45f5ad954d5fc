package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.quarilix.objects.java2.Java2Support;
import com.quarilix.objects.java5.Java5Support;
import com.quarilix.objects.java6.Java6Support;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedAction;
import com.quarilix.security.NdSecurityException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Utility class for accessing the system properties.
 * <p>
 * Other methods of this class provide some testing for operating systems and
 * Java version.
 * </p>
 */
public class NdSystemProperties {
	private static String javaVersionString;
	private static JavaVersion javaVersionType = null;

	private static boolean smartFormsEnabled;
	private static boolean smartFormsEnabledSet;

	private static boolean embeddedTomcatNamingEnabled;
	private static boolean embeddedTomcatNamingEnabledSet;

	private static boolean compileStatsEnabled;
	private static boolean compileStatsEnabledSet;

	private static boolean debugModeEnabled;
	private static boolean debugModeEnabledSet;

	private static boolean deprecatedModeEnabled;
	private static boolean deprecatedModeEnabledSet;

	private static boolean supportLibDebugModeEnabled;
	private static boolean supportLibDebugModeEnabledSet;

	private static boolean imperativeSrlModeDefaultEnabled;
	private static boolean imperativeSrlModeDefaultEnabledSet;

	private static boolean imperativeNativeModeDefaultEnabled;
	private static boolean imperativeNativeModeDefaultEnabledSet;

	private static boolean imperativeNativeClassModeDefaultEnabled;
	private static boolean imperativeNativeClassModeDefaultEnabledSet;

	private static boolean opsjModeDefaultEnabled;
	private static boolean opsjModeDefaultEnabledSet;

	private static boolean imperativeNativeModeDumpSourceUseIDsEnabled;
	private static boolean imperativeNativeModeDumpSourceUseIDsEnabledSet;

	private static boolean imperativeNativeModeDumpSourceEnabled;
	private static boolean imperativeNativeModeDumpSourceEnabledSet;

	private static boolean imperativeNativeModeDumpByteCodeEnabled;
	private static boolean imperativeNativeModeDumpByteCodeEnabledSet;

	private static boolean metaphorDumpSourceEnabled;
	private static boolean metaphorDumpSourceEnabledSet;
	
	private static Boolean associationProviderConversionDelegated = null;

	private static Boolean identifiedConstantsDumpEnabled = null;
	private static Boolean optimizeSRLConstantsEnabled = null;

	public static int METAPHOR_OPTIMIZATION_OVERRIDE_NONE = 0;
	public static int METAPHOR_OPTIMIZATION_OVERRIDE_ON = 1;
	public static int METAPHOR_OPTIMIZATION_OVERRIDE_OFF = 2;
	
	private static int metaphorOptimizationOverride = NdSystemProperties.METAPHOR_OPTIMIZATION_OVERRIDE_NONE;
	private static boolean metaphorOptimizationOverrideSet;

	private static boolean imperativeFlowModeDefaultEnabled;
	private static boolean imperativeFlowModeDefaultEnabledSet;

	private static boolean imperativeDebugModeEnabledSet;
	private static boolean imperativeDebugModeEnabled;

	private static boolean imperativeSrlCachingDisabled;
	private static boolean imperativeSrlCachingDisabledSet;

	private static boolean setOperationSpecialValueCheckingDisabled;
	private static boolean setOperationSpecialValueCheckingDisabledSet;

	private static boolean setOperationCompiledEnabled;
	private static boolean setOperationCompiledEnabledSet;

	private static boolean setOperationPreDefinedEnabled;
	private static boolean setOperationPreDefinedEnabledSet;

	private static boolean functionProviderDisplaySignaturesEnabled;
	private static boolean functionProviderDisplaySignaturesEnabledSet;

	private static boolean validatingDefaultSAXParserEnabled;
	private static boolean validatingDefaultSAXParserEnabledSet;

	private static boolean horizontalScrollbarInEditorsEnabled;
	private static boolean horizontalScrollbarInEditorsEnabledSet;

	private static boolean generatedContentValidationDisabled;
	private static boolean generatedContentValidationDisabledSet;

	private static boolean referentialIntegrityDisabled;
	private static boolean referentialIntegrityDisabledSet;

	private static boolean threadedResolverEnabled;
	private static boolean threadedResolverEnabledSet;

	private static boolean generateObfuscatedCodeEnabled;
	private static boolean generateObfuscatedCodeEnabledSet;

	private static boolean generateAS400CodeEnabled;
	private static boolean generateAS400CodeEnabledSet;

	private static boolean generateNoDefaultInitialization;
	private static boolean generateNoDefaultInitializationSet;

	private static boolean generateSuppressSubprogramCopy;
	private static boolean generateSuppressSubprogramCopySet;

	private static boolean cobolTargetDebugCommentEnabled;
	private static boolean cobolTargetDebugCommentEnabledSet;

	private static String cobolCommonCodeDirectory;
	private static boolean cobolCommonCodeDirectorySet;

	private static String hncCommonCodeDirectory;
	private static boolean hncCommonCodeDirectorySet;

	private static String cCommonCodeDirectory;
	private static boolean cCommonCodeDirectorySet;

	private static boolean executeTransformedScriptEnabled;
	private static boolean executeTransformedScriptEnabledSet;

	private static String[] systemExternalResourceDirs;

	private static Properties overriddenSystemProperties = new Properties();
	private static boolean setOperationDebugModeEnabled;
	private static boolean setOperationDebugModeEnabledSet;

	private static boolean transformerDebugModeEnabled;
	private static boolean transformerDebugModeEnabledSet;

	private static boolean opsjPriorityEnabled;
	private static boolean opsjPriorityEnabledSet;

	private static boolean classProperties5xEnabled = true;
	private static boolean classProperties5xEnabledSet;

	private static boolean opsjDebugExprEnabled;
	private static boolean opsjDebugExprEnabledSet;

	private static int defaultAutoUpdateLevel;
	private static boolean defaultAutoUpdateLevelSet;

	private static boolean localizationCommandsEnabled;
	private static boolean localizationCommandsEnabledSet;

	private static boolean hideLocalizedOperatorsInSyntaxCompletions;
	private static boolean hideLocalizedOperatorsInSyntaxCompletionsSet;

	private static boolean retainNonAsciiCharsInZipEntryName;
	private static boolean retainNonAsciiCharsInZipEntryNameSet;

	private static Boolean osWindowsCached;

	private static boolean logicQueriesEnabled;
	private static boolean logicQueriesEnabledSet;

	private static boolean providerEntityExtractionDisabled;
	private static boolean providerEntityExtractionDisabledSet;

	private static boolean providerFastEntityInfoExtractionDisabled;
	private static boolean providerFastEntityInfoExtractionDisabledSet;

	private static boolean metaphorVerifyCommandEnabledSet;

	private static boolean metaphorVerifyCommandEnabled;

	private static boolean decisionGraphsEnabled;
	private static boolean decisionGraphsEnabledSet;

	private static boolean initializeSvnRepositoryServerUrl;
	private static boolean srlTemplateManagerEnabled;
	private static boolean srlTemplateManagerEnabledSet;

	private static boolean dynamicMetaphorInDecisionTableEnabled;
	private static boolean dynamicMetaphorInDecisionTableEnabledSet;

	private static boolean dynamicMetaphorInScoreCardEnabled;
	private static boolean dynamicMetaphorInScoreCardEnabledSet;

	private static boolean includeAppletJars;
	private static boolean includeAppletJarsSet;

	private static boolean cCodeGenEnabled;
	private static boolean cCodeGenEnabledSet;

	private static boolean mongoDBSupportEnabled;
	private static boolean mongoDBSupportEnabledSet;

	private static boolean checkProviderReturnValuesEnabled;
	private static boolean checkProviderReturnValuesEnabledSet;

	private static boolean debugProgressMonitorsEnabled;
	private static boolean debugProgressMonitorsEnabledSet;

	private static int debugProgressMonitorsWorkSleepMs = 50;
	private static boolean debugProgressMonitorsWorkSleepMsSet;

	private static boolean printXMLParserClassEnabled;
	private static boolean printXMLParserClassEnabledSet;

	private static String lineSeparatorCached;

	private static int debugExtendBVSConcurrencyWindowMs;
	private static boolean debugExtendBVSConcurrencyWindowMsSet;

	private static boolean headlessModeEnabled;
	private static boolean headlessModeEnabledSet;
	private static boolean useContemporaryLoadingForSystemTemplates;
	private static boolean useContemporaryLoadingForSystemTemplatesSet;

	private static boolean treatXmlEmptyValueAsUnknown;
	private static boolean treatXmlEmptyValueAsUnknownSet;

	private static final String WINDOWS_LINE_SEPARATOR = "\r\n";
	private static final String UNIX_LINE_SEPARATOR = "\n";

	private static final String CREATE_OPERATION = "create";
	private static final String READ_OPERATION = "read";
	private static final String UPDATE_OPERATION = "update";
	private static final String DELETE_OPERATION = "delete";

	private static boolean repositoryLoggingConfigured;
	private static boolean repositoryTracebackLoggingConfigured;

	private static boolean repositoryCreateLoggingEnabled;
	private static boolean repositoryReadLoggingEnabled;
	private static boolean repositoryUpdateLoggingEnabled;
	private static boolean repositoryDeleteLoggingEnabled;

	private static boolean repositoryCreateTracebackLoggingEnabled;
	private static boolean repositoryReadTracebackLoggingEnabled;
	private static boolean repositoryUpdateTracebackLoggingEnabled;
	private static boolean repositoryDeleteTracebackLoggingEnabled;

	private static boolean onlyExpandInfixInInnerMostLoopSet;
	private static Boolean onlyExpandInfixInInnerMostLoopEnabled;

	private static boolean licenseCheckWarningDisabled;
	private static boolean licenseCheckWarningDisabledSet;

	private static int licenseCheckWarningDuration;
	private static boolean licenseCheckWarningDurationSet;

	private static final String LICENSE_CHECK_WARNING_DISABLED_PROPERTY = "nd.disableLicenseCheckWarning";

	private static final String LICENSE_CHECK_WARNING_DURATION_PROPERTY = "nd.licenseCheckWarningDuration";

	private static boolean dumpJavaCodePathSet;

	private static String dumpJavaCodePath;

	private static final String DUMP_JAVA_CODE_PATH_PROPERTY = "nd.setDumpJavaCodePath";

	private static Boolean compiledDAGOptimizationEnabled;
	private static final String COMPILED_DAG_OPTIMIZATION_PROPERTY = "nd.compiledDagOptimization";

	private static Boolean optimizedTableRuleOrderingEnabled;
	private static final String OPTIMIZED_TABLE_RULE_ORDERING_PROPERTY = "nd.optimizedTableRuleOrdering";

	private static Boolean decTableValidationEnabled;
	private static final String VALIDATE_TABLES_PROPERTY = "nd.validateTables";

	private static Boolean cellGroupInfosPropertyCachingEnabled;
	private static final String CACHE_CELL_GROUP_INFOS_PROPERTY = "nd.cacheCellGroupInfos";

	private static Boolean decTableImportOptimizationEnabled;
	private static final String IMPORT_DEC_TABLE_OPTIMIZED_PROPERTY = "nd.importDecTableOptimized";

	private static boolean mongoDBInfoLoggingDisabled = true;
	private static boolean mongoDBInfoLoggingDisabledSet;

	private static boolean srcPosInEvalExDetailRequiredSet;
	private static boolean srcPosInEvalExDetailRequired;

	private static Boolean imperativeSrlIgnorePatternCachingEvalExEnabled;

	private static Boolean inhibitNeededForAssignUnknownEnabled;

	private static final String OSGI_BUNDLE_LIMIT_WARNING_DISABLED_PROPERTY = "nd.disableOSGIBundleLimitWarning";

	public static final String ADVISOR_HOME_PROPERTY_NAME = "ADVISOR_HOME";
	public static final String ENABLE_BKM_HOST = "ENABLE_BKM_HOST";
	public static final String FIND_LIST_ORDER_CHANGE_PROPERTY_NAME = "nd.findListItemOrderChange";
	public static final String XML_ENUM_DE7899_FIX_DISABLED = "nd.xmlEnumDE7899FixDisabled";
	public static final String ADVISOR_RUNNING_IN_ECLIPSE_PROPERTY_NAME = "ADVISOR_RUNNING_IN_ECLIPSE";
	public static final String JAXB_CONTEXT_FACTORY = "javax.xml.bind.context.factory";
	public static final String JAXB_CONTEXT_FACTORY_DEFAULT_VALUE = "com.sun.xml.bind.v2.ContextFactory";

	private static final String ADVISOR_HOME_LOWER_PROPERTY = "advisor_home";
	private static final String ADVISOR_DOT_HOME_PROPERTY = "advisor.home";
	private static final String ADVISOR_DOT_HOME_UPPER_PROPERTY = "ADVISOR.HOME";

	public static final String MAX_SVN_HISTORY_ENTRY_PROPERTY_NAME = "MAX_SVN_HISTORY_ENTRY";
	public static final String MAX_UPLOAD_FILE_SIZE = "MAX_UPLOAD_FILE_SIZE";
	public static final String LOG_LEVEL = "nd.logLevel";
	public static final String SUPPRESS_UNSUPPORTED_ECLIPSE_OR_JAVA = "nd.suppressUnsupportedJavaOrEclipseWarning";
	public static final String LOG_FILE_LOCATION = "nd.logFileLocation";
	public static final String ENABLE_DMP_SYSTEM_PROPERTY = "nd.enableDMPEnvironment";
	public static final String SUPPORT_CLASSIC_TREE_IN_RMA = "nd.showClassicTreeInRMA";
	public static final String SUPPORT_WITHPOST_FOR_RULEFLOW = "nd.showWithPostForRuleflow";
	public static final String SUPPORT_CLASSIC_RULEFLOWS = "nd.showClassicRuleflow";

	private static final String ADVISOR_COMMON_HOME_PROPERTY = "ADVISOR_COMMON_HOME";
	private static final String ADVISOR_ENGINE_HOME_PROPERTY = "ADVISOR_ENGINE_HOME";
	private static final String ADVISOR_INNOVATOR_HOME_PROPERTY = "ADVISOR_INNOVATOR_HOME";
	private static final String ADVISOR_SERVER_HOME_PROPERTY = "ADVISOR_SERVER_HOME";
	private static final String ADVISOR_RMA_HOME_PROPERTY = "ADVISOR_RMA_HOME";
	private static final String ADVISOR_BUILDER_HOME_PROPERTY = "ADVISOR_BUILDER_HOME";
	private static final String ADVISOR_SIMULATOR_HOME_PROPERTY = "ADVISOR_SIMULATOR_HOME";
	private static final String ADVISOR_SMARTFORM_HOME_PROPERTY = "ADVISOR_SMARTFORM_HOME";
	private static final String ADVISOR_SMARTFORMS_HOME_PROPERTY = "ADVISOR_SMARTFORMS_HOME";
	private static final String ADVISOR_EXAMPLES_HOME_PROPERTY = "ADVISOR_EXAMPLES_HOME";
	private static final String ADVISOR_TUTORIALS_HOME_PROPERTY = "ADVISOR_TUTORIALS_HOME";
	private static final String ADVISOR_DAAS_HOME_PROPERTY = "ADVISOR_DAAS_HOME";
	private static final String USER_DIR_PROPERTY = "user.dir";

	private static final String PROPERTY_NAME_BLACKLIST_PROPERTY = "nd.propertyNameBlacklist";
	private static final String OS_NAME_PROPERTY = "os.name";

	// Property names that can never be blacklisted, as they are needed by the lookup itself
	private static final String[] blacklistProtectedPropertyNames = { PROPERTY_NAME_BLACKLIST_PROPERTY,
			OS_NAME_PROPERTY };
	private static final Map<String, Boolean> propertyNameCheckCache = new HashMap<>();

	public static final int DEFAULT_INTERNAL_PORT_NUMBER_START = 5050;
	public static final String DEFAULT_HOST_NAME = "localhost";
	public static final int DEFAULT_PORT_NUMBER = 8080;

	public static final JavaVersion JAVA_VERSION_10 = new JavaVersion("1.0", 0);
	public static final JavaVersion JAVA_VERSION_11 = new JavaVersion("1.1", 1);
	public static final JavaVersion JAVA_VERSION_117 = new JavaVersion("1.1.7", 1, 7, 0);
	public static final JavaVersion JAVA_VERSION_12 = new JavaVersion("1.2", 2);
	public static final JavaVersion JAVA_VERSION_13 = new JavaVersion("1.3", 3);
	public static final JavaVersion JAVA_VERSION_14 = new JavaVersion("1.4", 4);
	public static final JavaVersion JAVA_VERSION_15 = new JavaVersion("1.5", 5);
	public static final JavaVersion JAVA_VERSION_16 = new JavaVersion("1.6", 6);
	public static final JavaVersion JAVA_VERSION_17 = new JavaVersion("1.7", 7);
	public static final JavaVersion JAVA_VERSION_18 = new JavaVersion("1.8", 8);
	public static final JavaVersion JAVA_VERSION_JDK9 = new JavaVersion("9.0", 9);
	public static final JavaVersion JAVA_VERSION_JDK11 = new JavaVersion("11.0", 11);
	/**
	 * Static fields are initialized in textual order. JAVA_VERSION_CURRENT is therefore parsed
	 * from the raw "java.version" before the static block below supplies .NET defaults, and
	 * without going through the override and blacklist lookup.
	 */
	public static final JavaVersion JAVA_VERSION_CURRENT = parseCurrentJavaVersion();

	public static final int JAVA_VENDOR_JAVASOFT = 0;
	public static final int JAVA_VENDOR_MS = 1;
	public static final int JAVA_VENDOR_IBM = 2;
	public static final int JAVA_VENDOR_OTHER = 999;
	public static final int JAVA_VENDOR_UNKNOWN = -1;

	public static final String BEG_MARKER = "%";
	public static final String END_MARKER = "%";

	public static final String _FALSE = Boolean.FALSE.toString();

	private static int javaVendorTypeCache;

	static {
		// Supply default values for Java system properties missing in the .NET environment
		if (NdDotNETLib.isDotNETSupportEnabledForceInitialization()
				&& NdDotNETLib.getEnvironmentSupport().requiresJavaSystemPropertyDefaults()) {
			Properties properties = System.getProperties();
			boolean changed = false;
			if (System.getProperty("java.version") == null) { //$NON-NLS-1$
				properties.put("java.version", "1.1.4"); //$NON-NLS-1$ //$NON-NLS-2$
				changed = true;
			}
			if (System.getProperty("java.home") == null) { //$NON-NLS-1$
				String windir = System.getProperty("com.ms.windir"); //$NON-NLS-1$
				if (windir != null) {
					properties.put("java.home", windir); //$NON-NLS-1$
					changed = true;
				}
			}
			if (System.getProperty("java.class.version") == null) { //$NON-NLS-1$
				properties.put("java.class.version", "45.3"); //$NON-NLS-1$ //$NON-NLS-2$
				changed = true;
			}
			if (System.getProperty("java.vendor") == null) { //$NON-NLS-1$
				properties.put("java.vendor", "Microsoft Corp."); //$NON-NLS-1$ //$NON-NLS-2$
				changed = true;
			}
			if (System.getProperty("java.class.path") == null) { //$NON-NLS-1$
				properties.put("java.class.path", ""); //$NON-NLS-1$ //$NON-NLS-2$
				changed = true;
			}
			if (System.getProperty("java.resource.path") == null) { //$NON-NLS-1$
				properties.put("java.resource.path", ""); //$NON-NLS-1$ //$NON-NLS-2$
				changed = true;
			}
			// setProperties is only called when a value was actually added.
			if (changed) {
				System.setProperties(properties);
			}
		}
		// This reset is required. The field's default of 0 equals JAVA_VENDOR_JAVASOFT, and
		// getJavaVendorType treats only JAVA_VENDOR_UNKNOWN as "not computed yet".
		javaVendorTypeCache = JAVA_VENDOR_UNKNOWN;
	}

	private static final class GetEnvironmentVariableAction implements NdPrivilegedAction {
		private final String name;

		GetEnvironmentVariableAction(String name) {
			this.name = name;
		}

		@Override
		public Object run() {
			// This mirrors GetSystemPropertyAction. The blacklist name never yields null, so
			// getPropertyNameBlacklist always has a string to tokenize.
			String result = System.getenv(name);
			if (result != null) {
				return result;
			} else if (result == null && NdSystemProperties.PROPERTY_NAME_BLACKLIST_PROPERTY.equals(name)) {
				// propertyNameBlacklist can never be null, as we use it during initialization
				return ""; //$NON-NLS-1$
			}

			return result;
		}
	}

	private static final class GetSystemPropertyAction implements NdPrivilegedAction {
		private final String name;

		GetSystemPropertyAction(String name) {
			this.name = name;
		}

		@Override
		public Object run() {
			// For the blacklist name an unset property comes back as "" rather than null.
			// lookupSystemPropertyInternal only reaches the environment when the value is still
			// null, so the blacklist is never read from an environment variable, and parsing ""
			// gives an empty blacklist.
			String result = System.getProperty(name);
			if (result != null) {
				return result;
			} else if (result == null && NdSystemProperties.PROPERTY_NAME_BLACKLIST_PROPERTY.equals(name)) {
				// propertyNameBlacklist can never be null, as we use it as part of the code to lookup a system
				// property.
				return ""; //$NON-NLS-1$
			}
			return result;
		}
	}

	private static final class GetSystemPropertiesAction implements NdPrivilegedAction {

		public GetSystemPropertiesAction() {
		}

		@Override
		public Object run() {
			return System.getProperties();
		}
	}

	private static final class CopyPropertyAction implements NdPrivilegedAction {
		private Properties target;

		private Properties source;

		private String key;

		public CopyPropertyAction(Properties target, Properties source, String key) {
			super();
			this.target = target;
			this.source = source;
			this.key = key;
		}

		@Override
		public Object run() {
			return target.setProperty(key, source.getProperty(key));
		}
	}

	private static final class SetPropertyAction implements NdPrivilegedAction {
		private Properties target;

		private String key;

		private String value;

		public SetPropertyAction(Properties target, String key, String value) {
			super();
			this.target = target;
			this.key = key;
			this.value = value;
		}

		@Override
		public Object run() {
			return target.setProperty(key, value);
		}
	}

	/**
	 * Inner class representing the Java version and providing a few relational methods.
	 */
	public static class JavaVersion extends NdProductVersion {

		/**
		 * Private constructor.
		 * 
		 * @param version
		 *            the versionNumber of this version
		 * @param javaSpecVersion
		 *            the javaSpecVersion constant for this version
		 */
		private JavaVersion(String version, int javaSpecVersion) {
			super(version, javaSpecVersion);
		}

		/**
		 * Private constructor.
		 * 
		 * @param version
		 *            the versionNumber of this version
		 * @param isAvailable
		 *            is that Version available.
		 */
		private JavaVersion(String version, boolean isAvailable) {
			super(version, isAvailable);
		}

		/**
		 * Private constructor.
		 * 
		 * @param version
		 *            the version number for this version
		 */
		private JavaVersion(String version) {
			super(version);
		}

		/**
		 * Private constructor.
		 * 
		 * @param versionNumber
		 *            the String representation of this version
		 * @param majorVersionNumber
		 *            the major version specifying the major version (e.g.: 1 for 1.x)
		 * @param minorVersionNumber
		 *            the minor version specifying the minor version (e.g.: 5 for 1.5.x)
		 * @param microVersionNumber
		 *            the micro version specifying the micro version (e.g.: 22 for 1.5.22)
		 */
		private JavaVersion(String versionNumber, int majorVersionNumber, int minorVersionNumber,
				int microVersionNumber) {
			super(versionNumber, majorVersionNumber, minorVersionNumber, microVersionNumber);
		}
	}

	/**
	 *          Completely sets {@link #lineSeparatorCached}, using the following decision approach:</br>
	 *          <code>lineSeparatorCached = </br>
	 *          if({@link getSystemProperty}("line.separator") != null) </br>
	 *          result = getSystemProperty("line.separator") </br>
	 *          else if (Java7 or above supports) { </br>
	 *          Use Java7 or above supports System.lineSeparator() </br>
	 *          result = lineSeparator()</br>
	 *          if result == null </br>
	 *          go to next else if </br>
	 *          }else if(OS is windows) </br>
	 *          result = "\r\n" </br>
	 *          else </br>
	 *          result = "\n"
	 */
	public static String getLineSeparator() {
		String result = lineSeparatorCached;
		if (null == result) {
			result = getSystemProperty("line.separator"); //$NON-NLS-1$

			if (null == result) {
				// System.lineSeparator() is called through reflection, and only when Java 7
				// support is detected. Every reflection failure is ignored and falls through to
				// the OS-based default.
				if (Java6Support.isAvailable() && Java6Support.isLineSeparatorMethodAvailable()) {
					try {
						Method method = System.class.getMethod("lineSeparator", (Class[]) null); //$NON-NLS-1$
						if (null != method) {
							result = (String) method.invoke(null, (Object[]) null);
						}
					} catch (NoSuchMethodException e) {
					} catch (SecurityException e) {
					} catch (InvocationTargetException e) {
					} catch (IllegalAccessException e) {
					}
				}

				if (null == result) {
					if (isOSWindows()) {
						result = WINDOWS_LINE_SEPARATOR;
					} else {
						result = UNIX_LINE_SEPARATOR;
					}
				}
			}

			// The resolved separator is cached, so later changes to "line.separator" are not seen.
			lineSeparatorCached = result;
		}

		return result;
	}

	/**
	 * Gets a String representing the Java version.
	 * 
	 * @return a String indicating the version of Java.
	 */
	public static String getJavaVersion() {
		if (javaVersionString == null) {
			javaVersionString = getSystemProperty("java.version"); //$NON-NLS-1$
		}

		return javaVersionString;
	}

	/**
	 * Parses the java version String and returns the related java version.
	 * <p>
	 * Versions starting with 1.0 through 1.8 map to the matching JavaVersion constant, any other version maps to
	 * {@link #JAVA_VERSION_CURRENT}.
	 * </p>
	 * 
	 * @param versionString
	 *            The String represenation of the current Java version.
	 * @return The JavaVersion related to the versionString
	 */
	public static JavaVersion parseJavaVersion(String versionString) {
		JavaVersion curJavaVersion;

		// The check goes by prefix in this order, so "1.8.0_292" maps to JAVA_VERSION_18. Any
		// version outside 1.0 to 1.8, such as "11.0.2", maps to JAVA_VERSION_CURRENT. A null
		// versionString throws NullPointerException, which is why getJavaVersionType checks for
		// null first.
		if (versionString.startsWith("1.0")) { //$NON-NLS-1$
			curJavaVersion = JAVA_VERSION_10;
		} else if (versionString.startsWith("1.1")) { //$NON-NLS-1$
			curJavaVersion = JAVA_VERSION_11;
		} else if (versionString.startsWith("1.2")) { //$NON-NLS-1$
			curJavaVersion = JAVA_VERSION_12;
		} else if (versionString.startsWith("1.3")) { //$NON-NLS-1$
			curJavaVersion = JAVA_VERSION_13;
		} else if (versionString.startsWith("1.4")) { //$NON-NLS-1$
			curJavaVersion = JAVA_VERSION_14;
		} else if (versionString.startsWith("1.5")) { //$NON-NLS-1$
			curJavaVersion = JAVA_VERSION_15;
		} else if (versionString.startsWith("1.6")) { //$NON-NLS-1$
			curJavaVersion = JAVA_VERSION_16;
		} else if (versionString.startsWith("1.7")) { //$NON-NLS-1$
			curJavaVersion = JAVA_VERSION_17;
		} else if(versionString.startsWith("1.8")) { //$NON-NLS-1$
			curJavaVersion = JAVA_VERSION_18;
		} else {
			curJavaVersion = JAVA_VERSION_CURRENT;
		}

		return curJavaVersion;
	}

	/**
	 * Returns the detected JavaVersion. The result is computed once and cached.
	 * 
	 * @return the JavaVersion as a Constant.
	 */
	public static JavaVersion getJavaVersionType() {
		JavaVersion curJavaVersion;

		// The type is cached on first use. When "java.version" is unavailable it is inferred from
		// which support layers are present, checked from newest to oldest, with JAVA_VERSION_11 as
		// the final fallback.
		if (javaVersionType == null) {
			String versionString = getJavaVersion();

			if (versionString != null) {
				curJavaVersion = parseJavaVersion(versionString);
			} else {
				if (NdDotNETLib.isDotNETSupportEnabled()) {
					curJavaVersion = JAVA_VERSION_11;
				} else if (Java6Support.isAvailable()) {
					if (Java6Support.isLineSeparatorMethodAvailable()) {
						curJavaVersion = JAVA_VERSION_17;
					} else {
						curJavaVersion = JAVA_VERSION_16;
					}
				} else if (Java5Support.isSupported()) {
					curJavaVersion = JAVA_VERSION_15;
				} else if (Java2Support.isAvailable()) {
					if (Java2Support.isSwapAvailable()) {
						curJavaVersion = JAVA_VERSION_14;
					} else if (Java2Support.isEmptyMapAvailable()) {
						curJavaVersion = JAVA_VERSION_13;
					} else {
						curJavaVersion = JAVA_VERSION_12;
					}
				} else {
					curJavaVersion = JAVA_VERSION_11;
				}
			}

			javaVersionType = curJavaVersion;
		}

		return javaVersionType;
	}

	/**
	 * @return a parsed {@link JavaVersion} instance of the current Java platform.
	 */
	private static JavaVersion parseCurrentJavaVersion() {
		String javaVersionString = System.getProperty("java.version"); //$NON-NLS-1$

		try {
			// The split uses '.', '|', '_' and '-' as separators. For example, "1.8.0_292" gives
			// [1, 8, 0, 292], so the version is "1.8" and major.minor.micro is 8.0.292. "11.0.2"
			// gives version "11" with 11.0.2. "17" gives version "17" with 17.0.0.
			String[] splitResult = javaVersionString.split("[.|_-]"); //$NON-NLS-1$

			int assignIdx = 0;
			String version = ""; //$NON-NLS-1$

			if ("1".equals(splitResult[assignIdx])) { //$NON-NLS-1$
				/// For 1.0 through 1.8
				version = splitResult[assignIdx++] + (splitResult.length > 1 ? "." + splitResult[assignIdx] : ""); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				// For 9 and later the first part is the major version
				version = splitResult[assignIdx];
			}

			// Missing parts default to 0. Any of the first three parts after the prefix that is
			// not an integer raises an exception, which becomes an Error during class
			// initialization.
			int major = assignIdx != splitResult.length ? Integer.parseInt(splitResult[assignIdx++]) : 0;
			int minor = assignIdx != splitResult.length ? Integer.parseInt(splitResult[assignIdx++]) : 0;
			int micro = assignIdx != splitResult.length ? Integer.parseInt(splitResult[assignIdx++]) : 0;

			return new JavaVersion(version, major, minor, micro);
		} catch (Exception e) {
			// The failure is wrapped in an Error, so the class fails to initialize instead of
			// running with an unknown version.
			throw new Error(e);
		}
	}

	/**
	 * Returns <code>true</code> if the currently used Java version is less than
	 * the Java version defined in parameter javaVersion.
	 * 
	 * @param javaVersion
	 *            the javaVersion to compare with
	 * @return <code>true</code> for a lower JavaVersion and <code>false</code>
	 *         for an equal or higher version
	 */
	public static boolean isJavaVersionLessThan(JavaVersion javaVersion) {
		return getJavaVersionType().isLessThan(javaVersion);
	}

	/**
	 * Returns <code>true</code> if the currently used Java version is less than
	 * or equal to the Java version defined in parameter javaVersion.
	 * 
	 * @param javaVersion
	 *            the javaVersion to compare with
	 * @return <code>true</code> for a equal or lower JavaVersion and
	 *         <code>false</code> for a higher version
	 */
	public static boolean isJavaVersionAtMost(JavaVersion javaVersion) {
		return getJavaVersionType().isLessThanOrEqualTo(javaVersion);
	}

	/**
	 * Returns <code>true</code> if the currently used Java version is greater
	 * than the Java version defined in parameter javaVersion.
	 * 
	 * @param javaVersion
	 *            the javaVersion to compare with
	 * @return <code>true</code> for a higher JavaVersion and <code>false</code> for an equal or
	 *         lower version
	 */
	public static boolean isJavaVersionGreaterThan(JavaVersion javaVersion) {
		return getJavaVersionType().isGreaterThan(javaVersion);
	}

	/**
	 * Returns <code>true</code> if the currently used Java version is greater
	 * than or equal to the Java version defined in parameter javaVersion.
	 * 
	 * @param javaVersion
	 *            the javaVersion to compare with
	 * @return <code>true</code> for a equal or higher JavaVersion and
	 *         <code>false</code> for a lower version
	 */
	public static boolean isJavaVersionAtLeast(JavaVersion javaVersion) {
		return getJavaVersionType().isGreaterThanOrEqualTo(javaVersion);
	}

	/**
	 * Returns <code>true</code> if the currently used Java version is equal to
	 * the Java version defined in parameter javaVersion.
	 * 
	 * @param javaVersion
	 *            the javaVersion to compare with
	 * @return <code>true</code> for a equal JavaVersion and <code>false</code>
	 *         for a different version
	 */
	public static boolean isJavaVersionEqual(JavaVersion javaVersion) {
		return getJavaVersionType().equals(javaVersion);
	}

	/**
	 * Returns <code>true</code> if the currently used Java version has an equal major
	 * version to the Java version defined in parameter javaVersion.
	 * 
	 * @param javaVersion
	 *            the javaVersion to compare the major version with
	 * @return <code>true</code> for a JavaVersion with an equal major number,
	 *         <code>false</code> otherwise
	 */
	public static boolean isJavaMajorVersionEqual(JavaVersion javaVersion) {
		return getJavaVersionType().equalsMajorVersion(javaVersion);
	}

	/**
	 * Gets the vendor of the java version.
	 * 
	 * @return One of the following values: <br>
	 *         JAVA_VENDOR_JAVASOFT, JAVA_VENDOR_MS, JAVA_VENDOR_IBM, <br>
	 *         JAVA_VENDOR_OTHER or JAVA_VENDOR_UNKNOWN.
	 */
	public static int getJavaVendorType() {
		int vendor = javaVendorTypeCache;

		// The vendor is computed once. A null "java.vendor" is not cached, so it is read again on
		// the next call and the result stays JAVA_VENDOR_UNKNOWN. The check uses the trimmed,
		// upper-cased prefix, so "Oracle Corporation" and "Sun Microsystems Inc." both map to
		// JAVA_VENDOR_JAVASOFT.
		if (vendor == JAVA_VENDOR_UNKNOWN) {
			final String javaVendor = NdSystemProperties.getSystemProperty("java.vendor");
			if (javaVendor != null) {
				final String vendorTrimmed = javaVendor.trim().toUpperCase();
				vendor = JAVA_VENDOR_UNKNOWN;
				if (vendorTrimmed.startsWith("SUN")) { //$NON-NLS-1$
					vendor = JAVA_VENDOR_JAVASOFT;
				} else if (vendorTrimmed.startsWith("MICROSOFT")) { //$NON-NLS-1$
					vendor = JAVA_VENDOR_MS;
				} else if (vendorTrimmed.startsWith("IBM")) { //$NON-NLS-1$
					vendor = JAVA_VENDOR_IBM;
				} else if (vendorTrimmed.startsWith("ORACLE")) { //$NON-NLS-1$
					vendor = JAVA_VENDOR_JAVASOFT;
				} else {
					vendor = JAVA_VENDOR_OTHER;
				}

				javaVendorTypeCache = vendor;
			}
		}

		return vendor;
	}

	public static boolean isOSWindows() {
		Boolean isWindows = osWindowsCached;
		// A missing "os.name" counts as Windows. The answer is cached for the lifetime of the
		// class, including the fallback.
		if (isWindows == null) {
			String osName = getSystemProperty("os.name"); //$NON-NLS-1$
			isWindows = (osName != null) ? (osName.startsWith("Windows") ? Boolean.TRUE //$NON-NLS-1$
					: Boolean.FALSE) : Boolean.TRUE;
			osWindowsCached = isWindows;
		}

		return isWindows;
	}

	public static boolean isOSSunOS() {
		String os = getSystemProperty("os.name"); //$NON-NLS-1$
		return (os != null) ? os.startsWith("SunOS") : false; //$NON-NLS-1$		
	}

	public static boolean isOSMacOS() {
		String os = getSystemProperty("os.name"); //$NON-NLS-1$
		return (os != null) ? os.toLowerCase().startsWith("mac") : false; //$NON-NLS-1$
	}

	/**
	 * Sets the compileStats flag.
	 * 
	 * @param compileStatsEnabled
	 *            determines whether the flag should be set true or false.
	 */
	public static void setCompileStatsEnabled(boolean compileStatsEnabled) {
		NdSystemProperties.compileStatsEnabled = compileStatsEnabled;
		compileStatsEnabledSet = true;
	}

	/**
	 * Indicates whether compile statistics should be output.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isCompileStatsEnabled() {
		boolean enabled = false;

		// Common pattern for the flags below: the first call reads the property and caches it
		// through the setter, and any later setter call overrides it for good. If the lookup
		// throws, nothing is cached and the default false is returned, so the next call tries
		// again.
		if (!compileStatsEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.compileStats"); //$NON-NLS-1$
				setCompileStatsEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = compileStatsEnabled;
		}

		return enabled;
	}

	/**
	 * Sets the debugMode flag.
	 * 
	 * @param debugModeEnabled
	 *            determines whether debug mode is enabled.
	 */
	public static void setDebugModeEnabled(boolean debugModeEnabled) {
		NdSystemProperties.debugModeEnabled = debugModeEnabled;
		debugModeEnabledSet = true;
	}

	/**
	 * Indicates whether debugMode is enabled.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isDebugModeEnabled() {
		boolean enabled = false;
		if (!debugModeEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.debug"); //$NON-NLS-1$
				setDebugModeEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = debugModeEnabled;
		}

		return enabled;
	}

	public static void setUseContemporaryLoadingForSystemTemplates(boolean useContemporaryLoadingForSystemTemplates) {
		NdSystemProperties.useContemporaryLoadingForSystemTemplates = useContemporaryLoadingForSystemTemplates;
		useContemporaryLoadingForSystemTemplatesSet = true;
	}

	public static boolean useContemporaryLoadingForSystemTemplates() {
		boolean enabled = false;
		if (!useContemporaryLoadingForSystemTemplatesSet) {
			try {
				enabled = getBooleanSystemProperty("nd.useContemporaryLoadingForSystemTemplates"); //$NON-NLS-1$
				setUseContemporaryLoadingForSystemTemplates(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = useContemporaryLoadingForSystemTemplates;
		}

		return enabled;
	}

	/**
	 * Indicates whether System Property smartForms is enabled.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isSmartFormsEnabled() {
		boolean smartFormsEnabled = false;
		if (!NdSystemProperties.smartFormsEnabledSet) {
			// Unlike the neighbouring getters, this one does not catch lookup failures, so a
			// RuntimeException reaches the caller.
			smartFormsEnabled = getBooleanSystemProperty("nd.smartFormsEnabled"); //$NON-NLS-1$
			setSmartFormsEnabled(smartFormsEnabled);
		} else {
			smartFormsEnabled = NdSystemProperties.smartFormsEnabled;
		}
		return smartFormsEnabled;
	}

	/**
	 * Sets the smartFormsEnabled flag.
	 * 
	 * @param smartFormsEnabled
	 *            determines whether smart forms are enabled.
	 */
	public static void setSmartFormsEnabled(boolean smartFormsEnabled) {
		NdSystemProperties.smartFormsEnabled = smartFormsEnabled;
		smartFormsEnabledSet = true;
	}

	public static boolean isEmbeddedTomcatNamingEnabled() {
		// The default is true when the property is absent. Any present value other than "true"
		// disables it.
		if (!NdSystemProperties.embeddedTomcatNamingEnabledSet) {
			String value = getSystemProperty("nd.embeddedTomcatNamingEnabled");
			if (null != value) {
				setEmbeddedTomcatNamingEnabled(Boolean.valueOf(value));
			} else {
				setEmbeddedTomcatNamingEnabled(true);
			}
		}
		return embeddedTomcatNamingEnabled;
	}

	public static void setEmbeddedTomcatNamingEnabled(boolean embeddedTomcatNamingEnabled) {
		NdSystemProperties.embeddedTomcatNamingEnabled = embeddedTomcatNamingEnabled;
		NdSystemProperties.embeddedTomcatNamingEnabledSet = true;
	}

	/**
	 * Sets the deprecatedModeEnabled flag.
	 * 
	 * @param deprecatedModeEnabled
	 *            whether deprecated mode is enabled.
	 */
	public static void setDeprecatedModeEnabled(boolean deprecatedModeEnabled) {
		NdSystemProperties.deprecatedModeEnabled = deprecatedModeEnabled;
		deprecatedModeEnabledSet = true;
	}

	/**
	 * Indicates whether Deprecated Mode is enabled.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isDeprecatedModeEnabled() {
		boolean enabled = false;
		if (!deprecatedModeEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.deprecated"); //$NON-NLS-1$
				setDeprecatedModeEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = deprecatedModeEnabled;
		}
		return enabled;
	}

	/**
	 * Sets the supportDebugMode flag.
	 * 
	 * @param supportLibDebugModeEnabled
	 *            whether debug mode is enabled.
	 */
	public static void setSupportLibDebugModeEnabled(boolean supportLibDebugModeEnabled) {
		NdSystemProperties.supportLibDebugModeEnabled = supportLibDebugModeEnabled;
		supportLibDebugModeEnabledSet = true;
	}

	/**
	 * Indicates whether Support Library Debug Mode is enabled.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isSupportLibDebugModeEnabled() {
		boolean enabled = false;
		if (!supportLibDebugModeEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.supportlibdebug"); //$NON-NLS-1$
				setSupportLibDebugModeEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = supportLibDebugModeEnabled;
		}
		return enabled;
	}

	/**
	 * Sets the imperativeSrlModeEnabled enabled flag.
	 * 
	 * @param imperativeSrlModeDefaultEnabled
	 *            whether Imperative SRL Mode is to be enabled.
	 */
	public static void setImperativeSrlModeDefaultEnabled(boolean imperativeSrlModeDefaultEnabled) {
		NdSystemProperties.imperativeSrlModeDefaultEnabled = imperativeSrlModeDefaultEnabled;
		imperativeSrlModeDefaultEnabledSet = true;
	}

	/**
	 * Indicates whether ImperativeSrlMode is enabled.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isImperativeSrlModeDefaultEnabled() {
		boolean enabled = false;
		if (!imperativeSrlModeDefaultEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.imperativesrl"); //$NON-NLS-1$
				setImperativeSrlModeDefaultEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = imperativeSrlModeDefaultEnabled;
		}

		return enabled;
	}

	/**
	 * Sets the NdSystemProperties.imperativeSrlCaching flag.
	 * 
	 * @param imperativeSrlCachingDisabled
	 *            whether Imperative SRL block caching is dissabled.
	 */
	public static void setImperativeSrlCachingDisabled(boolean imperativeSrlCachingDisabled) {
		NdSystemProperties.imperativeSrlCachingDisabled = imperativeSrlCachingDisabled;
		imperativeSrlCachingDisabledSet = true;
	}

	/**
	 * Indicates whether Imperative SRL Caching is Disabled.
	 * 
	 * @return <code>true</code> for caching is disabled, <code>false</code> otherwise
	 */
	public static boolean isImperativeSrlCachingDisabled() {
		boolean disabled = false;
		if (!imperativeSrlCachingDisabledSet) {
			try {
				disabled = getBooleanSystemProperty("nd.seqcacheless"); //$NON-NLS-1$
				setImperativeSrlCachingDisabled(disabled);
			} catch (RuntimeException ex) {
			}
		} else {
			disabled = imperativeSrlCachingDisabled;
		}

		return disabled;
	}

	/**
	 * Sets the licenseCheckWarningDisabled flag.
	 * 
	 * @param licenseCheckWarningDisabled
	 *            determines whether the license check warning is disabled.
	 */
	public static void setLicenseCheckWarningDisabled(boolean licenseCheckWarningDisabled) {
		NdSystemProperties.licenseCheckWarningDisabled = licenseCheckWarningDisabled;
		licenseCheckWarningDisabledSet = true;
	}

	/**
	 * Indicates whether the license check warning dialog is disabled.
	 * 
	 * @return <code>true</code> for disabled, <code>false</code> otherwise
	 */
	public static boolean isLicenseCheckWarningDisabled() {
		boolean disabled = false;

		if (!licenseCheckWarningDisabledSet) {
			try {
				disabled = getBooleanSystemProperty(LICENSE_CHECK_WARNING_DISABLED_PROPERTY);
				setLicenseCheckWarningDisabled(disabled);
			} catch (RuntimeException ex) {
			}
		} else {
			disabled = licenseCheckWarningDisabled;
		}

		return disabled;
	}

	/**
	 * Indicates whether the OSGi bundle limit warning dialog is disabled.
	 * 
	 * @return <code>true</code> for disabled, <code>false</code> otherwise
	 */
	public static boolean isOSGIBundleLimitWarningDisabled() {
		return getBooleanSystemProperty(OSGI_BUNDLE_LIMIT_WARNING_DISABLED_PROPERTY);
	}

	/**
	 * Sets the licenseCheckWarningDuration duration time flag.
	 * 
	 * @param licenseCheckWarningDuration
	 *            determines the license check warning duration time.
	 */
	public static void setLicenseCheckWarningDuration(int licenseCheckWarningDuration) {
		licenseCheckWarningDurationSet = true;
		NdSystemProperties.licenseCheckWarningDuration = licenseCheckWarningDuration;
	}

	/**
	 * Indicates the duration time length allowed for license check warning. The default value is 60.
	 * 
	 * @return the duration time length allowed.
	 */
	public static int licenseCheckWarningDuration() {
		// 60 is returned when the property is missing or not an integer (parseInt(null) also
		// throws). In that case nothing is cached, and the property is read again on the next
		// call.
		int duration = 60; // The default duration length is 60.

		if (!licenseCheckWarningDurationSet) {
			try {
				duration = Integer.parseInt(getSystemProperty(LICENSE_CHECK_WARNING_DURATION_PROPERTY));

				setLicenseCheckWarningDuration(duration);
			} catch (RuntimeException ex) {
			}
		} else {
			duration = licenseCheckWarningDuration;
		}

		return duration;
	}

	/**
	 * Sets the DumpJavaCodePath property
	 * 
	 * @param path
	 *            a path to the directory where the generated Java code is written
	 */
	public static void setDumpJavaCodePath(String path) {
		dumpJavaCodePathSet = true;
		NdSystemProperties.dumpJavaCodePath = path;
	}

	/**
	 * @return The dumpJavaCodePath property.
	 */
	public static String dumpJavaCodePath() {
		String result = null;

		// A null path is cached too, so an unset property is read only once.
		if (!dumpJavaCodePathSet) {
			try {
				result = getSystemProperty(DUMP_JAVA_CODE_PATH_PROPERTY);

				setDumpJavaCodePath(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = dumpJavaCodePath;
		}

		return result;
	}

	/**
	 * Indicates whether DAG optimizations should be performed for decision tables.
	 * 
	 * @return The value of {@link #COMPILED_DAG_OPTIMIZATION_PROPERTY} or <code>true</code>.
	 */
	public static boolean isCompiledDAGOptimizationEnabled() {
		if (compiledDAGOptimizationEnabled == null) {
			// The value is cached after the first read, with true as the default when the property
			// is absent. The setter replaces the cached value.
			String enabled = getSystemProperty(COMPILED_DAG_OPTIMIZATION_PROPERTY);
			if (null != enabled) {
				compiledDAGOptimizationEnabled = Boolean.valueOf(enabled);
			} else {
				compiledDAGOptimizationEnabled = Boolean.TRUE;
			}
		}

		return compiledDAGOptimizationEnabled.booleanValue();
	}

	/**
	 * Sets the DAG optimizations enablement.
	 */
	public static void setCompiledDAGOptimizationEnabled(boolean enabled) {
		compiledDAGOptimizationEnabled = Boolean.valueOf(enabled);
	}

	/**
	 * Indicates whether dynamic rule ordering should be performed for decision tables.
	 * 
	 * @return The value of {@link #OPTIMIZED_TABLE_RULE_ORDERING_PROPERTY} or <code>true</code>.
	 */
	public static boolean isOptimizedTableRuleOrderingEnabled() {
		if (optimizedTableRuleOrderingEnabled == null) {
			String enabled = getSystemProperty(OPTIMIZED_TABLE_RULE_ORDERING_PROPERTY);
			if (null != enabled) {
				optimizedTableRuleOrderingEnabled = Boolean.valueOf(enabled);
			} else {
				optimizedTableRuleOrderingEnabled = Boolean.TRUE;
			}
		}

		return optimizedTableRuleOrderingEnabled.booleanValue();
	}

	/**
	 * Sets the table rule ordering enablement.
	 */
	public static void setOptimizedTableRuleOrdering(boolean enabled) {
		optimizedTableRuleOrderingEnabled = Boolean.valueOf(enabled);
	}

	/**
	 * Indicates whether decision table validation should be performed.
	 * 
	 * @return The value of {@link #VALIDATE_TABLES_PROPERTY} or <code>false</code>.
	 */
	public static boolean isDecTableValidationEnabled() {
		if (decTableValidationEnabled == null) {
			// The value is cached after the first read, with false as the default when the
			// property is absent.
			String enabled = getSystemProperty(VALIDATE_TABLES_PROPERTY);
			if (null != enabled) {
				decTableValidationEnabled = Boolean.valueOf(enabled);
			} else {
				decTableValidationEnabled = Boolean.FALSE;
			}
		}

		return decTableValidationEnabled.booleanValue();
	}

	/**
	 * Sets the decision table validation enablement.
	 */
	public static void setDecTableValidationEnabled(boolean enabled) {
		decTableValidationEnabled = Boolean.valueOf(enabled);
	}

	/**
	 * Indicates whether cell group infos should be computed and caches for re-use.
	 * 
	 * @return The value of {@link #CACHE_CELL_GROUP_INFOS_PROPERTY} or <code>true</code>.
	 */
	public static boolean isCellGroupInfosPropertyCachingEnabled() {
		if (cellGroupInfosPropertyCachingEnabled == null) {
			String enabled = getSystemProperty(CACHE_CELL_GROUP_INFOS_PROPERTY);
			if (null != enabled) {
				cellGroupInfosPropertyCachingEnabled = Boolean.valueOf(enabled);
			} else {
				cellGroupInfosPropertyCachingEnabled = Boolean.TRUE;
			}
		}
		return cellGroupInfosPropertyCachingEnabled.booleanValue();
	}

	/**
	 * Sets the cell group infos caching enablement.
	 */
	public static void setCellGroupInfosPropertyCachingEnabled(boolean enabled) {
		cellGroupInfosPropertyCachingEnabled = Boolean.valueOf(enabled);
	}

	/**
	 * Indicates whether the optimized import of decision tables should be performed.
	 * 
	 * @return The value of {@link #IMPORT_DEC_TABLE_OPTIMIZED_PROPERTY} or <code>true</code>.
	 */
	public static boolean isDecTableImportOptimizationEnabled() {
		if (decTableImportOptimizationEnabled == null) {
			String enabled = getSystemProperty(IMPORT_DEC_TABLE_OPTIMIZED_PROPERTY);
			if (null != enabled) {
				decTableImportOptimizationEnabled = Boolean.valueOf(enabled);
			} else {
				decTableImportOptimizationEnabled = Boolean.TRUE;
			}
		}
		return decTableImportOptimizationEnabled.booleanValue();
	}

	/**
	 * Sets the decision table import optimization enablement.
	 */
	public static void setDecTableImportOptimizationEnabled(boolean enabled) {
		decTableImportOptimizationEnabled = Boolean.valueOf(enabled);
	}

	/**
	 * Sets the imperative native mode enabled flag.
	 * 
	 * @param imperativeNativeModeDefaultEnabled
	 *            whether Imperative Native Sequence Mode is to be enabled.
	 */
	public static void setImperativeNativeModeDefaultEnabled(boolean imperativeNativeModeDefaultEnabled) {
		NdSystemProperties.imperativeNativeModeDefaultEnabled = imperativeNativeModeDefaultEnabled;
		imperativeNativeModeDefaultEnabledSet = true;
	}

	/**
	 * Indicates whether imperative native mode is be enabled.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isImperativeNativeModeDefaultEnabled() {
		boolean enabled = false;
		if (!imperativeNativeModeDefaultEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.imperativenative"); //$NON-NLS-1$
				setImperativeNativeModeDefaultEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = imperativeNativeModeDefaultEnabled;
		}

		return enabled;
	}

	/**
	 * Sets the imperative native class mode enabled flag.
	 * 
	 * @param imperativeNativeClassModeDefaultEnabled
	 *            whether Imperative Native Sequence Class Mode is to be enabled.
	 */
	public static void setImperativeNativeClassModeDefaultEnabled(boolean imperativeNativeClassModeDefaultEnabled) {
		NdSystemProperties.imperativeNativeClassModeDefaultEnabled = imperativeNativeClassModeDefaultEnabled;
		imperativeNativeClassModeDefaultEnabledSet = true;
	}

	/**
	 * Indicates whether imperative native class mode is be enabled.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isImperativeNativeClassModeDefaultEnabled() {
		boolean enabled = false;
		if (!imperativeNativeClassModeDefaultEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.imperativenativeclass"); //$NON-NLS-1$
				setImperativeNativeClassModeDefaultEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = imperativeNativeClassModeDefaultEnabled;
		}

		return enabled;
	}

	/**
	 * Sets the OPSJ mode enabled flag.
	 * 
	 * @param opsjModeDefaultEnabled
	 *            whether OPSJ Mode is to be enabled.
	 */
	public static void setOPSJModeDefaultEnabled(boolean opsjModeDefaultEnabled) {
		NdSystemProperties.opsjModeDefaultEnabled = opsjModeDefaultEnabled;
		opsjModeDefaultEnabledSet = true;
	}

	/**
	 * Indicates whether OPSJ mode is be enabled.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isOPSJModeDefaultEnabled() {
		boolean enabled = false;
		if (!opsjModeDefaultEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.opsj"); //$NON-NLS-1$
				setOPSJModeDefaultEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = opsjModeDefaultEnabled;
		}

		return enabled;
	}

	/**
	 * Sets the dumpSourceUseIDs enabled flag.
	 * 
	 * @param imperativeNativeModeDumpSourceUseIDsEnabled
	 *            whether imperative native dump Source Use IDs mode is to be enabled.
	 */
	public static void setImperativeNativeModeDumpSourceUseIDsEnabled(
			boolean imperativeNativeModeDumpSourceUseIDsEnabled) {
		NdSystemProperties.imperativeNativeModeDumpSourceUseIDsEnabled = imperativeNativeModeDumpSourceUseIDsEnabled;
		imperativeNativeModeDumpSourceUseIDsEnabledSet = true;
	}

	/**
	 * Indicates whether dump Source Use IDs mode is be enabled.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isImperativeNativeModeDumpSourceUseIDsEnabled() {
		boolean enabled = false;
		if (!imperativeNativeModeDumpSourceUseIDsEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.imperativenativeDumpSourceUseIDs"); //$NON-NLS-1$
				setImperativeNativeModeDumpSourceUseIDsEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = imperativeNativeModeDumpSourceUseIDsEnabled;
		}

		return enabled;
	}

	/**
	 * Sets the dump source enabled flag.
	 * 
	 * @param imperativeNativeModeDumpSourceEnabled
	 *            whether imperative sequence native dump source mode is to be enabled.
	 */
	public static void setImperativeNativeModeDumpSourceEnabled(boolean imperativeNativeModeDumpSourceEnabled) {
		NdSystemProperties.imperativeNativeModeDumpSourceEnabled = imperativeNativeModeDumpSourceEnabled;
		imperativeNativeModeDumpSourceEnabledSet = true;
	}

	/**
	 * Indicates whether dump Source mode is be enabled.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isImperativeNativeModeDumpSourceEnabled() {
		boolean enabled = false;
		if (!imperativeNativeModeDumpSourceEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.imperativenativeDumpSource"); //$NON-NLS-1$
				setImperativeNativeModeDumpSourceEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = imperativeNativeModeDumpSourceEnabled;
		}

		return enabled;
	}

	/**
	 * Sets the dump byte code enabled flag.
	 * 
	 * @param imperativeNativeModeDumpByteCodeEnabled
	 *            whether imperative sequence native dump byte code mode is to be enabled.
	 */
	public static void setImperativeNativeModeDumpByteCodeEnabled(boolean imperativeNativeModeDumpByteCodeEnabled) {
		NdSystemProperties.imperativeNativeModeDumpByteCodeEnabled = imperativeNativeModeDumpByteCodeEnabled;
		imperativeNativeModeDumpByteCodeEnabledSet = true;
	}

	/**
	 * Indicates whether dump byte code mode is be enabled.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isImperativeNativeModeDumpByteCodeEnabled() {
		boolean enabled = false;
		if (!imperativeNativeModeDumpByteCodeEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.imperativenativeDumpByteCode"); //$NON-NLS-1$
				setImperativeNativeModeDumpByteCodeEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = imperativeNativeModeDumpByteCodeEnabled;
		}

		return enabled;
	}

	/**
	 * Sets the metaphor dump source enabled flag.
	 * 
	 * @param metaphorDumpSourceEnabled
	 *            whether metaphor native dump source mode is to be enabled.
	 */
	public static void setMetaphorDumpSourceEnabled(boolean metaphorDumpSourceEnabled) {
		NdSystemProperties.metaphorDumpSourceEnabled = metaphorDumpSourceEnabled;
		metaphorDumpSourceEnabledSet = true;
	}

	/**
	 * Indicates whether metaphor dump Source mode is be enabled.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isMetaphorDumpSourceEnabled() {
		boolean enabled = false;
		if (!metaphorDumpSourceEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.metaphorDumpSource"); //$NON-NLS-1$
				setMetaphorDumpSourceEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = metaphorDumpSourceEnabled;
		}

		return enabled;
	}

	/*
	 * Sets whether to override the optimization setting in the BRE.
	 * Without setting this, the optimization setting in the BRE will be used.
	 */
	public static void setMetaphorOptimizationOverride(int metaphorOptimizationOverride) {
		NdSystemProperties.metaphorOptimizationOverride = metaphorOptimizationOverride;
		metaphorOptimizationOverrideSet = true;
	}

	/*
	 * Gets whether to override the optimization setting in the BRE.
	 */
	public static int getMetaphorOptimizationOverride() {
		int optimization = NdSystemProperties.METAPHOR_OPTIMIZATION_OVERRIDE_NONE;
		if (!metaphorOptimizationOverrideSet) {
			try {
				String value = getSystemProperty("nd.metaphorOptimizationOn"); //$NON-NLS-1$
				// "true" (case-insensitive) maps to ON and any other text to OFF. An absent
				// property means NONE.
				if (value != null) {
					optimization = Boolean.valueOf(value) ? NdSystemProperties.METAPHOR_OPTIMIZATION_OVERRIDE_ON
							: NdSystemProperties.METAPHOR_OPTIMIZATION_OVERRIDE_OFF;
				} else {
					optimization = NdSystemProperties.METAPHOR_OPTIMIZATION_OVERRIDE_NONE;
				}
				setMetaphorOptimizationOverride(optimization);
			} catch (RuntimeException ex) {
			}
		} else {
			optimization = metaphorOptimizationOverride;
		}

		return optimization;
	}

	/**
	 * Sets the imperativeflow enabled flag.
	 * 
	 * @param imperativeFlowModeDefaultEnabled
	 *            whether Imperative flow Mode is to be enabled.
	 */
	public static void setImperativeFlowModeDefaultEnabled(boolean imperativeFlowModeDefaultEnabled) {
		NdSystemProperties.imperativeFlowModeDefaultEnabled = imperativeFlowModeDefaultEnabled;
		imperativeFlowModeDefaultEnabledSet = true;
	}

	/**
	 * Indicates whether imperative flow mode is to be enabled.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isImperativeFlowModeDefaultEnabled() {
		boolean enabled = false;
		if (!imperativeFlowModeDefaultEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.imperativeflow"); //$NON-NLS-1$
				setImperativeFlowModeDefaultEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = imperativeFlowModeDefaultEnabled;
		}
		return enabled;
	}

	/**
	 * Indicates whether imperative debug mode is to be enabled.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isImperativeDebugModeEnabled() {
		boolean enabled = false;
		if (!imperativeDebugModeEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.imperativedebugmode"); //$NON-NLS-1$
				setImperativeDebugModeEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = imperativeDebugModeEnabled;
		}

		return enabled;
	}

	/**
	 * Sets the imperative debug mode enabled flag.
	 * 
	 * @param imperativeDebugModeEnabled
	 *            whether debug mode is to be enabled.
	 */
	public static void setImperativeDebugModeEnabled(boolean imperativeDebugModeEnabled) {
		NdSystemProperties.imperativeDebugModeEnabled = imperativeDebugModeEnabled;
		imperativeDebugModeEnabledSet = true;
	}

	/**
	 * Sets the validatingDefaultSAXParserEnabled flag.
	 * 
	 * @param validatingDefaultSAXParserEnabled
	 *            whether XML validation is to be enabled for default SAX parsers.
	 */
	public static void setValidatingDefaultSAXParserEnabled(boolean validatingDefaultSAXParserEnabled) {
		NdSystemProperties.validatingDefaultSAXParserEnabled = validatingDefaultSAXParserEnabled;
		validatingDefaultSAXParserEnabledSet = true;
	}

	/**
	 * Indicates whether XML validation is to be enabled for default SAX parsers.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isValidatingDefaultSAXParserEnabled() {
		boolean enabled = false;
		if (!validatingDefaultSAXParserEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.validatingSAXParser"); //$NON-NLS-1$
				setValidatingDefaultSAXParserEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = validatingDefaultSAXParserEnabled;
		}
		return enabled;
	}

	/**
	 * Indicates whether the metaphor verify command (for running verifier via commandline) is to be enabled.
	 * Defaults to false
	 * 
	 * @return <code>metaphorVerifyCommandEnabled</code>
	 */
	public static boolean isMetaphorVerifyCommandEnabled() {
		boolean enabled = false;
		if (!metaphorVerifyCommandEnabledSet) {
			enabled = getBooleanSystemProperty("nd.showMetaphorVerifyCommand"); //$NON-NLS-1$
			setMetaphorVerifyCommandEnabled(enabled);
		} else {
			enabled = metaphorVerifyCommandEnabled;
		}

		return enabled;
	}

	/**
	 * Set whether the metaphor verify command (for running verifier via commandline) is to be enabled.
	 */
	public static void setMetaphorVerifyCommandEnabled(boolean metaphorVerifyCommandEnabled) {
		NdSystemProperties.metaphorVerifyCommandEnabled = metaphorVerifyCommandEnabled;
		metaphorVerifyCommandEnabledSet = true;
	}

	/**
	 * Indicates whether the metaphor decision graphs tab (for visualizing decision graphs in metaphor context) is to
	 * be enabled. Defaults to false
	 * 
	 * @return <code>decisionGraphsEnabled</code>
	 */
	public static boolean isDecisionGraphsEnabled() {
		// Always reset to disabled
		setDecisionGraphsEnabled(false);

		// Never enabled for .NET
		return decisionGraphsEnabled && !NdDotNETLib.isDotNETSupportEnabled();
	}

	/**
	 * Set whether the metaphor decision graphs (for visualizing decision graphs in metaphor context) is to be enabled.
	 */
	public static void setDecisionGraphsEnabled(boolean decisionGraphsEnabled) {
		NdSystemProperties.decisionGraphsEnabled = decisionGraphsEnabled;
		decisionGraphsEnabledSet = true;
	}

	/**
	 * Indicates whether allows to use SRL Template manager at runtime phase (engine depended code). Defaults to false
	 * 
	 * @return <code>srlTemplateManagerEnabled</code>
	 */
	public static boolean isSrlTemplateManagerEnabled() {
		if (!srlTemplateManagerEnabledSet) {
			setSrlTemplateManagerEnabled(getBooleanSystemProperty("nd.srlTemplates"));
		}

		return srlTemplateManagerEnabled;
	}

	/**
	 * Set whether use srl templates at runtime phase
	 * 
	 * @param srlTemplateManagerEnabled
	 */
	public static void setSrlTemplateManagerEnabled(boolean srlTemplateManagerEnabled) {
		NdSystemProperties.srlTemplateManagerEnabled = srlTemplateManagerEnabled;
		srlTemplateManagerEnabledSet = true;
	}

	/**
	 * Indicates whether the metaphor utility for running dynamic metaphor in decision table (metaphor editor dynamic
	 * metaphor in decision table utility) is to be enabled. Defaults from product property enableDynamicMetaphorInDecTable
	 * or true
	 * 
	 * @return <code>dynamicMetaphorInDecisionTableEnabled</code>
	 */
	public static boolean isDynamicMetaphorInDecisionTableEnabled() {
		boolean enabled = false;
		if (!dynamicMetaphorInDecisionTableEnabledSet) {
			// An absent property means enabled. Only a present value other than "true" disables
			// it.
			String value = getSystemProperty("nd.enableDynamicMetaphorInDecTable"); //$NON-NLS-1$
			if (null != value) {
				enabled = Boolean.valueOf(value);
			} else {
				enabled = true;
			}
			setDynamicMetaphorInDecisionTableEnabled(enabled);
		} else {
			enabled = dynamicMetaphorInDecisionTableEnabled;
		}

		return enabled;
	}

	/**
	 * Indicates whether the metaphor utility for running dynamic metaphor in score card is to be enabled.
	 * Defaults from product property enableDynamicMetaphorInScoreCard or true
	 * 
	 * @return <code>dynamicMetaphorInScoreCardEnabled</code>
	 */
	public static boolean isDynamicMetaphorInScoreCardEnabled() {
		boolean enabled = false;
		if (!dynamicMetaphorInScoreCardEnabledSet) {
			// An absent property means enabled. Only a present value other than "true" disables
			// it.
			String value = getSystemProperty("nd.enableDynamicMetaphorInScoreCard"); //$NON-NLS-1$
			if (null != value) {
				enabled = Boolean.valueOf(value);
			} else {
				enabled = true;
			}
			setDynamicMetaphorInScoreCardEnabled(enabled);
		} else {
			enabled = dynamicMetaphorInScoreCardEnabled;
		}

		return enabled;
	}

	/**
	 * Indicates value of 'nd.applet_alwaysuse_jars' system property.
	 * 
	 * Always 'true' outside the development tree; otherwise defaults to 'true' if not present.
	 * 
	 * @return Indication for applet decision regards use of jars or non-jar classes.
	 */
	public static boolean includeAppletJars() {
		// Outside the development tree this is always true, and neither the property nor the
		// cached setting is consulted.
		if (!NdProductInfo.isInDevelopmentTree()) {
			return true;
		}

		boolean enabled = false;
		if (!includeAppletJarsSet) {
			String value = getSystemProperty("nd.applet_alwaysuse_jars"); //$NON-NLS-1$
			if (null != value) {
				enabled = Boolean.valueOf(value);
			} else {
				// Force included as default
				enabled = true;
			}
			setIncludeAppletJarsEnabled(enabled);
		} else {
			enabled = includeAppletJars;
		}

		return enabled;
	}

	/**
	 * Set inclusion of jars for applet content.
	 * 
	 * @param enable
	 *            State to indicate whether to include jars for applet content.
	 */
	public static void setIncludeAppletJarsEnabled(boolean enable) {
		includeAppletJars = enable;
		includeAppletJarsSet = true;
	}

	/**
	 * Set whether the metaphor utility for running dynamic metaphor in decision table (metaphor editor dynamic
	 * metaphor in decision table utility) is to be enabled.
	 */
	public static void setDynamicMetaphorInDecisionTableEnabled(boolean dynamicMetaphorInDecisionTableEnabled) {
		NdSystemProperties.dynamicMetaphorInDecisionTableEnabled = dynamicMetaphorInDecisionTableEnabled;
		NdSystemProperties.dynamicMetaphorInDecisionTableEnabledSet = true;
	}

	/**
	 * Set whether the metaphor utility for running dynamic metaphor in score card is to be enabled.
	 */
	public static void setDynamicMetaphorInScoreCardEnabled(boolean dynamicMetaphorInScoreCardEnabled) {
		NdSystemProperties.dynamicMetaphorInScoreCardEnabled = dynamicMetaphorInScoreCardEnabled;
		NdSystemProperties.dynamicMetaphorInScoreCardEnabledSet = true;
	}

	/**
	 * Indicates whether provider return values need to be checked.
	 * 
	 * @return <code>true</code> for enabled, <code>false</code> otherwise
	 */
	public static boolean isCheckProviderReturnValuesEnabled() {
		boolean enabled = false;
		if (!checkProviderReturnValuesEnabledSet) {
			enabled = getBooleanSystemProperty("nd.checkProviderReturnValues"); //$NON-NLS-1$
			setCheckProviderReturnValuesEnabled(enabled);
		} else {
			enabled = checkProviderReturnValuesEnabled;
		}

		return enabled;
	}

	/**
	 * Sets the checkProviderReturnValues flag.
	 * 
	 * @param checkProviderReturnValuesEnabled
	 *            determines whether provider return values need to be checked.
	 */
	public static void setCheckProviderReturnValuesEnabled(boolean checkProviderReturnValuesEnabled) {
		NdSystemProperties.checkProviderReturnValuesEnabled = checkProviderReturnValuesEnabled;
		checkProviderReturnValuesEnabledSet = true;
	}

	/**
	 * Debug mode for progress monitors.
	 * 
	 * @return true to activate progress monitor debug mode.
	 */
	public static boolean isDebugProgressMonitorsEnabled() {
		if (!debugProgressMonitorsEnabledSet) {
			boolean enabled = getBooleanSystemProperty("nd.debugProgress"); //$NON-NLS-1$
			setDebugProgressMonitorsEnabled(enabled);
		}

		return debugProgressMonitorsEnabled;
	}

	/**
	 * Sets whether debug mode for progress monitors is active.
	 */
	public static void setDebugProgressMonitorsEnabled(boolean debugProgressEnabled) {
		NdSystemProperties.debugProgressMonitorsEnabled = debugProgressEnabled;
		debugProgressMonitorsEnabledSet = true;
	}

	/**
	 * Indicate the number of milliseconds each work item is to sleep during progress monitor debug mode.
	 */
	public static int getDebugProgressMonitorsWorkSleepMs() {
		int sleep = NdSystemProperties.debugProgressMonitorsWorkSleepMs;
		if (!NdSystemProperties.debugProgressMonitorsWorkSleepMsSet) {
			String rawData = getSystemProperty("nd.debugProgressSleepMs"); //$NON-NLS-1$
			// The sleep time defaults to 50 ms. An empty or non-integer value marks the setting as
			// resolved and keeps the current value, so the property is not parsed again.
			if (rawData != null && rawData.length() > 0) {
				try {
					sleep = Integer.parseInt(rawData);
					setDebugProgressMonitorsWorkSleepMs(sleep);
				} catch (RuntimeException ex) {
					NdSystemProperties.debugProgressMonitorsWorkSleepMsSet = true;
				}
			} else {
				NdSystemProperties.debugProgressMonitorsWorkSleepMsSet = true;
			}
		}

		return sleep;
	}

	/**
	 * Sets the number of milliseconds each work item is to sleep during progress monitor debug mode.
	 */
	public static void setDebugProgressMonitorsWorkSleepMs(int sleepMs) {
		NdSystemProperties.debugProgressMonitorsWorkSleepMs = sleepMs;
		NdSystemProperties.debugProgressMonitorsWorkSleepMsSet = true;
	}

	/**
	 * Indicates whether Java version determined is less than Java 1.3.
	 * 
	 * @return <code>true</code> if Java version below 1.3 is used
	 */
	public static boolean isUsingSwing111() {
		JavaVersion version = getJavaVersionType();

		// Only the 1.1 and 1.2 constants match. Versions before 1.1 give false.
		return version == JAVA_VERSION_11 || version == JAVA_VERSION_12;
	}

	public static void setSunJava2dD3dOffIfNeeded() {
		final String propertyToSet = "sun.java2d.d3d"; //$NON-NLS-1$

		// Direct3D is turned off only on a Sun/Oracle JVM, on Windows, at Java 1.8.
		if (getJavaVendorType() == JAVA_VENDOR_JAVASOFT && isOSWindows() && getJavaVersionType() == JAVA_VERSION_18) {
			try {
				NdAccessController.doPrivileged(new NdPrivilegedAction() {
					@Override
					public Object run() {
						Properties temp = System.getProperties();
						temp.put(propertyToSet, _FALSE);
						System.setProperties(temp);
						return null;
					}
				});

			} catch (SecurityException e) {
				System.err.println(NdStrings.format3("FailedToSetSystemProperty", propertyToSet, _FALSE, e)); //$NON-NLS-1$
			}
		}
	}

	public static void setSunJava2dUIScaleOffIfNeeded() {
		final String propertyToSet = "sun.java2d.uiScale.enabled";
		// UI scaling is turned off on Java 11 and later. A refused permission is only reported to
		// stderr.
		if (isJavaVersionAtLeast(JAVA_VERSION_JDK11)) {
			try {
				NdAccessController.doPrivileged(new NdPrivilegedAction() {
					@Override
					public Object run() {
						Properties temp = System.getProperties();
						temp.put(propertyToSet, _FALSE);
						System.setProperties(temp);
						return null;
					}
				});

			} catch (SecurityException e) {
				System.err.println(NdStrings.format3("FailedToSetSystemProperty", propertyToSet, _FALSE, e)); //$NON-NLS-1$
			}
		}
	}

	public static void setDefaultJaxbContextFactory() {
		final String jaxbContextFactoryPropertyName = JAXB_CONTEXT_FACTORY;
		final String configuredValue = getSystemProperty(jaxbContextFactoryPropertyName);
		final String jaxbContextFactoryValue = configuredValue != null ? configuredValue : JAXB_CONTEXT_FACTORY_DEFAULT_VALUE;
		try {
			NdAccessController.doPrivileged(new NdPrivilegedAction() {
				@Override
				public Object run() {
					// The JVM property is checked again inside the privileged block and is never
					// replaced. The value taken from an override, .NET or the environment only
					// applies when the JVM property itself is unset.
					if (System.getProperty(jaxbContextFactoryPropertyName) == null) {
						Properties temp = System.getProperties();
						temp.put(jaxbContextFactoryPropertyName, jaxbContextFactoryValue);
						System.setProperties(temp);
					}
					return null;
				}
			});
		} catch (SecurityException e) {
			System.err.println(NdStrings.format3("FailedToSetSystemProperty", jaxbContextFactoryPropertyName, jaxbContextFactoryValue, e)); //$NON-NLS-1$ 
		}
	}

	/**
	 * Returns the advisor home directory.
	 * 
	 * @return the advisor home directory
	 */
	public static String getAdvisorHome() {
		return getSystemProperty(ADVISOR_HOME_PROPERTY_NAME);
	}

	/**
	 * Obtains a boolean system property value via {@link NdSystemProperties#getSystemProperty(String)}. The default
	 * value is {@code false}.
	 * 
	 * @param name
	 *            The name of the property.
	 * 
	 * @return The boolean value for the specified property. The default is {@code false}.
	 */
	public static boolean getBooleanSystemProperty(String name) {
		return getBooleanSystemProperty(name, false);
	}

	/**
	 * Obtains a boolean system property value via {@link NdSystemProperties#getSystemProperty(String)}.
	 * 
	 * @param name
	 *            The name of the property.
	 * @param defaultvalue
	 *            The default value to be used when the property is not set.
	 * 
	 * @return The boolean value for the specified property.
	 */
	public static boolean getBooleanSystemProperty(String name, boolean defaultvalue) {
		// Any present value other than "true" (case-insensitive), including "", gives false.
		// defaultvalue is used only when the property is absent.
		boolean enabled = defaultvalue;
		String value = getSystemProperty(name);
		if (null != value) {
			enabled = Boolean.valueOf(value);
		}

		return enabled;
	}

	/**
	 * Indicates whether Advisor is running in Eclipse
	 * 
	 * @return <code>true</code> for running in Eclipse, <code>false</code> otherwise
	 */
	public static boolean isRunningInEclipse() {
		final String eclipseSystemProperty = "ADVISOR_RUNNING_IN_ECLIPSE"; //$NON-NLS-1$
		boolean running;

		// An override is used first. Otherwise the JVM or environment lookup is tried only when
		// the security manager allows reading the property, and false is used if it does not.
		final String value = NdSystemProperties.overriddenSystemProperties.getProperty(eclipseSystemProperty);

		if (null == value) {
			if (NdSystemProperties.isPropertyAccessAllowed(eclipseSystemProperty)) {
				running = NdSystemProperties.getBooleanSystemProperty(eclipseSystemProperty);
			} else {
				running = false;
			}
		} else {
			running = Boolean.valueOf(value);
		}

		return running;
	}

	/**
	 * <p>
	 * Gets the Java system properties, merged with the .NET properties when .NET support is enabled and with
	 * the properties overridden through {@link #setSystemProperty(String, String)}.
	 * </p>
	 * <p>
	 * If a {@link SecurityException} is thrown, an empty set is used as base. Additionally the
	 * returned <code>Properties</code> object may not contain all key,value pairs that
	 * {@link System#getProperties()} returns, if a property name blacklist is set or the current security manager
	 * allowed only a subset of properties to be accessed.
	 * </p>
	 * 
	 * @return the Properties of this class.
	 */
	public static Properties getSystemProperties() {
		// Merge precedence, where later sources win: filtered JVM properties, then .NET
		// configuration settings, then overrides from setSystemProperty.
		Properties runningSystemProperties = (Properties) getFilteredSystemProperties().clone();
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			Properties osSystemProperties = getDotNETSystemProperties();
			Enumeration propertyNames = osSystemProperties.propertyNames();
			while (propertyNames.hasMoreElements()) {
				String key = (String) propertyNames.nextElement();
				runningSystemProperties.put(key, osSystemProperties.getProperty(key));
			}
		}
		Enumeration propertyNames = NdSystemProperties.overriddenSystemProperties.propertyNames();
		while (propertyNames.hasMoreElements()) {
			String key = (String) propertyNames.nextElement();
			runningSystemProperties.put(key, NdSystemProperties.overriddenSystemProperties.getProperty(key));
		}
		return runningSystemProperties;
	}

	private static String lookupSystemProperty(String name) {
		return lookupSystemProperty(name, true);
	}

	private static String lookupSystemPropertyWithoutFallback(String name) {
		return lookupSystemProperty(name, false);
	}

	private static String lookupSystemProperty(String name, boolean doExtraLookups) {
		boolean lookupEnvVars = true;
		return lookupSystemPropertyInternal(name, doExtraLookups, lookupEnvVars);
	}

	/**
	 * Lookup order, where the first non-null value wins: overrides set through setSystemProperty,
	 * then .NET configuration settings when .NET support is on, then the JVM property when
	 * doExtraLookups is set, then the environment. An override therefore hides the JVM and
	 * environment values even when it is set to a different value.
	 */
	private static String lookupSystemPropertyInternal(String name, boolean doExtraLookups, boolean lookupEnvVars) {
		String retVal = overriddenSystemProperties.getProperty(name);

		if (retVal == null && NdDotNETLib.isDotNETSupportEnabled()) {
			retVal = getDotNETSystemProperty(name);
		}

		if (doExtraLookups && retVal == null) {
			retVal = NdSystemProperties.getSystemPropertyValue(name);
		}

		if (retVal == null && lookupEnvVars) {
			String key;

			if (NdDotNETLib.isDotNETSupportEnabled()) {
				key = name;
				try {
					retVal = NdDotNETLib.getEnvironmentSupport().getProperty(key);
				} catch (NdSecurityException ns) {
					retVal = null;
				}
			} else {
				// Outside Windows, dots in the name are looked up as underscores in the environment
				if (!NdSystemProperties.isOSWindows() && name.indexOf('.') >= 0) {
					key = name.replace('.', '_');
				} else {
					key = name;
				}

				// retVal is always null at this point because the enclosing block already requires
				// it.
				if (retVal == null) {
					retVal = getEnvironmentVariableValue(key);
				}
			}
		}

		return retVal;
	}

	/**
	 * Check whether the specified product property name is listed on the 'nd.propertyNameBlacklist' system property.
	 * Protected property names are never blacklisted.
	 * 
	 * @param productPropertyName
	 *            The product property name to check.
	 * 
	 * @return {@code true} when {@code productPropertyName} is in the blacklist of property names, otherwise
	 *         {@code false}.
	 */
	private static boolean isPropertyNameBlacklisted(String productPropertyName) {

		boolean result = false;
		if (!isProtectedPropertyName(productPropertyName)) {
			result = getPropertyNameBlacklist().containsKey(productPropertyName);
		}
		return result;
	}

	/**
	 * This check is what stops endless recursion. Reading the blacklist calls getSystemProperty,
	 * which calls runPropertyAction, which calls isPropertyNameBlacklisted again. The protected
	 * names skip the blacklist lookup and so end that chain. The underscore form is protected too:
	 * "nd.propertyNameBlacklist" also matches "nd_propertyNameBlacklist", the name used for the
	 * environment lookup outside Windows.
	 */
	private static boolean isProtectedPropertyName(String productPropertyName) {

		// Results are kept in an unsynchronized HashMap that is never cleared, so it gains one
		// entry for each distinct name ever checked.
		Boolean result = NdSystemProperties.propertyNameCheckCache.get(productPropertyName);
		if (result == null) {
			result = Boolean.FALSE;
			int i = 0;
			while (i < NdSystemProperties.blacklistProtectedPropertyNames.length && !result) {
				String protectedPropertyName = NdSystemProperties.blacklistProtectedPropertyNames[i];
				result = protectedPropertyName.equals(productPropertyName)
						|| protectedPropertyName.replaceAll("\\.", "_").equals(productPropertyName); //$NON-NLS-1$ //$NON-NLS-2$
				i++;
			}
			NdSystemProperties.propertyNameCheckCache.put(productPropertyName, result);
		}

		return result;
	}

	/**
	 * Blacklisted names run the action directly, outside doPrivileged, so the caller's own
	 * permissions apply to them. A SecurityException from that path is not caught here and reaches
	 * the caller. For every other name, a denied privileged call is treated the same as an absent
	 * value and returns null.
	 */
	private static String runPropertyAction(String checkProperty, NdPrivilegedAction action) {
		String result = null;

		if (isPropertyNameBlacklisted(checkProperty)) {
			// For blacklisted properties, just run without trying to acquire permission.
			result = (String) action.run();
		} else {
			// We want to be tolerant of permission failures if possible.
			try {
				result = (String) NdAccessController.doPrivileged(action);
			} catch (SecurityException ex) {
				result = null;
			}
		}

		return result;
	}

	private static String getEnvironmentVariableValue(String checkEnv) {
		return runPropertyAction(checkEnv, new GetEnvironmentVariableAction(checkEnv));
	}

	private static String getSystemPropertyValue(String checkProperty) {
		return runPropertyAction(checkProperty, new GetSystemPropertyAction(checkProperty));
	}

	/**
	 * See docs of getSystemProperties.
	 * 
	 * @return A Properties instance of those properties visible in the current security manager.
	 */
	private static Properties getFilteredSystemProperties() {
		// Initially, use an unfiltered list of system properties.
		Properties candidate = null;
		GetSystemPropertiesAction action = new GetSystemPropertiesAction();
		try {
			candidate = (Properties) NdAccessController.doPrivileged(action);
		} catch (SecurityException ex) {
			candidate = new Properties();
		}

		Properties result = null;
		// Filtering only happens when a blacklist exists and there are properties to filter.
		// Otherwise the result is the object returned by System.getProperties() itself, not a
		// copy, so callers that change it change the JVM properties.
		if (!getPropertyNameBlacklist().isEmpty() && candidate.size() > 0) {
			// A blacklist is set, so filter the system properties.
			result = new Properties();
			Enumeration keys = candidate.propertyNames();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (!isPropertyNameBlacklisted(key)) {
					try {
						// Each key is copied under its own privileged call, so a key that is
						// denied is dropped without losing the rest.
						NdAccessController.doPrivileged(new CopyPropertyAction(result, candidate, key));
					} catch (SecurityException ex) {
						/* Drop property if we cannot access it */
					}
				} else {
					// Blacklisted keys are not dropped. They are re-read with the caller's own
					// permissions (kvPair.run() without doPrivileged) and copied only when that
					// read returns a value. Properties the caller cannot see are left out
					// silently.
					String inheritedValue = null;
					try {
						NdPrivilegedAction kvPair = new GetSystemPropertyAction(key);
						inheritedValue = (String) kvPair.run();
					} catch (SecurityException ex2) {
						/* Drop property if we cannot access it */
					}
					if (inheritedValue != null) {
						try {
							NdAccessController.doPrivileged(new SetPropertyAction(result, key, inheritedValue));
						} catch (SecurityException ex) {
							/* Drop property if we cannot access it */
						}
					}
				}
			}
		} else {
			result = candidate;
		}

		return result;
	}

	/**
	 * Retrieve the names given as blacklisted in the given string.
	 * 
	 * @param blacklistProperty
	 *            A blacklist of properties delimited by ":") to be restricted.
	 * @return A map of the property names.
	 */
	private static NdHashMap parsePropertyNameBlacklist(String blacklistProperty) {
		// Names are split on ':' and trimmed, and empty tokens are skipped. For example, "a: b::c"
		// gives the keys a, b and c. The blacklist property's own name is never added, so the
		// blacklist cannot hide itself.
		NdHashMap result = new NdHashMap();
		StringTokenizer tk = new StringTokenizer(blacklistProperty, ":"); //$NON-NLS-1$
		while (tk.hasMoreTokens()) {
			String next = tk.nextToken();
			if (!NdSystemProperties.PROPERTY_NAME_BLACKLIST_PROPERTY.equals(next)) {
				result.put(next.trim(), Boolean.TRUE);
			}
		}
		return result;
	}

	/**
	 * Retrieves the blacklist of all flagged property names given in the system property 'nd.propertyNameBlacklist'.
	 * The names are delimited with ':', are used as is (they are case sensitive), and are mapped to true.
	 * 
	 * @return A map of the blacklist property names. This will never be <code>null</code>,
	 *         although it can be empty, if no blacklist property name exists.
	 */
	protected static NdHashMap getPropertyNameBlacklist() {
		// The property is read and parsed again on every call, with no caching, so a changed value
		// takes effect at once. Every filtered lookup pays for this parse.
		NdHashMap result = new NdHashMap();

		String blacklistProperty = getSystemProperty(PROPERTY_NAME_BLACKLIST_PROPERTY);
		if (null != blacklistProperty) {
			result = parsePropertyNameBlacklist(blacklistProperty);
		}

		return result;
	}

	/**
	 * Overrides a system property for the lookups of this class.
	 * 
	 * @param propertyName
	 *            The property name.
	 * @param value
	 *            The value of the property.
	 */
	public static void setSystemProperty(String propertyName, String value) {

		// Overrides of a blacklisted name, or of the blacklist property itself, are dropped
		// silently with no error. Overrides are kept only in overriddenSystemProperties and are
		// never written to the JVM properties.
		if (!NdSystemProperties.isPropertyNameBlacklisted(propertyName)
				&& !NdSystemProperties.PROPERTY_NAME_BLACKLIST_PROPERTY.equals(propertyName)) {
			overriddenSystemProperties.put(propertyName, value);
		}

		// Product caches are cleared whenever ADVISOR_HOME is passed in, even if the override was
		// dropped above.
		if (ADVISOR_HOME_PROPERTY_NAME.equals(propertyName)) {
			NdProductInfo.clearCaches();
		}
	}

	public static String getSystemProperty(String propertyName) {
		String result = null;
		// "advisor.home", "ADVISOR.HOME" and "advisor_home" are aliases. Each resolves through
		// ADVISOR_HOME first, then "advisor.home", then, under .NET only, the NdAdvisorBuilder
		// install directory. An unset ADVISOR_HOME follows the same fallback at 2369.
		if (ADVISOR_DOT_HOME_PROPERTY.equals(propertyName) || ADVISOR_DOT_HOME_UPPER_PROPERTY.equals(propertyName)
				|| ADVISOR_HOME_LOWER_PROPERTY.equals(propertyName)) {
			// Alternative spellings of the advisor home property resolve like ADVISOR_HOME
			result = lookupSystemProperty(ADVISOR_HOME_PROPERTY_NAME);
			if (result == null) {
				result = lookupSystemProperty(ADVISOR_DOT_HOME_PROPERTY);
				if ((result == null) && (NdDotNETLib.isDotNETSupportEnabled())) {
					result = NdProductInfo.getInstallDirectory("NdAdvisorBuilder"); //$NON-NLS-1$
				}
			}
		} else {
			// lookup local
			result = lookupSystemProperty(propertyName);
			if (result == null) {
				// "user.dir" never resolves to null. The current directory "." stands in when no
				// source provides it.
				if (USER_DIR_PROPERTY.equals(propertyName)) {
					result = ".";
				} else if (ADVISOR_HOME_PROPERTY_NAME.equals(propertyName)) {
					result = lookupSystemProperty(ADVISOR_DOT_HOME_PROPERTY);
					if ((result == null) && (NdDotNETLib.isDotNETSupportEnabled())) {
						result = NdProductInfo.getInstallDirectory("NdAdvisorBuilder"); //$NON-NLS-1$
					}
				} else if (ADVISOR_EXAMPLES_HOME_PROPERTY.equals(propertyName)) {
					result = NdProductInfo.getInstallDirectory("NdAdvisorExamples"); //$NON-NLS-1$
				} else if (ADVISOR_TUTORIALS_HOME_PROPERTY.equals(propertyName)) {
					result = NdProductInfo.getInstallDirectory("NdAdvisorTutorials"); //$NON-NLS-1$
				} else if (ADVISOR_COMMON_HOME_PROPERTY.equals(propertyName)) {
					result = NdProductInfo.getInstallDirectory("NdAdvisorCommon"); //$NON-NLS-1$
				} else if (ADVISOR_ENGINE_HOME_PROPERTY.equals(propertyName)) {
					result = NdProductInfo.getInstallDirectory("NdAdvisor"); //$NON-NLS-1$
				} else if (ADVISOR_INNOVATOR_HOME_PROPERTY.equals(propertyName)) {
					result = NdProductInfo.getInstallDirectory("NdInnovator"); //$NON-NLS-1$
				} else if (ADVISOR_SERVER_HOME_PROPERTY.equals(propertyName)) {
					result = NdProductInfo.getInstallDirectory("NdAdvisorServer"); //$NON-NLS-1$
				} else if (ADVISOR_RMA_HOME_PROPERTY.equals(propertyName)) {
					result = NdProductInfo.getInstallDirectory("NdAdvisorRma"); //$NON-NLS-1$
				} else if (ADVISOR_BUILDER_HOME_PROPERTY.equals(propertyName)) {
					result = NdProductInfo.getInstallDirectory("NdAdvisorBuilder"); //$NON-NLS-1$
				} else if (ADVISOR_SIMULATOR_HOME_PROPERTY.equals(propertyName)) {
					result = NdProductInfo.getInstallDirectory("NdDecisionSimulator"); //$NON-NLS-1$
				} else if (ADVISOR_SMARTFORM_HOME_PROPERTY.equals(propertyName)
						|| ADVISOR_SMARTFORMS_HOME_PROPERTY.equals(propertyName)) {
					result = NdProductInfo.getInstallDirectory("NdSmartForm"); //$NON-NLS-1$
				} else if (ADVISOR_DAAS_HOME_PROPERTY.equals(propertyName)
						&& NdProductInfo.isInDevelopmentTree()) {
					result = NdProductInfo.getInstallDirectory("NdAdvisorDaas"); //$NON-NLS-1$
				}
			}
		}
		return result;
	}

	/**
	 * Gets the .NET system properties.
	 * 
	 * @return the .NET configuration settings.
	 * @throws NdWrappedRuntimeException
	 *             if the configuration settings cannot be obtained
	 */
	public static Properties getDotNETSystemProperties() {
		try {
			// Failures from the .NET configuration layer are rethrown unchecked, so every lookup
			// under .NET support can throw this way.
			return NdDotNETLib.getConfigurationSettingsSupport().getProperties();
		} catch (NdDotNETSupportException ex) {
			throw new NdWrappedRuntimeException(ex);
		}
	}

	/**
	 * Gets the .NET system property for the given key.
	 * 
	 * @param key
	 *            The key of the system property to retrieve
	 * @return the value of the system property, or null if the property value does not exist
	 */
	public static String getDotNETSystemProperty(String key) {
		return getDotNETSystemProperties().getProperty(key);
	}

	/**
	 * Without a security manager, access is always allowed.
	 */
	private static boolean isPropertyAccessAllowed(String property) {
		boolean result = true;
		SecurityManager security = System.getSecurityManager();
		if (security != null) {
			try {
				security.checkPropertyAccess(property);
			} catch (SecurityException ex) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns the external resource directories under which system resources will be located.
	 * 
	 * @return the external resource directories
	 */
	public static String[] getSystemExternalResourceDirs() {
		// The parsed directories are cached. If access to "nd.resourcepath" is later denied, an
		// empty array is returned instead of the cache, unless a .NET lookup still finds a value.
		String[] result = null;

		result = NdSystemProperties.systemExternalResourceDirs;
		if (result == null) {
			boolean enumerateAllSystemProperties = NdSystemProperties.isPropertyAccessAllowed("nd.resourcepath");
			if (enumerateAllSystemProperties || NdDotNETLib.isDotNETSupportEnabled()) {
				String resourcePaths = null;
				if (enumerateAllSystemProperties) {
					resourcePaths = lookupSystemProperty("nd.resourcepath"); //$NON-NLS-1$
				} else {
					resourcePaths = lookupSystemPropertyWithoutFallback("nd.resourcepath");
				}
				if (resourcePaths != null) {
					// Paths are split on the platform path separator and backslashes become '/'.
					// For example, on Windows "C:\r1;D:\r2" gives ["C:/r1", "D:/r2"]. A null or
					// absent value gives an empty array, never null.
					StringTokenizer tokens = new StringTokenizer(resourcePaths, File.pathSeparator);
					NdSystemProperties.systemExternalResourceDirs = new String[tokens.countTokens()];
					for (int i = 0; tokens.hasMoreTokens(); i++) {
						NdSystemProperties.systemExternalResourceDirs[i] = tokens.nextToken().replace('\\', '/');
					}
				} else {
					NdSystemProperties.systemExternalResourceDirs = new String[0];
				}

				result = NdSystemProperties.systemExternalResourceDirs;
			} else {
				result = new String[0];
			}
		} else {
			boolean enumerateAllSystemProperties = NdSystemProperties.isPropertyAccessAllowed("nd.resourcepath");
			if (!enumerateAllSystemProperties) {
				// Access denied: only the .NET lookup may still provide the resource path
				String resourcePaths = null;

				if (NdDotNETLib.isDotNETSupportEnabled()) {
					resourcePaths = lookupSystemPropertyWithoutFallback("nd.resourcepath");
				}

				if (resourcePaths == null) {
					result = new String[0];
				}
			}
		}

		return result;
	}

	/**
	 * Sets the external resource directories under which system resources will be located.
	 * 
	 * @param resourcePaths
	 *            A list of paths to check under which system lookups will occur, or null for none.
	 */
	public static void setSystemExternalResourceDirs(String resourcePaths) {
		// A null argument stores an empty array, not null, so the getter will not look the
		// property up again.
		if (resourcePaths != null) {
			StringTokenizer tokens = new StringTokenizer(resourcePaths, File.pathSeparator);
			NdSystemProperties.systemExternalResourceDirs = new String[tokens.countTokens()];
			for (int i = 0; tokens.hasMoreTokens(); i++) {
				NdSystemProperties.systemExternalResourceDirs[i] = tokens.nextToken().replace('\\', '/');
			}
		} else {
			NdSystemProperties.systemExternalResourceDirs = new String[0];
		}
	}

	/**
	 * Sets the set operations includes special value checking flag.
	 * 
	 * @param setOperationSpecialValueCheckingDisabled
	 *            whether special value checking for set operations is to be disabled.
	 */
	public static void setSetOperationSpecialValueCheckingDisabled(boolean setOperationSpecialValueCheckingDisabled) {
		NdSystemProperties.setOperationSpecialValueCheckingDisabled = setOperationSpecialValueCheckingDisabled;
		setOperationSpecialValueCheckingDisabledSet = true;
	}

	/**
	 * Indicates whether using set operations inclde special value checking has been disabled.
	 * 
	 * @return <code>true</code> if special value checking for set operations is disabled, <code>false</code>
	 *         otherwise
	 */
	public static boolean isSetOperationSpecialValueCheckingDisabled() {
		boolean disabled = false;
		if (!setOperationSpecialValueCheckingDisabledSet) {
			try {
				disabled = getBooleanSystemProperty("nd.setopnotspecial"); //$NON-NLS-1$
				setSetOperationSpecialValueCheckingDisabled(disabled);
			} catch (RuntimeException ex) {
			}
		} else {
			disabled = setOperationSpecialValueCheckingDisabled;
		}

		return disabled;
	}

	/**
	 * Sets the set operations compiled flag. Meaning set algorithms will be emitted instead of
	 * relying on calling external methods.
	 * 
	 * @param setOperationCompiledEnabled
	 *            whether calls to external methods implementing set algorithms is enabled
	 */
	public static void setSetOperationCompiledEnabled(boolean setOperationCompiledEnabled) {
		NdSystemProperties.setOperationCompiledEnabled = setOperationCompiledEnabled;
		setOperationCompiledEnabledSet = true;
	}

	/**
	 * Indicates whether using set operations external set alogrithm methods is enabled.
	 * 
	 * @return <code>true</code> if external calls to pre-defined set algorithms are enabled, <code>false</code>
	 *         otherwise
	 */
	public static boolean isSetOperationCompiledEnabled() {
		boolean enabled = false;

		if (!setOperationCompiledEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.setopcompiled"); //$NON-NLS-1$
				setSetOperationCompiledEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = setOperationCompiledEnabled;
		}

		return enabled;
	}

	/**
	 * Sets the set operations pre defined flag. Meaning "calls to method" implementation is used for
	 * execution of set operations.
	 * 
	 * @param setOperationPreDefinedEnabled
	 *            whether "calls to method" implementation is to be used for set operations
	 */
	public static void setSetOperationPreDefinedEnabled(boolean setOperationPreDefinedEnabled) {
		NdSystemProperties.setOperationPreDefinedEnabled = setOperationPreDefinedEnabled;
		setOperationPreDefinedEnabledSet = true;
	}

	/**
	 * Indicates whether using a "calls to methods" implementation for set operations is enabled.
	 * 
	 * @return <code>true</code> if external calls to pre-defined set algorithms are enabled, <code>false</code>
	 *         otherwise
	 */
	public static boolean isSetOperationPreDefinedEnabled() {
		boolean enabled = false;

		if (!setOperationPreDefinedEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.setoppredefined"); //$NON-NLS-1$
				setSetOperationPreDefinedEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = setOperationPreDefinedEnabled;
		}

		return enabled;
	}

	/**
	 * Sets the 'nd.setfunctionproviderdisplaysignatures' flag. Meaning function signatures are displayed.
	 * 
	 * @param functionProviderDisplaySignaturesEnabled
	 *            whether function signatures should be displayed
	 */
	public static void setFunctionProviderDisplaySignaturesEnabled(boolean functionProviderDisplaySignaturesEnabled) {
		NdSystemProperties.functionProviderDisplaySignaturesEnabled = functionProviderDisplaySignaturesEnabled;
		functionProviderDisplaySignaturesEnabledSet = true;
	}

	/**
	 * Indicates whether function signatures should be displayed.
	 * 
	 * @return <code>true</code> if function signatures should be displayed , <code>false</code> otherwise
	 */
	public static boolean isFunctionProviderDisplaySignaturesEnabled() {
		boolean enabled = false;
		if (!functionProviderDisplaySignaturesEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.setfunctionproviderdisplaysignatures"); //$NON-NLS-1$
				setFunctionProviderDisplaySignaturesEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = functionProviderDisplaySignaturesEnabled;
		}
		return enabled;
	}

	/**
	 * Sets whether scrollbars should be enabled in editors.
	 * 
	 * @param horizontalScrollbarInEditorsEnabled
	 *            whether scrollbars should be enabled in editors
	 */
	public static void setHorizontalScrollbarInEditorsEnabled(boolean horizontalScrollbarInEditorsEnabled) {
		NdSystemProperties.horizontalScrollbarInEditorsEnabled = horizontalScrollbarInEditorsEnabled;
		horizontalScrollbarInEditorsEnabledSet = true;
	}

	/**
	 * Indicates whether scrollbars should be enabled in editors.
	 * 
	 * @return <code>true</code> if scrollbars should be enabled in editors, <code>false</code>
	 *         otherwise
	 */
	public static boolean isHorizontalScrollbarInEditorsEnabled() {
		boolean enabled = false;
		if (!horizontalScrollbarInEditorsEnabledSet) {
			try {
				enabled = getBooleanSystemProperty("nd.hsbInEditors"); //$NON-NLS-1$
				setHorizontalScrollbarInEditorsEnabled(enabled);
			} catch (RuntimeException ex) {
			}
		} else {
			enabled = horizontalScrollbarInEditorsEnabled;
		}
		return enabled;
	}

	/**
	 * Sets whether validation of generated content should be disabled in editors.
	 * 
	 * @param generatedContentValidationDisabled
	 *            whether validation of generated content should be disabled in editors
	 */
	public static void setGeneratedContentValidationDisabled(boolean generatedContentValidationDisabled) {
		NdSystemProperties.generatedContentValidationDisabled = generatedContentValidationDisabled;
		generatedContentValidationDisabledSet = true;
	}

	/**
	 * Indicates whether validation of generated content should be disabled.
	 * 
	 * @return <code>true</code> if validation of generated content should be disabled in editors,
	 *         <code>false</code> otherwise
	 */
	public static boolean isGeneratedContentValidationDisabled() {
		boolean result = false;
		if (!generatedContentValidationDisabledSet) {
			try {
				result = getBooleanSystemProperty("nd.setgeneratedcontentvalidationdisabled"); //$NON-NLS-1$
				setGeneratedContentValidationDisabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = generatedContentValidationDisabled;
		}
		return result;
	}

	/**
	 * Sets whether referential integrity should be disabled.
	 * 
	 * @param referentialIntegrityDisabled
	 *            whether referential integrity should be disabled
	 */
	public static void setReferentialIntegrityDisabled(boolean referentialIntegrityDisabled) {
		NdSystemProperties.referentialIntegrityDisabled = referentialIntegrityDisabled;
		referentialIntegrityDisabledSet = true;
	}

	/**
	 * Indicates whether referential integrity should be disabled.
	 * 
	 * @return <code>true</code> if referential integrity should be disabled,
	 *         <code>false</code> otherwise
	 */
	public static boolean isReferentialIntegrityDisabled() {
		boolean result = false;
		if (!referentialIntegrityDisabledSet) {
			try {
				result = getBooleanSystemProperty("nd.referentialintegritydisabled"); //$NON-NLS-1$
				setReferentialIntegrityDisabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = referentialIntegrityDisabled;
		}
		return result;
	}

	/**
	 * Sets whether threaded resolver is to be enabled.
	 * 
	 * @param threadedResolverEnabled
	 *            whether threaded resolver support is to be enabled
	 */
	public static void setThreadedResolverEnabled(boolean threadedResolverEnabled) {
		NdSystemProperties.threadedResolverEnabled = threadedResolverEnabled;
		threadedResolverEnabledSet = true;
	}

	/**
	 * Sets whether generate obfuscated code is enabled or disabled.
	 * 
	 * @param generate
	 *            whether generate obfuscated is enabled
	 */
	public static void setGenerateObfuscatedCodeEnabled(boolean generate) {
		generateObfuscatedCodeEnabled = generate;
		generateObfuscatedCodeEnabledSet = true;
	}

	/**
	 * Indicates whether generate obfuscated code is enabled or disabled.
	 * 
	 * @return <code>true</code> whether generate obfuscated code is enabled,
	 *         <code>false</code> otherwise
	 */
	public static boolean isGenerateObfuscatedCode() {
		boolean result = false;
		if (!generateObfuscatedCodeEnabledSet) {
			try {
				result = getBooleanSystemProperty("nd.generateObf"); //$NON-NLS-1$
				setGenerateObfuscatedCodeEnabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = generateObfuscatedCodeEnabled;
		}
		return result;
	}

	/**
	 * Sets whether generate IBM AS/400 code is enabled or disabled.
	 * 
	 * @param generate
	 *            whether generate AS/400 code is enabled
	 */
	public static void setGenerateAS400CodeEnabled(boolean generate) {
		NdSystemProperties.generateAS400CodeEnabled = generate;
		NdSystemProperties.generateAS400CodeEnabledSet = true;
	}

	/**
	 * Indicates whether generate IBM AS/400 code is enabled or disabled.
	 * 
	 * @return <code>true</code> whether generate AS/400 code is enabled,
	 *         <code>false</code> otherwise
	 */
	public static boolean isGenerateAS400Code() {
		boolean result = false;
		if (!NdSystemProperties.generateAS400CodeEnabledSet) {
			try {
				result = getBooleanSystemProperty("nd.generateAS400"); //$NON-NLS-1$
				setGenerateAS400CodeEnabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = NdSystemProperties.generateAS400CodeEnabled;
		}
		return result;
	}

	/**
	 * Sets whether generate no default initialization is enabled or disabled.
	 * 
	 * @param generate
	 *            whether generate no default initialization is enabled
	 */
	public static void setGenerateNoDefaultInitialization(boolean generate) {
		NdSystemProperties.generateNoDefaultInitialization = generate;
		NdSystemProperties.generateNoDefaultInitializationSet = true;
	}

	/**
	 * Indicates whether generate no default initialization is enabled or disabled.
	 * 
	 * @return <code>true</code> whether generate no default initialization is enabled,
	 *         <code>false</code> otherwise
	 */
	public static boolean isGenerateNoDefaultInitialization() {
		boolean result = false;
		if (!NdSystemProperties.generateNoDefaultInitializationSet) {
			try {
				result = getBooleanSystemProperty("nd.generateNoDefaultInitialization"); //$NON-NLS-1$
				setGenerateNoDefaultInitialization(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = NdSystemProperties.generateNoDefaultInitialization;
		}
		return result;
	}

	/**
	 * Sets whether generate suppress subprogram copy is enabled or disabled.
	 * 
	 * @param generate
	 *            whether generate suppress subprogram copy is enabled
	 */
	public static void setGenerateSuppressSubprogramCopy(boolean generate) {
		NdSystemProperties.generateSuppressSubprogramCopy = generate;
		NdSystemProperties.generateSuppressSubprogramCopySet = true;
	}

	/**
	 * Indicates whether generate suppress subprogram copy is enabled or disabled.
	 * 
	 * @return <code>true</code> whether generate suppress subprogram copy is enabled,
	 *         <code>false</code> otherwise
	 */
	public static boolean isGenerateSuppressSubprogramCopy() {
		boolean result = false;
		if (!NdSystemProperties.generateSuppressSubprogramCopySet) {
			try {
				result = getBooleanSystemProperty("nd.generateSuppressSubprogramCopy"); //$NON-NLS-1$
				setGenerateSuppressSubprogramCopy(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = NdSystemProperties.generateSuppressSubprogramCopy;
		}
		return result;
	}

	/**
	 * Sets whether COBOL target debug comments are enabled for imperative compilation.
	 * 
	 * @param cobolTargetDebugCommentEnabled
	 *            whether COBOL target debug comments are to be enabled
	 */
	public static void setCobolTargetDebugCommentEnabled(boolean cobolTargetDebugCommentEnabled) {
		NdSystemProperties.cobolTargetDebugCommentEnabled = cobolTargetDebugCommentEnabled;
		NdSystemProperties.cobolTargetDebugCommentEnabledSet = true;
	}

	/**
	 * Indicates whether isCobolTargetDebugCommentEnabled is enabled.
	 * 
	 * @return <code>true</code> if isCobolTargetDebugCommentEnabled is enabled,
	 *         <code>false</code> otherwise
	 */
	public static boolean isCobolTargetDebugCommentEnabled() {
		boolean result = false;
		if (!NdSystemProperties.cobolTargetDebugCommentEnabledSet) {
			try {
				result = getBooleanSystemProperty("nd.cobolTargetDebugComment"); //$NON-NLS-1$
				setCobolTargetDebugCommentEnabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = NdSystemProperties.cobolTargetDebugCommentEnabled;
		}
		return result;
	}

	/**
	 * Sets common code directory for Cobol.
	 * 
	 * @param cobolCommonCodeDirectory
	 *            common code directory for Cobol
	 */
	public static void setCobolCommonCodeDirectory(String cobolCommonCodeDirectory) {
		NdSystemProperties.cobolCommonCodeDirectory = cobolCommonCodeDirectory;
		NdSystemProperties.cobolCommonCodeDirectorySet = true;
	}

	/**
	 * Returns directory in which to find common code for Cobol.
	 * 
	 * @return directory in which to find common code for Cobol
	 */
	public static String getCobolCommonCodeDirectory() {
		String result = null;
		if (!NdSystemProperties.cobolCommonCodeDirectorySet) {
			try {
				result = getSystemProperty("nd.cobolCommonCode"); //$NON-NLS-1$
				// Without the property, the path comes from the install layout. In the development
				// tree it is <NdAdvisorCommon>/../install/cobol/CommonCobolFiles, otherwise
				// <ADVISOR_HOME>/bin/CommonCobolFiles.
				if (result == null) {
					if (NdProductInfo.isInDevelopmentTree()) {
						result = NdProductInfo.getInstallDirectory("NdAdvisorCommon") + File.separator //$NON-NLS-1$ 
								+ ".." + File.separator + "install" + File.separator + "cobol" + File.separator //$NON-NLS-1$ //$NON-NLS-2$
								+ "CommonCobolFiles"; //$NON-NLS-1$
					} else {
						result = NdSystemProperties.getAdvisorHome() + File.separator + "bin" + File.separator //$NON-NLS-1$  
								+ "CommonCobolFiles"; //$NON-NLS-1$
					}
				}

				NdSystemProperties.setCobolCommonCodeDirectory(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = NdSystemProperties.cobolCommonCodeDirectory;
		}
		return result;

	}

	/**
	 * Sets common code directory for hnc.
	 * 
	 * @param hncCommonCodeDirectory
	 *            common code directory for hnc
	 */
	public static void setHncCommonCodeDirectory(String hncCommonCodeDirectory) {
		NdSystemProperties.hncCommonCodeDirectory = hncCommonCodeDirectory;
		NdSystemProperties.hncCommonCodeDirectorySet = true;
	}

	/**
	 * Returns directory in which to find common code for hnc.
	 * 
	 * @return directory in which to find common code for hnc
	 */
	public static String getHncCommonCodeDirectory() {
		String result = null;
		if (!NdSystemProperties.hncCommonCodeDirectorySet) {
			try {
				result = getSystemProperty("nd.hncCommonCode"); //$NON-NLS-1$
				// Without the property, the path is
				// <NdAdvisorCommon>/../install/hnc/CommonHncFiles in the development tree,
				// otherwise <ADVISOR_HOME>/bin/CommonHncFiles.
				if (result == null) {
					if (NdProductInfo.isInDevelopmentTree()) {
						result = NdProductInfo.getInstallDirectory("NdAdvisorCommon") + File.separator //$NON-NLS-1$ 
								+ ".." + File.separator + "install" + File.separator + "hnc" + File.separator //$NON-NLS-1$ //$NON-NLS-2$
								+ "CommonHncFiles"; //$NON-NLS-1$
					} else {
						result = NdSystemProperties.getAdvisorHome() + File.separator + "bin" + File.separator //$NON-NLS-1$  
								+ "CommonHncFiles"; //$NON-NLS-1$
					}
				}

				NdSystemProperties.setHncCommonCodeDirectory(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = NdSystemProperties.hncCommonCodeDirectory;
		}
		return result;
	}

	/**
	 * Sets common code directory for C.
	 * 
	 * @param cCommonCodeDirectory
	 *            common code directory for C
	 */
	public static void setCCommonCodeDirectory(String cCommonCodeDirectory) {
		NdSystemProperties.cCommonCodeDirectory = cCommonCodeDirectory;
		NdSystemProperties.cCommonCodeDirectorySet = true;
	}

	/**
	 * Returns directory in which to find common code for C.
	 * 
	 * @return directory in which to find common code for C
	 */
	public static String getCCommonCodeDirectory() {
		String result = null;
		if (!NdSystemProperties.cCommonCodeDirectorySet) {
			try {
				result = getSystemProperty("nd.cCommonCode"); //$NON-NLS-1$
				// Without the property, the path is <NdAdvisorCommon>/../install/c/CommonCFiles in
				// the development tree, otherwise <ADVISOR_HOME>/bin/CommonCFiles.
				if (result == null) {
					if (NdProductInfo.isInDevelopmentTree()) {
						result = NdProductInfo.getInstallDirectory("NdAdvisorCommon") + File.separator //$NON-NLS-1$ 
								+ ".." + File.separator + "install" + File.separator + "c" + File.separator //$NON-NLS-1$ //$NON-NLS-2$
								+ "CommonCFiles"; //$NON-NLS-1$
					} else {
						result = NdSystemProperties.getAdvisorHome() + File.separator + "bin" + File.separator //$NON-NLS-1$  
								+ "CommonCFiles"; //$NON-NLS-1$
					}
				}

				NdSystemProperties.setCCommonCodeDirectory(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = NdSystemProperties.cCommonCodeDirectory;
		}
		return result;
	}

	/**
	 * Sets whether set operation debug mode is enabled or disabled.
	 * 
	 * @param setOperationDebugModeEnabled
	 *            whether set operation debug mode is enabled
	 */
	public static void setSetOperationDebugModeEnabled(boolean setOperationDebugModeEnabled) {
		NdSystemProperties.setOperationDebugModeEnabled = setOperationDebugModeEnabled;
		NdSystemProperties.setOperationDebugModeEnabledSet = true;
	}

	/**
	 * Indicates whether set operation debug mode is enabled or disabled.
	 * 
	 * @return <code>true</code> if set operation debug mode is enabled,
	 *         <code>false</code> otherwise
	 */
	public static boolean isSetOperationDebugModeEnabled() {
		boolean result = false;
		if (!setOperationDebugModeEnabledSet) {
			try {
				result = getBooleanSystemProperty("nd.setopdebug"); //$NON-NLS-1$
				setSetOperationDebugModeEnabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = NdSystemProperties.setOperationDebugModeEnabled;
		}
		return result;
	}

	/**
	 * Indicates whether RMA case persistive user names should be used.
	 * 
	 * @return <code>true</code> if RMA case persistive user names should be used,
	 *         <code>false</code> otherwise
	 */
	public static boolean useRMACasePersistiveUserNames() {
		// Default as true
		boolean enabled = true;
		final String property = "nd.useRMACasePersistiveUserNames";
		// Nothing is cached, so this reads the property on every call. It is true unless a value
		// other than "true" is present.
		String value = getSystemProperty(property);
		if (null != value) {
			enabled = Boolean.valueOf(value);
		} else {
			enabled = true;
		}
		return enabled;
	}

	/**
	 * Indicates whether threaded resolver is enabled or disabled.
	 * 
	 * @return <code>true</code> if threaded resolver is enabled,
	 *         <code>false</code> otherwise
	 */
	public static boolean isThreadedResolverEnabled() {
		boolean result = false;
		if (!threadedResolverEnabledSet) {
			try {
				result = getBooleanSystemProperty("nd.threadedresolverenabled"); //$NON-NLS-1$
				setThreadedResolverEnabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = threadedResolverEnabled;
		}
		return result;
	}

	/**
	 * This property indicates whether or not scripts for transformer are to be executed.
	 * 
	 * @param executeTransformedScriptEnabled
	 *            whether or not to execute the generated scripts.
	 */
	public static void setExecuteTransformedScriptEnabled(boolean executeTransformedScriptEnabled) {
		NdSystemProperties.executeTransformedScriptEnabled = executeTransformedScriptEnabled;
		NdSystemProperties.executeTransformedScriptEnabledSet = true;
	}

	/**
	 * Indicates whether transformed scripts are to be executed.
	 * 
	 * @return true for running
	 */
	public static boolean isExecuteTransformedScriptEnabled() {
		boolean result = false;
		if (!executeTransformedScriptEnabledSet) {
			try {
				result = getBooleanSystemProperty("nd.executeTransformedScriptEnabled"); //$NON-NLS-1$
				setExecuteTransformedScriptEnabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = executeTransformedScriptEnabled;
		}
		return result;
	}

	/**
	 * Sets whether transformer debug mode is enabled or disabled.
	 * 
	 * @param transformerDebugModeEnabled
	 *            whether transformer debug mode is enabled
	 */
	public static void setTransformerDebugModeEnabled(boolean transformerDebugModeEnabled) {
		NdSystemProperties.transformerDebugModeEnabled = transformerDebugModeEnabled;
		NdSystemProperties.transformerDebugModeEnabledSet = true;
	}

	/**
	 * Indicates whether transformer debug mode is enabled or disabled.
	 * 
	 * @return <code>true</code> if transformer debug mode is enabled,
	 *         <code>false</code> otherwise
	 */
	public static boolean isTransformerDebugModeEnabled() {
		boolean result = false;
		if (!transformerDebugModeEnabledSet) {
			try {
				result = getBooleanSystemProperty("nd.transformerDebugModeEnabled"); //$NON-NLS-1$
				setTransformerDebugModeEnabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = transformerDebugModeEnabled;
		}
		return result;
	}

	/**
	 * Sets whether OPSJ Priority Rules is enabled or disabled.
	 * 
	 * @param opsjPriorityEnabled
	 *            whether OPSJ Priority Rules is enabled
	 */
	public static void setOPSJPriorityEnabled(boolean opsjPriorityEnabled) {
		NdSystemProperties.opsjPriorityEnabled = opsjPriorityEnabled;
		NdSystemProperties.opsjPriorityEnabledSet = true;
	}

	/**
	 * Indicates whether OPSJ Priority Rules is enabled or disabled.
	 * 
	 * @return <code>true</code> if OPSJ Priority Rules is enabled,
	 *         <code>false</code> otherwise
	 */
	public static boolean isOPSJPriorityEnabled() {
		boolean result = false;
		if (!opsjPriorityEnabledSet) {
			try {
				result = getBooleanSystemProperty("nd.opsjpriority"); //$NON-NLS-1$
				setOPSJPriorityEnabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = opsjPriorityEnabled;
		}
		return result;
	}

	/**
	 * Sets whether 5.x style class properties are enabled or disabled.
	 * 
	 * @param enabled
	 *            whether 5.x style class properties are enabled
	 */
	public static void set5xClassPropertiesEnabled(boolean enabled) {
		NdSystemProperties.classProperties5xEnabled = enabled;
		NdSystemProperties.classProperties5xEnabledSet = true;
	}

	/**
	 * Indicates whether 5.x style class properties are enabled or disabled. The default is <code>true</code>.
	 * 
	 * @return <code>true</code> if 5.x class properties are enabled. The default is <code>true</code>.
	 */
	public static boolean is5xClassPropertiesEnabled() {
		// The default is true. Only an explicit value other than "true" (case-insensitive) turns
		// it off.
		boolean result = true;
		if (!classProperties5xEnabledSet) {
			try {
				String booleanString = getSystemProperty("nd.5xclassproperties"); //$NON-NLS-1$
				if (booleanString != null) {
					result = Boolean.valueOf(booleanString);
				}
				set5xClassPropertiesEnabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = classProperties5xEnabled;
		}
		return result;
	}

	/**
	 * Sets whether OPSJ Debug Expr Rules is enabled or disabled.
	 * 
	 * @param enabled
	 *            whether OPSJ Debug Expr Rules is enabled
	 */
	public static void setOPSJDebugExprEnabled(boolean enabled) {
		NdSystemProperties.opsjDebugExprEnabled = enabled;
		NdSystemProperties.opsjDebugExprEnabledSet = true;
	}

	/**
	 * Indicates whether OPSJ Debug Expr Rules is enabled or disabled.
	 * 
	 * @return <code>true</code> if OPSJ Debug Expr Rules is enabled,
	 *         <code>false</code> otherwise
	 */
	public static boolean isOPSJDebugExprEnabled() {
		boolean result = false;
		if (!opsjDebugExprEnabledSet) {
			try {
				result = getBooleanSystemProperty("nd.opsjdebugexpr"); //$NON-NLS-1$
				setOPSJDebugExprEnabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = opsjDebugExprEnabled;
		}
		return result;
	}

	/**
	 * Indicates whether a default auto update level is to be used when performing an assert/retract.
	 * 
	 * @param specifiedDefaultAutoUpdateLevel
	 *            the default auto update level that should be used if the property
	 *            is not found or is set incorrectly.
	 * @return the default auto update level to use if none was specified through
	 *         API calls or product prpoperties.
	 */
	public static int getDefaultAutoUpdateLevel(int specifiedDefaultAutoUpdateLevel) {
		int result = specifiedDefaultAutoUpdateLevel;
		// After the first call the cached level is returned, and later callers'
		// specifiedDefaultAutoUpdateLevel is ignored. A non-integer property leaves nothing cached
		// and returns the argument.
		if (!defaultAutoUpdateLevelSet) {
			try {
				String level = getSystemProperty("nd.autoUpdateLevel"); //$NON-NLS-1$
				if (level != null) {
					result = Integer.parseInt(level);
				}
				setDefaultAutoUpdateLevel(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = defaultAutoUpdateLevel;
		}
		return result;
	}

	/**
	 * Sets a default auto update level to be used at assert/retract time to update other rules.
	 * 
	 * @param level
	 *            the default auto update level that is to be used when perfoming
	 *            assert/retract operations
	 */
	public static void setDefaultAutoUpdateLevel(int level) {
		NdSystemProperties.defaultAutoUpdateLevel = level;
		NdSystemProperties.defaultAutoUpdateLevelSet = true;
	}

	/**
	 * Sets whether localization commands are enabled for a session.
	 * 
	 * @param localizationCommandsEnabled
	 *            whether localization commands are to be enabled for a session
	 */
	public static void setLocalizationCommandsEnabled(boolean localizationCommandsEnabled) {
		NdSystemProperties.localizationCommandsEnabled = localizationCommandsEnabled;
		NdSystemProperties.localizationCommandsEnabledSet = true;
	}

	/**
	 * Indicates whether localization commands are enabled for a session.
	 * 
	 * @return <code>true</code> if localization commands are enabled,
	 *         <code>false</code> otherwise
	 */
	public static boolean isLocalizationCommandsEnabled() {
		boolean result = false;
		if (!localizationCommandsEnabledSet) {
			try {
				result = getBooleanSystemProperty("nd.enableLocalizationCommands"); //$NON-NLS-1$
				setLocalizationCommandsEnabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = localizationCommandsEnabled;
		}

		return result;
	}

	/**
	 * Sets whether localized operators are to be hidden by the editor in syntax completion proposals.
	 *
	 * @param hideLocalizedOperatorsInSyntaxCompletions
	 *            whether localized operators are to be hidden by the editor in syntax completion proposals
	 */
	public static void setHideLocalizedOperatorsInSyntaxCompletions(
			boolean hideLocalizedOperatorsInSyntaxCompletions) {
		NdSystemProperties.hideLocalizedOperatorsInSyntaxCompletions = hideLocalizedOperatorsInSyntaxCompletions;
		NdSystemProperties.hideLocalizedOperatorsInSyntaxCompletionsSet = true;
	}

	/**
	 * Indicates whether localized operators are to be hidden by the editor in syntax completion proposals.
	 * 
	 * @return <code>true</code> if localized operators are to be hidden by the editor in syntax completion proposals,
	 *         <code>false</code> otherwise
	 */
	public static boolean isHideLocalizedOperatorsInSyntaxCompletions() {
		boolean result = true;
		// When the property is unset, getBooleanSystemProperty returns false, so the initial true
		// is only returned if the lookup throws.
		if (!hideLocalizedOperatorsInSyntaxCompletionsSet) {
			try {
				result = getBooleanSystemProperty("nd.hideLocalizedOperatorsInSyntaxCompletions"); //$NON-NLS-1$
				setHideLocalizedOperatorsInSyntaxCompletions(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = hideLocalizedOperatorsInSyntaxCompletions;
		}

		return result;
	}

	/**
	 * Sets whether non-ASCII characters in the zip entry name are to be retained.
	 * 
	 * @param retainNonAsciiCharsInZipEntryName
	 *            whether non-ASCII characters in the zip entry name are to be retained
	 */
	public static void setRetainNonAsciiCharsInZipEntryName(boolean retainNonAsciiCharsInZipEntryName) {
		NdSystemProperties.retainNonAsciiCharsInZipEntryName = retainNonAsciiCharsInZipEntryName;
		NdSystemProperties.retainNonAsciiCharsInZipEntryNameSet = true;
	}

	/**
	 * Indicates whether non-ASCII characters in the zip entry name are to be retained.
	 * 
	 * @return <code>true</code> if non-ASCII characters in the zip entry name are to be retained,
	 *         <code>false</code> otherwise
	 */
	public static boolean isRetainNonAsciiCharsInZipEntryName() {
		boolean result = false;
		if (!retainNonAsciiCharsInZipEntryNameSet) {
			try {
				result = getBooleanSystemProperty("nd.retainNonAsciiCharsInZipEntryName"); //$NON-NLS-1$
				setRetainNonAsciiCharsInZipEntryName(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = retainNonAsciiCharsInZipEntryName;
		}
		return result;
	}

	/**
	 * Sets whether Logic queries are enabled or disabled.
	 * 
	 * @param logicQueriesEnabled
	 *            whether Logic QUERYs are enabled
	 */
	public static void setLogicQueriesEnabled(boolean logicQueriesEnabled) {
		NdSystemProperties.logicQueriesEnabled = logicQueriesEnabled;
		NdSystemProperties.logicQueriesEnabledSet = true;
	}

	/**
	 * Indicates whether Logic QUERYs are enabled or disabled.
	 * 
	 * @return <code>true</code> if Logic QUERYs are enabled,
	 *         <code>false</code> otherwise
	 */
	public static boolean isLogicQueriesEnabled() {
		boolean result = false;
		if (!logicQueriesEnabledSet) {
			try {
				result = getBooleanSystemProperty("nd.logicqueries"); //$NON-NLS-1$
				setLogicQueriesEnabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = logicQueriesEnabled;
		}
		return result;
	}

	/**
	 * Sets whether provider entity extraction is always full extraction and never incremental.
	 * 
	 * @param providerEntityExtractionDisabled
	 *            whether provider entity extraction is always full extraction and never incremental.
	 */
	public static void setProviderEntityExtractionDisabled(boolean providerEntityExtractionDisabled) {
		NdSystemProperties.providerEntityExtractionDisabled = providerEntityExtractionDisabled;
		NdSystemProperties.providerEntityExtractionDisabledSet = true;
	}

	/**
	 * Indicates whether provider entity extraction is always full extraction.
	 * 
	 * @return <code>true</code> if provider entity extraction is always full extraction even though there are pre-existing
	 *         entities for the provider in the model, <code>false</code> otherwise
	 */
	public static boolean isProviderEntityExtractionDisabled() {
		boolean result = false;
		if (!providerEntityExtractionDisabledSet) {
			try {
				result = getBooleanSystemProperty("nd.disableproviderentityextraction"); //$NON-NLS-1$
				setProviderEntityExtractionDisabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = providerEntityExtractionDisabled;
		}
		return result;
	}

	public static boolean isInitializeSvnRepositoryServerUrl() {
		// Only a true result is kept. While the property is false or absent, it is read again on
		// every call.
		if (!initializeSvnRepositoryServerUrl) {
			initializeSvnRepositoryServerUrl = getBooleanSystemProperty("nd.initialieSvnRepositoryServerUrl"); //$NON-NLS-1$
		}
		return initializeSvnRepositoryServerUrl;
	}

	/**
	 * Sets whether provider fast entity information extraction is enabled or disabled. When enabled one does not get
	 * review information. When disabled one does get review information.
	 * 
	 * @param providerFastEntityInfoExtractionDisabled
	 *            indication of fast information extraction
	 */
	public static void setProviderFastEntityInfoExtractionDisabled(boolean providerFastEntityInfoExtractionDisabled) {
		NdSystemProperties.providerFastEntityInfoExtractionDisabled = providerFastEntityInfoExtractionDisabled;
		NdSystemProperties.providerFastEntityInfoExtractionDisabledSet = true;
	}

	/**
	 * Indicates whether fast enity extraction provider information is enabled or disabled. When enabled one does not get
	 * review information.
	 * 
	 * @return <code>true</code> if only simple entity information should be extracted or <code>false</code> to get review
	 *         information
	 */
	public static boolean isProviderFastEntityInfoExtractionDisabled() {
		boolean result = false;
		if (!providerFastEntityInfoExtractionDisabledSet) {
			try {
				result = getBooleanSystemProperty("nd.disableproviderfastentityinfoextraction"); //$NON-NLS-1$
				setProviderFastEntityInfoExtractionDisabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = providerFastEntityInfoExtractionDisabled;
		}
		return result;
	}

	/**
	 * Indicates whether output of the XML parser class using in XML manager
	 * 
	 * @return <code>true</code> if parser class should be dumped for debug purpose
	 *         <code>false</code> otherwise
	 */
	public static boolean isPrintXMLParserClassEnabled() {
		boolean result = false;
		if (!printXMLParserClassEnabledSet) {
			try {
				result = getBooleanSystemProperty("nd.enableprintxmlparserclass"); //$NON-NLS-1$
				setPrintXMLParserClassEnabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = printXMLParserClassEnabled;
		}
		return result;
	}

	/**
	 * Sets whether parser class should be dumped for debug purpose
	 * 
	 * @param enabled
	 */
	public static void setPrintXMLParserClassEnabled(boolean enabled) {
		NdSystemProperties.printXMLParserClassEnabled = enabled;
		NdSystemProperties.printXMLParserClassEnabledSet = true;
	}

	/**
	 * The string needs a "%" and then a second "%" after it. "a%b" does not count, and "%x%" does.
	 */
	public static boolean containsEnv(String string) {
		boolean result = false;
		if (string != null) {
			int firstIndex = string.indexOf(BEG_MARKER);
			if (firstIndex > -1) {
				result = string.indexOf(END_MARKER, firstIndex + 1) > -1;
			}
		}
		return result;
	}

	/**
	 * Each "%name%" is replaced with the value getSystemProperty gives for name, then the whole
	 * string is scanned again. A substituted value that contains markers is therefore expanded
	 * too. For example, "%ADVISOR_HOME%/bin" becomes "<home>/bin". A lone "%" with no closing
	 * marker is left as is. An unknown name throws IOException.
	 */
	public static String replaceAllEnv(String str) throws IOException {
		String retVal = str;

		if (retVal != null) {
			int cf = str.indexOf(BEG_MARKER);
			if (cf > -1) {
				int cs = str.indexOf(END_MARKER, cf + 1);
				if (cs > -1) {
					String prefix = str.substring(0, cf);
					String key = str.substring(cf + 1, cs);
					String rest = str.substring(cs + 1, str.length());

					String value = NdSystemProperties.getSystemProperty(key);
					if (value != null) {
						retVal = replaceAllEnv(prefix + value + rest);
					} else {
						// Unknown property, cannot interpolate.
						throw new IOException(NdStrings.format1("CouldNotInterpolate", key)); //$NON-NLS-1$
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Sets whether C code generation is enabled.
	 * 
	 * @param enabled
	 *            whether C code generation is enabled
	 */
	public static void setCCodeGenEnabled(boolean enabled) {
		NdSystemProperties.cCodeGenEnabled = enabled;
		NdSystemProperties.cCodeGenEnabledSet = true;
	}

	/**
	 * Indicates whether ccodegen is enabled or not.
	 * 
	 * @return True of ccode generation is enabled.
	 */
	public static boolean isCCodeGenEnabled() {
		boolean result = false;
		if (!cCodeGenEnabledSet) {
			try {
				result = getBooleanSystemProperty("nd.cCodeGenerationEnabled"); //$NON-NLS-1$
				setCCodeGenEnabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = cCodeGenEnabled;
		}
		return result;
	}

	/**
	 * Sets whether mongo DB support is enabled. By default Mongo DB support is enabled
	 * when .NET support is not.
	 * 
	 * @param enabled
	 */
	public static void setMongoDBSupportEnabled(boolean enabled) {
		NdSystemProperties.mongoDBSupportEnabled = enabled;
		NdSystemProperties.mongoDBSupportEnabledSet = true;
	}

	/**
	 * Indicates if StorageEngine functionality is enabled to be used with MongoDB.
	 * 
	 * @return <code>true</code> if mongoDBSupport is enabled
	 */
	public static boolean isMongoDBSupportEnabled() {
		boolean result = false;
		if (!mongoDBSupportEnabledSet) {
			try {
				// Enabled if we are not .NET, or we are .NET and we define through system property
				result = !NdDotNETLib.isDotNETSupportEnabled()
						|| getBooleanSystemProperty("nd.enableMongoDBSupport");
				setMongoDBSupportEnabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = mongoDBSupportEnabled;
		}
		return result;
	}

	/**
	 * Indicates whether dynamic override partial xml is enabled or not.
	 * 
	 * @return <code>true</code> if dynamic override partial XML is enabled,
	 *         <code>false</code> otherwise
	 */
	public static boolean isDynamicOverridePartialXMLEnabled() {
		boolean retVal = false;
		final String propertyName = "nd.dynamicOverridePartialXML";
		try {
			String propStr = getSystemProperty(propertyName);
			// An absent property means enabled. A present value goes through
			// getBooleanSystemProperty, so only "true" enables it. Nothing is cached.
			if (propStr == null) {
				retVal = true; // Default
			} else {
				retVal = getBooleanSystemProperty(propertyName);
			}
		} catch (RuntimeException ex) {
		}

		return retVal;
	}

	/**
	 * Returns whether RMA debug mode is enabled.
	 * 
	 * @return <code>true</code> if RMA debug mode is enabled
	 */
	public static boolean isRMADebugModeEnabled() {
		String name = "nd.RMADebugMode";
		return getBooleanSystemProperty(name);
	}

	/**
	 * Returns whether Association Provider Conversion is delegated
	 * @return <code>true</code> if Association Provider Conversion is delegated
	 */
	public static boolean isAssociationProviderConversionDelegated() {
		// The value is cached after the first read, with true as the default when the property is
		// absent.
		if (associationProviderConversionDelegated == null) {
			String name = "nd.delegateAssociationProviderConversion";
			String value = getSystemProperty(name);
			if (null != value) {
				associationProviderConversionDelegated = Boolean.valueOf(value);
			} else {
				associationProviderConversionDelegated = Boolean.valueOf("true");
			}
		}
		return associationProviderConversionDelegated.booleanValue();
	}
	
	/**
	 * Returns the debug interval to use when calling extendBVS.
	 * 
	 * @return the number of ms, with a default of 0.
	 */
	public static int getDebugExtendBVSConcurrencyWindowMs() {
		if (!NdSystemProperties.debugExtendBVSConcurrencyWindowMsSet) {
			final String name = "nd.debugExtendBVSConcurrencyWindowMs"; // $NON-NLS-1$
			final String value = getSystemProperty(name);
			// An empty or unparsable value leaves the window at its default of 0 ms. The setting
			// is marked resolved in every case, so the property is read only once.
			if (null != value && value.length() != 0) {
				try {
					setDebugExtendBVSConcurrencyWindowMs(Integer.parseInt(value));
				} catch (RuntimeException ex) {
				}
			}
			NdSystemProperties.debugExtendBVSConcurrencyWindowMsSet = true;
		}

		return NdSystemProperties.debugExtendBVSConcurrencyWindowMs;
	}

	/**
	 * For debug purposes. Sets the debug interval to use when calling
	 * extendBVS.
	 * 
	 * @param value
	 *            the number of milliseconds
	 */
	public static void setDebugExtendBVSConcurrencyWindowMs(int value) {
		NdSystemProperties.debugExtendBVSConcurrencyWindowMs = value;
		NdSystemProperties.debugExtendBVSConcurrencyWindowMsSet = true;
	}

	/**
	 * Sets whether headless mode is to be enabled.
	 * 
	 * @param headlessModeEnabled
	 *            whether headless mode is to be enabled
	 */
	public static void setHeadlessModeEnabled(boolean headlessModeEnabled) {
		NdSystemProperties.headlessModeEnabled = headlessModeEnabled;
		NdSystemProperties.headlessModeEnabledSet = true;
	}

	/**
	 * Indicates whether headless mode is to be enabled.
	 * 
	 * @return <code>true</code> if headless mode is enabled,
	 *         <code>false</code> otherwise
	 */
	public static boolean isHeadlessModeEnabled() {
		boolean result = false;
		if (!headlessModeEnabledSet) {
			try {
				result = getBooleanSystemProperty("nd.headlessModeEnabled");
				setHeadlessModeEnabled(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = headlessModeEnabled;
		}
		return result;
	}

	public static boolean isRepositoryCreateLoggingEnabled() {
		// The first call of any of the four non-traceback getters configures all four flags. The
		// traceback getters use their own property and their own configured flag.
		if (!repositoryLoggingConfigured) {
			applyRepositoryLoggingOptions(getSystemProperty("nd.enableRepositoryLogging"), false);
			repositoryLoggingConfigured = true;
		}
		return repositoryCreateLoggingEnabled;
	}

	public static boolean isRepositoryCreateTracebackLoggingEnabled() {
		if (!repositoryTracebackLoggingConfigured) {
			applyRepositoryLoggingOptions(getSystemProperty("nd.enableRepositoryTracebackLogging"), true);
			repositoryTracebackLoggingConfigured = true;
		}
		return repositoryCreateTracebackLoggingEnabled;
	}

	public static boolean isRepositoryReadLoggingEnabled() {
		if (!repositoryLoggingConfigured) {
			applyRepositoryLoggingOptions(getSystemProperty("nd.enableRepositoryLogging"), false);
			repositoryLoggingConfigured = true;
		}
		return repositoryReadLoggingEnabled;
	}

	public static boolean isRepositoryReadTracebackLoggingEnabled() {
		if (!repositoryTracebackLoggingConfigured) {
			applyRepositoryLoggingOptions(getSystemProperty("nd.enableRepositoryTracebackLogging"), true);
			repositoryTracebackLoggingConfigured = true;
		}
		return repositoryReadTracebackLoggingEnabled;
	}

	public static boolean isRepositoryUpdateLoggingEnabled() {
		if (!repositoryLoggingConfigured) {
			applyRepositoryLoggingOptions(getSystemProperty("nd.enableRepositoryLogging"), false);
			repositoryLoggingConfigured = true;
		}
		return repositoryUpdateLoggingEnabled;
	}

	public static boolean isRepositoryUpdateTracebackLoggingEnabled() {
		if (!repositoryTracebackLoggingConfigured) {
			applyRepositoryLoggingOptions(getSystemProperty("nd.enableRepositoryTracebackLogging"), true);
			repositoryTracebackLoggingConfigured = true;
		}
		return repositoryUpdateTracebackLoggingEnabled;
	}

	public static boolean isRepositoryDeleteLoggingEnabled() {
		if (!repositoryLoggingConfigured) {
			applyRepositoryLoggingOptions(getSystemProperty("nd.enableRepositoryLogging"), false);
			repositoryLoggingConfigured = true;
		}
		return repositoryDeleteLoggingEnabled;
	}

	public static boolean isRepositoryDeleteTracebackLoggingEnabled() {
		if (!repositoryTracebackLoggingConfigured) {
			applyRepositoryLoggingOptions(getSystemProperty("nd.enableRepositoryTracebackLogging"), true);
			repositoryTracebackLoggingConfigured = true;
		}
		return repositoryDeleteTracebackLoggingEnabled;
	}
	/*
	 * This system property lets the user specify whether the optimization of expanding infix only in the innermost loop should be turned on or off.
	 * Returns null if the system property is not specified.
	 */
	public static Boolean isOnlyExpandInfixInInnerMostLoopEnabled() {
		// The result is tri-state. null means unspecified, so callers have to tell "not set" apart
		// from false. The property is read only once.
		if (!onlyExpandInfixInInnerMostLoopSet) {
			String value = getSystemProperty("nd.onlyExpandInfixInInnermostLoop");
			if (null != value) {
				onlyExpandInfixInInnerMostLoopEnabled = Boolean.valueOf(value);
			}
			onlyExpandInfixInInnerMostLoopSet = true;
		}
		return onlyExpandInfixInInnerMostLoopEnabled;
	}

	/**
	 * Options are a comma-separated list of create, read, update and delete, matched
	 * case-insensitively. Tokens are not trimmed, so "create, read" enables only create. Unknown
	 * tokens are ignored. Flags are only ever set to true and are never cleared.
	 */
	private static void applyRepositoryLoggingOptions(String debugOptions, boolean stackTrace) {
		if (debugOptions == null) {
			debugOptions = "";
		}

		StringTokenizer st = new StringTokenizer(debugOptions, ","); //$NON-NLS-1$
		while (st.hasMoreTokens()) {
			String next = st.nextToken();
			next = next.toLowerCase();
			if (CREATE_OPERATION.equals(next)) {
				if (stackTrace) {
					repositoryCreateTracebackLoggingEnabled = true;
				} else {
					repositoryCreateLoggingEnabled = true;
				}
			} else if (READ_OPERATION.equals(next)) {
				if (stackTrace) {
					repositoryReadTracebackLoggingEnabled = true;
				} else {
					repositoryReadLoggingEnabled = true;
				}
			} else if (UPDATE_OPERATION.equals(next)) {
				if (stackTrace) {
					repositoryUpdateTracebackLoggingEnabled = true;
				} else {
					repositoryUpdateLoggingEnabled = true;
				}
			} else if (DELETE_OPERATION.equals(next)) {
				if (stackTrace) {
					repositoryDeleteTracebackLoggingEnabled = true;
				} else {
					repositoryDeleteLoggingEnabled = true;
				}
			} else {
				continue;
			}
		}
	}

	/**
	 * Sets whether XML &lt;empty/&gt; values are treated as unknown values or not.
	 * 
	 * @param treatXmlEmptyValueAsUnknown
	 *            whether XML &lt;empty/&gt; values are treated as unknown values or not
	 */
	public static void setTreatXmlEmptyValueAsUnknown(boolean treatXmlEmptyValueAsUnknown) {
		NdSystemProperties.treatXmlEmptyValueAsUnknownSet = true;
		NdSystemProperties.treatXmlEmptyValueAsUnknown = treatXmlEmptyValueAsUnknown;
	}

	/**
	 * Indicates whether XML &lt;empty/&gt; values are treated as unknown values or not.
	 * 
	 * @return <code>true</code> if XML &lt;empty/&gt; values are treated as unknown values or <code>false</code> otherwise
	 */
	public static boolean isTreatXmlEmptyValueAsUnknown() {
		boolean result = false;

		if (!treatXmlEmptyValueAsUnknownSet) {
			try {
				result = getBooleanSystemProperty("nd.treatXmlEmptyValueAsUnknown");
				setTreatXmlEmptyValueAsUnknown(result);
			} catch (RuntimeException ex) {
			}
		} else {
			result = treatXmlEmptyValueAsUnknown;
		}
		return result;
	}

	/**
	 * @return <code>mongoDBInfoLoggingDisabled</code>, <code>true</code> by default.
	 */
	public static boolean isMongoDBInfoLoggingDisabled() {
		// The field starts as true, so an absent property leaves info logging disabled.
		if (!mongoDBInfoLoggingDisabledSet) {
			final String value = getSystemProperty("nd.mongoDBInfoLoggingDisabled");
			if (null != value) {
				mongoDBInfoLoggingDisabled = Boolean.valueOf(value);
			}
			mongoDBInfoLoggingDisabledSet = true;
		}
		return mongoDBInfoLoggingDisabled;
	}

	/**
	 * @param mongoDBInfoLoggingDisabled
	 */
	public static void setMongoDBInfoLoggingDisabled(boolean mongoDBInfoLoggingDisabled) {
		NdSystemProperties.mongoDBInfoLoggingDisabledSet = true;
		NdSystemProperties.mongoDBInfoLoggingDisabled = mongoDBInfoLoggingDisabled;
	}

	/**
	 * If true then add source position attribute information to evaluate expressions for reporting purposes.
	 * If not set then check product property for this, but default to <code>false</code>.
	 * 
	 * @return true if we need to add subprogram source position attribute to ops_evaluate, false otherwise
	 */
	public static boolean isSrcPosInEvalExDetailRequired() {
		// An absent property leaves the default false. The value is read only once.
		if (!srcPosInEvalExDetailRequiredSet) {
			final String value = getSystemProperty("nd.rbPosInEvalExDetailRequired");
			if (null != value) {
				srcPosInEvalExDetailRequired = Boolean.valueOf(value);
			}
			srcPosInEvalExDetailRequiredSet = true;
		}

		return srcPosInEvalExDetailRequired;
	}

	/**
	 * If true then add operation source position attribute information to ops_evaluate for reporting purposes.
	 * 
	 * @param srcPosInEvalExDetailRequired
	 */
	public static void setSrcPosInEvalExDetailRequired(boolean srcPosInEvalExDetailRequired) {
		NdSystemProperties.srcPosInEvalExDetailRequiredSet = true;
		NdSystemProperties.srcPosInEvalExDetailRequired = srcPosInEvalExDetailRequired;
	}

	/**
	 * Indicates whether dumping of identified constants is enabled or not.
	 * 
	 * @return <code>true</code> if enabled
	 *         <code>false</code> otherwise
	 */
	public static boolean isIdentifiedConstantsDumpEnabled() {
		if (identifiedConstantsDumpEnabled == null) {
			String enabled = getSystemProperty("nd.identifiedConstantsDump");
			if (null != enabled) {
				identifiedConstantsDumpEnabled = Boolean.valueOf(enabled);
			} else {
				identifiedConstantsDumpEnabled = Boolean.FALSE;
			}
		}
		return identifiedConstantsDumpEnabled.booleanValue();
	}

	/**
	 * Indicates whether SRL constants optimization is enabled or not.
	 * 
	 * @return <code>true</code> if enabled
	 *         <code>false</code> otherwise
	 */
	public static boolean isOptimizeSRLConstantsEnabled() {
		// The value is cached after the first read, with true as the default when the property is
		// absent.
		if (optimizeSRLConstantsEnabled == null) {
			final String enabled = getSystemProperty("nd.optimizeSRLConstantsEnabled");
			if (null != enabled) {
				optimizeSRLConstantsEnabled = Boolean.valueOf(enabled);
			} else {
				optimizeSRLConstantsEnabled = Boolean.TRUE;
			}
		}
		return optimizeSRLConstantsEnabled.booleanValue();
	}

	public static boolean isImperativeSrlIgnorePatternCachingEvalExEnabled() {
		if (imperativeSrlIgnorePatternCachingEvalExEnabled == null) {
			// The default is true when the property is absent. It is cached after the first read,
			// and nothing here can reset it.
			imperativeSrlIgnorePatternCachingEvalExEnabled = getBooleanSystemProperty("nd.seqIgnorePatternCachEvalEx", true);
		}
		return imperativeSrlIgnorePatternCachingEvalExEnabled.booleanValue();
	}

	/**
	 * Indicates whether inhibit is needed for assigning unknown values. Defaults to <code>true</code>.
	 */
	public static boolean isInhibitNeededForAssignUnknownEnabled() {
		if (inhibitNeededForAssignUnknownEnabled == null) {
			// The default is true when the property is absent. It is cached after the first read,
			// and nothing here can reset it.
			inhibitNeededForAssignUnknownEnabled = getBooleanSystemProperty("nd.inhibitNeededForAssignUnknown", true);
		}
		return inhibitNeededForAssignUnknownEnabled.booleanValue();
	}

}
