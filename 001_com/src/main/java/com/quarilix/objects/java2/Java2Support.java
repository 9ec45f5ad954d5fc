/*
 * Probes once, under a class-wide lock, which runtime features exist:
 * Thread.getContextClassLoader, the java.util collection interfaces, Collections.EMPTY_MAP and
 * Collections.swap. The results go into static flags that the other methods read. The public
 * checks run that probe on first use and, when support is required, turn a missing feature into an
 * NdJava2SupportException. Service getters cache a value from a Java2Provider loaded by name when
 * the context class loader was found; otherwise they fall back to a local default or null. The
 * collection factories wrap a given Collection, List or Map by invoking a constructor of a base
 * class, whose name is chosen by whether DotNET support is enabled.
 */
package com.quarilix.objects.java2;

import com.quarilix.objects.base.NdSupportLibraries;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdFileSupport;
import com.quarilix.objects.dotnet.NdJavaConstructorReflector;
import com.quarilix.objects.dotnet.BeanInfoProvider;
import com.quarilix.objects.dotnet.BeanInfoSource;
import com.quarilix.objects.java.NdClassLoaderUtil;
import com.quarilix.objects.java.NdNativeKeyedCollection;
import com.quarilix.objects.java.NdNativeModifiableIndexedCollection;
import com.quarilix.objects.java.ComparableTypeChecker;
import com.quarilix.security.AccessControlService;
import com.quarilix.security.FallbackAccessControlService;
import com.quarilix.util.NdComparableSupport;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Instances carry no state; all probe results and caches are static and shared by every caller in
 * this class loader.
 */
public class Java2Support
	{
		public Java2Support()
			{
			}

		/**
		 * Runs the feature probe at most once and sets initialized on its normal return and before
		 * each of its own throws, so later calls do not probe again. With required false it throws
		 * nothing, and an absent feature just leaves its flag false.
		 */
		private static synchronized void	initialize(
			boolean required)
			throws NdJava2SupportException
			{
				if (initialized) 
					{
						return;
					}
				// Both optional-feature flags start false and become true only through the probes
				// further down, which run only outside DotNET mode.
				emptyMapAvailable = false;
				swapAvailable = false;
				// When the forced DotNET check is true, the context-class-loader probe is skipped,
				// so contextClassLoaderAvailable stays false and isEnabled reports false.
				if (!NdDotNETLib.isDotNETSupportEnabledForceInitialization())
					{
						// contextClassLoaderAvailable checks for the
						// Thread.getContextClassLoader method.
						//
						try 
							{
								// A null parameter array asks for the no-argument overload, and
								// either caught exception leaves the flag false.
								java.lang.Thread.class.getMethod(
									"getContextClassLoader",	// NOI18N
									(java.lang.Class[]) null
								);
								contextClassLoaderAvailable = true;
							}
						catch (java.lang.NoSuchMethodException exception)
							{
							}
						catch (java.lang.SecurityException exception)
							{
							}
						// With required set, a missing context class loader aborts before the
						// collection probe, so collectionsAvailable and the class fields stay
						// unset.
						if (required && !contextClassLoaderAvailable)
							{
								// Marking the probe done before throwing means later calls skip
								// initialize and are judged by the both-features-missing rule in
								// checkSupport and isCollectionsEnabled.
								initialized = true;
								throw 
									new NdJava2SupportException(
										NdStrings.get(
											"CouldNotEnableJava2"
										)
									);
							}
					}

				// collectionsAvailable checks for the collection classes.
				//
				collectionsAvailable = false;
				// A failed lookup leaves collectionsAvailable false, but the class fields assigned
				// before it keep their values; for example, a missing List leaves collectionClass
				// set and listClass and mapClass null.
				try 
					{
						collectionClass = 
							java.lang.Class.forName("java.util.Collection");	// NOI18N
						listClass = 
							java.lang.Class.forName("java.util.List");	// NOI18N
						mapClass = 
							java.lang.Class.forName("java.util.Map");	// NOI18N
						collectionsAvailable = true;
					}
				catch (java.lang.ClassNotFoundException exception)
					{
					}
				catch (java.lang.SecurityException exception)
					{
					}
				// The EMPTY_MAP and swap probes use isDotNETSupportEnabled, not the forced check
				// above, and run only when all three interfaces were found.
				if (collectionsAvailable && !NdDotNETLib.isDotNETSupportEnabled())
					{
						try
							{
								final java.lang.Class collections = 
									java.lang.Class.forName(
										"java.util.Collections"	// NOI18N
									);
								try
									{
										// getField throws rather than returning null, so reaching
										// the assignment means the public field exists.
										if (
											collections.getField(
												"EMPTY_MAP"	// NOI18N
											) != null
										)
											{
												emptyMapAvailable = true;
											}
									
									}
								catch (java.lang.NoSuchFieldException exception)
									{
									}
								catch (java.lang.SecurityException exception)
									{
									}
								// Probing swap only after EMPTY_MAP is found means swapAvailable
								// can be true only when emptyMapAvailable is true as well.
								if (emptyMapAvailable)
									{
										try
											{
												// Looks up swap(List, int, int), using the List
												// class found above as the first parameter type.
												if (
													collections.getMethod(
														"swap",	// NOI18N
														listClass,
														Integer.TYPE,
														Integer.TYPE
													)
												!= null)
													{
														swapAvailable = true;
													}
											}
										catch (
											java.lang.NoSuchMethodException
											exception
										)
											{
											}
										catch (java.lang.SecurityException exception)
											{
											}
									}
							}
						catch (java.lang.ClassNotFoundException exception)
							{
							}
						catch (java.lang.SecurityException exception)
							{
							}
					}
				// A missing collections API is fatal only when required is set; otherwise
				// the class fields stay null and the probe ends quietly.
				if (required && !collectionsAvailable)
					{
						// The flag is set before throwing, as in the earlier throw, so a later
						// call does not rerun the probe.
						initialized = true;
						throw 
							new NdJava2SupportException(
								NdStrings.get(
									"CouldNotEnableJava2"
								)
							);
					}
				initialized = true;
			}

		/**
		 * Loads the indexed base class on first use and caches it; the name depends on the DotNET
		 * setting at that moment. A failed load leaves the field null, so the next call tries
		 * again, and the cause is wrapped in NdJava2SupportException.
		 */
		private static Class getIndexedCollectionBaseClass()
			throws NdJava2SupportException
			{
				if (indexedCollectionBaseClass == null)
					{
						final java.lang.String name;
						if (NdDotNETLib.isDotNETSupportEnabled())
							{
								name = 
									"com.quarilix.objects.java.java2.NdNativeModifiableIndexedCollectionBaseJava2DotNET";
							}
						else
							{
								name = 
									"com.quarilix.objects.java.java2.NdNativeModifiableIndexedCollectionBaseJava2";
							}
						try
							{
								indexedCollectionBaseClass = 
									java.lang.Class.forName(name);
							}
						catch (java.lang.ClassNotFoundException exception)
							{
								throw new NdJava2SupportException(exception);
							}
						catch (java.lang.SecurityException exception)
							{
								throw new NdJava2SupportException(exception);
							}
					}
				return indexedCollectionBaseClass;
			}

		/**
		 * Same lazy load and cache as getIndexedCollectionBaseClass, here for the keyed base class
		 * that getMapConstructorReflector uses.
		 */
		private static Class getKeyedCollectionBaseClass()
			throws NdJava2SupportException
			{
				if (keyedCollectionBaseClass == null)
					{
						final java.lang.String name;
						if (NdDotNETLib.isDotNETSupportEnabled())
							{
								name = 
									"com.quarilix.objects.java.java2.NdNativeKeyedCollectionBaseJava2DotNET";
							}
						else
							{
								name = 
									"com.quarilix.objects.java.java2.NdNativeKeyedCollectionBaseJava2";
							}
						try
							{
								keyedCollectionBaseClass = 
									java.lang.Class.forName(name);
							}
						catch (java.lang.ClassNotFoundException exception)
							{
								throw new NdJava2SupportException(exception);
							}
						catch (java.lang.SecurityException exception)
							{
								throw new NdJava2SupportException(exception);
							}
					}
				return keyedCollectionBaseClass;
			}

		/**
		 * Builds and caches a reflector for the indexed base class constructor that takes
		 * collectionClass, which initialize must already have set. A missing class or constructor
		 * surfaces as NdJava2SupportException.
		 */
		private static NdJavaConstructorReflector	getCollectionConstructorReflector()
			throws NdJava2SupportException
			{
				if (collectionConstructorReflector == null)
					{
						try
							{
								 collectionConstructorReflector = 
									NdDotNETLib.getJavaReflectionSupport().getConstructorReflector(
										getIndexedCollectionBaseClass().getConstructor(new java.lang.Class[] {collectionClass})
								 	);
							}
						catch(java.lang.NoSuchMethodException exception)
							{
								throw new NdJava2SupportException(exception);
							}
						catch(java.lang.SecurityException exception)
							{
								throw new NdJava2SupportException(exception);
							}
					}
				return 
					collectionConstructorReflector;			
			}

		/**
		 * Like getCollectionConstructorReflector, but it picks the constructor overload whose
		 * parameter type is listClass, so List arguments get their own constructor.
		 */
		private static NdJavaConstructorReflector	getListConstructorReflector()
			throws NdJava2SupportException
			{
				if (listConstructorReflector == null)
					{
						try
							{
								 listConstructorReflector = 
									NdDotNETLib.getJavaReflectionSupport().getConstructorReflector(
										getIndexedCollectionBaseClass().getConstructor(new java.lang.Class[] {listClass})
								 	);
							}
						catch(java.lang.NoSuchMethodException exception)
							{
								throw new NdJava2SupportException(exception);
							}
						catch(java.lang.SecurityException exception)
							{
								throw new NdJava2SupportException(exception);
							}
					}
				return 
					listConstructorReflector;			
			}

		/**
		 * Reflector for the keyed base class constructor taking mapClass, built once and cached.
		 */
		private static NdJavaConstructorReflector	getMapConstructorReflector()
			throws NdJava2SupportException
			{
				if (mapConstructorReflector == null)
					{
						try
							{
								 mapConstructorReflector = 
									NdDotNETLib.getJavaReflectionSupport().getConstructorReflector(
										getKeyedCollectionBaseClass().getConstructor(new java.lang.Class[] {mapClass})
								 	);
							}
						catch(java.lang.NoSuchMethodException exception)
							{
								throw new NdJava2SupportException(exception);
							}
						catch(java.lang.SecurityException exception)
							{
								throw new NdJava2SupportException(exception);
							}
					}
				return 
					mapConstructorReflector;			
			}

		/**
		 * Reports context class loader support; it never throws for missing support, since required
		 * is false.
		 */
		static public boolean	isEnabled()
			{
				try
					{
						return checkSupport(false);
					}
				catch (NdJava2SupportException exception)
					{
						throw new NdWrappedRuntimeException(exception);
					}
			}

		/**
		 * Returns contextClassLoaderAvailable only; collection support is reported through
		 * isCollectionsEnabled. After setup, required throws only when both features are missing.
		 */
		static private boolean	checkSupport(
			boolean required)
			throws NdJava2SupportException
			{
				// On the first call, required is passed to initialize, which throws if the
				// context-class-loader probe runs and finds nothing, or if the collections are
				// missing. For example, a runtime with collections but no context loader throws on
				// a first required call but not on a later one.
				if (!initialized)
					{
						initialize(required);
					}
				else
					if (required && !contextClassLoaderAvailable && !collectionsAvailable)
						{
							throw 
								new NdJava2SupportException(
									NdStrings.get(
										"CouldNotEnableJava2"
									)
								);
						}
				return contextClassLoaderAvailable;
			}

		/**
		 * Same check as isEnabled: reports the context class loader without requiring it.
		 */
		static public boolean isAvailable()
			{
				try
					{
						return checkSupport(false);
					}
				catch (NdJava2SupportException exception)
					{
						throw new NdWrappedRuntimeException(exception);
					}
			}

		/**
		 * Reads the request that supportLibraries returns for argument 5. A value of 2 returns
		 * false without probing. A value of 1 makes support required, so a missing feature
		 * surfaces as NdWrappedRuntimeException. Any other value just probes.
		 */
		static public boolean	isEnabledFor(NdSupportLibraries supportLibraries)
			{
				final int enableRequest = 
					supportLibraries.getSupportLibraryRequest(
						5
					);
				if (enableRequest == 2)
					{
						return 
							false;
					}
				else
					{
						try
							{
								return checkSupport(
									enableRequest == 1
								);
							}
						catch (NdJava2SupportException exception)
							{
								throw new NdWrappedRuntimeException(exception);
							}
					}
			}

		/**
		 * Reads the flag without starting the probe, so it is false until a check has run
		 * initialize; it also stays false in DotNET mode.
		 */
		static public boolean	isEmptyMapAvailable()
			{
				return 
					emptyMapAvailable;
			}

		/**
		 * Also does not start the probe, and it is true only when EMPTY_MAP was found as well.
		 */
		static public boolean	isSwapAvailable()
			{
				return 
					swapAvailable;
			}

		/**
		 * Before initialization this runs the probe with required set. Afterwards it throws only
		 * if the collections are missing too, so with collections present it returns and
		 * getProvider goes on loading the implementation.
		 */
		static	private void requireSupport()
			throws NdJava2SupportException
			{
				if (!contextClassLoaderAvailable)
					{
						//	Reports the missing support through the required-support
						//	handling of checkSupport.
						//
						checkSupport(true);
					}
			}

		/**
		 * Implementation instance, created once by getProvider and shared by the service getters
		 * below.
		 */
		private	static Java2Provider provider = null;

		/**
		 * Loads the implementation class by name, instantiates it through its no-argument
		 * constructor and casts it to Java2Provider. Load and instantiation errors become
		 * NdJava2SupportException with a localized message naming the class. After a failure
		 * provider stays null, so the next call retries.
		 */
		private static Java2Provider getProvider()
			throws NdJava2SupportException
			{
				if (provider == null)
					{
						requireSupport();
						final java.lang.String providerName = 
							"com.quarilix.objects.java.java2.NdJava2SupportImpl";	// NOI18N
						final java.lang.Class providerClass;
						try 
							{
								providerClass = 
									java.lang.Class.forName(providerName);
							}
						catch (java.lang.ClassNotFoundException exception)
							{
								throw 
									new NdJava2SupportException(
										NdStrings.formatOne(
											"ErrorLoadingJava2SupportClass",	// NOI18N
											providerName	// NOI18N
										),
										exception
									);
							}
						try
							{
								provider = 
									(Java2Provider)providerClass.newInstance();
							}
						catch (java.lang.InstantiationException exception)
							{
								throw 
									new NdJava2SupportException(
										NdStrings.formatOne(
											"ErrorInstantiatingJava2SupportClass",	// NOI18N
											providerName	// NOI18N
										),
										exception
									);
							}
						catch (java.lang.IllegalAccessException exception)
							{
								throw 
									new NdJava2SupportException(
										NdStrings.formatOne(
											"ErrorInstantiatingJava2SupportClass",	// NOI18N
											providerName	// NOI18N
										),
										exception
									);
							}
					}
				return provider;
			}

		/**
		 * Cached utility; it stays null while DotNET support is on or the context class loader is
		 * missing, and in that case each call checks again.
		 */
		private	static NdClassLoaderUtil	classLoaderUtil;

		static	public NdClassLoaderUtil getClassLoaderUtil()
			throws NdJava2SupportException
			{
				NdClassLoaderUtil result = classLoaderUtil;
				if (result == null)
					{
						// Asks the provider only outside DotNET mode and only when isEnabled
						// holds; otherwise result stays null and that null is returned.
						if (!NdDotNETLib.isDotNETSupportEnabled() && isEnabled())
							{
								result = getProvider().getClassLoaderUtil();
							}
						classLoaderUtil = result;
					}
				return result;
			}

		static	public java.util.ResourceBundle getResourceBundle(
			java.lang.String	baseName,
			java.util.Locale	locale,
			java.lang.ClassLoader	loader
			)
			{
				java.util.ResourceBundle result;
				// The provider looks the bundle up with the given loader. On the other branch
				// ResourceBundle.getBundle(baseName, locale) is used and loader is ignored.
				// Provider loading errors come back as NdWrappedRuntimeException.
				if (!NdDotNETLib.isDotNETSupportEnabled() && isEnabled())
					{
						try
							{
								result = 
									getProvider().getResourceBundle(
										baseName,
										locale,
										loader
									);
							}
						catch (NdJava2SupportException exception)
							{
								throw new NdWrappedRuntimeException(exception);
							}
					}
				else
					{
						result = 
							java.util.ResourceBundle.getBundle(
								baseName,
								locale
							);
					}
				return result;
			}

		/**
		 * Delegates to the class loader utility and rethrows provider loading failures unchecked,
		 * while ClassNotFoundException passes through to the caller.
		 */
		static	public java.lang.Class classForName(java.lang.String className)
			throws java.lang.ClassNotFoundException
			{
				try
					{
						return getClassLoaderUtil().classForName(className);
					}
				catch (NdJava2SupportException exception)
					{
						throw new NdWrappedRuntimeException(exception);
					}
			}

		/**
		 * Three-argument form with the same delegation and wrapping; it passes initialize and
		 * loader straight to the utility.
		 */
		static	public java.lang.Class classForName(
			java.lang.String className,
			boolean initialize,
			java.lang.ClassLoader loader
			)
			throws java.lang.ClassNotFoundException
			{
				try
					{
						return getClassLoaderUtil().classForName(className, initialize, loader);
					}
				catch (NdJava2SupportException exception)
					{
						throw new NdWrappedRuntimeException(exception);
					}
			}

		/**
		 * Set by initialize from the collection probe and left null when that lookup fails or has
		 * not run; the getters below return them without probing.
		 */
		static private	java.lang.Class collectionClass;
		static private	java.lang.Class listClass;
		static private	java.lang.Class mapClass;

		static public boolean isCollectionsAvailable()
			{
				return isCollectionsEnabled(false);
			}

		/**
		 * Mirrors checkSupport but returns collectionsAvailable, and it wraps both of its failure
		 * paths in NdWrappedRuntimeException, so callers see only unchecked exceptions.
		 */
		static public boolean	isCollectionsEnabled(boolean required)
			{
				if (!initialized)
					{
						try
							{
								initialize(required);
							}
						catch (NdJava2SupportException exception)
							{
								throw new NdWrappedRuntimeException(exception);
							}
					}
				else
					if (required && !contextClassLoaderAvailable && !collectionsAvailable)
						{
							throw 
								new NdWrappedRuntimeException(
									new NdJava2SupportException(
										NdStrings.get(
											"CouldNotEnableJava2"
										)
									)
								);
						}
				return collectionsAvailable;
			}

		/**
		 * Applies the same request values as isEnabledFor: 2 returns false without probing, 1
		 * requires support, and anything else probes without requiring it.
		 */
		static public boolean	isCollectionsEnabledFor(
			NdSupportLibraries supportLibraries
			)
			{
				final int enableRequest = 
					supportLibraries.getSupportLibraryRequest(
						5
					);
				if (enableRequest == 2)
					{
						return 
							false;
					}
				else
					{
						return 
							isCollectionsEnabled(
								enableRequest == 1
							);
					}
			}

		static	public java.lang.Class getCollectionClass()
			{
				return collectionClass;
			}

		static	public java.lang.Class getListClass()
			{
				return listClass;
			}

		static	public java.lang.Class getMapClass()
			{
				return mapClass;
			}

		/**
		 * A List instance goes to the List constructor and anything else to the Collection
		 * constructor; for example, an ArrayList takes the first branch and a HashSet the second.
		 * listClass must already be set by initialize, and each caught reflective exception is
		 * rethrown as NdJava2SupportException.
		 */
		static public NdNativeModifiableIndexedCollection	newIndexedCollection(Object collection)
			throws NdJava2SupportException
			{
				final Object result;
				try 
					{
						if (listClass.isInstance(collection))
							{
								result = 
									getListConstructorReflector().newInstance(
										new Object[] {collection}
									);
							}
						else
							{
								result = 
									getCollectionConstructorReflector().newInstance(
										new Object[] {collection}
									);
							}
					}
				catch (java.lang.InstantiationException exception)
					{
						throw new NdJava2SupportException(exception);
					}
				catch (java.lang.IllegalAccessException exception)
					{	
						throw new NdJava2SupportException(exception);
					}
				catch (java.lang.IllegalArgumentException exception)
					{
						throw new NdJava2SupportException(exception);
					}
				catch (java.lang.reflect.InvocationTargetException exception)
					{
						throw new NdJava2SupportException(exception);
					}
				return 
					(NdNativeModifiableIndexedCollection)result;
			}

		/**
		 * Passes any argument to the Map constructor of the keyed base class without a type check
		 * of its own; caught reflective exceptions are rethrown as NdJava2SupportException.
		 */
		static public NdNativeKeyedCollection	newKeyedCollection(Object map)
			throws NdJava2SupportException
			{
				final Object result;
				try 
					{
						result = 
							getMapConstructorReflector().newInstance(
								new Object[] {map}
							);
					}
				catch (java.lang.InstantiationException exception)
					{
						throw new NdJava2SupportException(exception);
					}
				catch (java.lang.IllegalAccessException exception)
					{	
						throw new NdJava2SupportException(exception);
					}
				catch (java.lang.IllegalArgumentException exception)
					{
						throw new NdJava2SupportException(exception);
					}
				catch (java.lang.reflect.InvocationTargetException exception)
					{
						throw new NdJava2SupportException(exception);
					}
				return 
					(NdNativeKeyedCollection)result;
			}

		/**
		 * Cached after it is resolved. When isEnabled is false a FallbackAccessControlService is
		 * stored instead, and unlike getClassLoaderUtil this choice does not look at DotNET mode.
		 */
		private static	AccessControlService securitySupport;

		/**
		 * Provider errors propagate here as the checked NdJava2SupportException, while the getters
		 * below wrap them in NdWrappedRuntimeException.
		 */
		static public AccessControlService getSecurityManagerSupport()
			throws NdJava2SupportException
			{
				AccessControlService result = securitySupport;
				if (result == null)
					{
						if (isEnabled())
							{
								result = getProvider().getSecurityManagerSupport();
							}
						else
							{
								result = new FallbackAccessControlService();
							}
						securitySupport = result;
					}
				return result;
			}

		private	static	NdFileSupport	fileSupport;

		/**
		 * Yields null when isEnabled is false; storing that null leaves the field empty, so each
		 * later call checks again.
		 */
		static	public NdFileSupport getFileSupport()
			{
				NdFileSupport result = fileSupport;
				if (result == null)
					{
						if (isEnabled())
							{
								try
									{
										result = getProvider().getFileSupport();
									}
								catch (NdJava2SupportException exception)
									{
										throw new NdWrappedRuntimeException(exception);
									}
							}
						fileSupport = result;
					}
				return result;
			}

		private static	NdComparableSupport comparableSupport;

		/**
		 * Falls back to a ComparableTypeChecker when the context class loader is unavailable, and
		 * the chosen object is cached.
		 */
		static	public NdComparableSupport getComparableSupport()
			{
				NdComparableSupport result = comparableSupport;
				if (result == null)
					{
						if (isEnabled())
							{
								try
									{
										result = getProvider().getComparableSupport();
									}
								catch (NdJava2SupportException exception)
									{
										throw new NdWrappedRuntimeException(exception);
									}
							}
						else
							{
								result = new ComparableTypeChecker();
							}
						comparableSupport = result;
					}
				return result;
			}

		private static	ThreadGroupManager	threadGroupManager;

		/**
		 * Falls back to the local ThreadGroupManagerImpl when isEnabled is false.
		 */
		static	public ThreadGroupManager	getThreadGroupManager()
			{
				ThreadGroupManager result = threadGroupManager;
				if (result == null)
					{
						if (isEnabled())
							{
								try
									{
										result = getProvider().getThreadGroupManager();
									}
								catch (NdJava2SupportException exception)
									{
										throw new NdWrappedRuntimeException(exception);
									}
							}
						else
							{
								result = new ThreadGroupManagerImpl();
							}
						threadGroupManager = result;
					}
				return result;
			}

		static private	BeanInfoSource reflectionSupport;

		/**
		 * Falls back to a BeanInfoProvider when isEnabled is false, and either result is kept in
		 * reflectionSupport.
		 */
		static public BeanInfoSource	getReflectionSupport()
			{
				BeanInfoSource result = reflectionSupport;
				if (result == null)
					{
						if (isEnabled())
							{
								try
									{
										result = getProvider().getReflectionSupport();
									}
								catch (NdJava2SupportException exception)
									{
										throw new NdWrappedRuntimeException(exception);
									}
							}
						else
							{
								result = new BeanInfoProvider();
							}
						reflectionSupport = result;
					}
				return result;
			}

		/**
		 * Probe state written by initialize. initialized is set once and never cleared, and the
		 * availability flags stay false until a probe finds the feature.
		 */
		static	private boolean	initialized = false;
		static private	boolean contextClassLoaderAvailable = false;
		static	private boolean emptyMapAvailable;
		static private boolean swapAvailable;
		static private	boolean collectionsAvailable = false;
		/**
		 * Caches for the collection factories; each stays null until its getter succeeds.
		 */
		static private	Class indexedCollectionBaseClass;
		static private   Class keyedCollectionBaseClass;
		static private    NdJavaConstructorReflector collectionConstructorReflector;
		static private    NdJavaConstructorReflector listConstructorReflector;
		static private    NdJavaConstructorReflector mapConstructorReflector;
	}
