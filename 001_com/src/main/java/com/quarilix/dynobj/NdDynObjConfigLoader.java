/*
 * Builds Java objects from a tree of NdDynObjObject nodes. getConfigFromModel picks the root node
 * whose class name ends with a root suffix, reads the AllowUnusedValues, BaseFilePath and
 * BaseResourcePath settings from it, then calls create. create resolves a Java class through
 * getInstantiationClass, instantiates it, and fills it through a readResource(NdDynObjObject)
 * method, an NdDynObjConfigurationItem, or bean setters; nested node values recurse back into
 * create. Class lookups go through caches that a child loader shares with its parent when their
 * search prefixes are equal. The model's loader stack and the readInProgress flag mark which
 * loader is active during a read.
 */
package com.quarilix.dynobj;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdJavaMethodReflector;
import com.quarilix.objects.dotnet.NdDotNETTypeReference;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.objects.java.NdJavaTypes;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdNativeExtensibleClassLoadingContext;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdValueException;
import com.quarilix.util.NdWrappedClassNotFoundException;

import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Abstract base for configuration loaders. Its mutable state (caches, paths, flags) belongs to one
 * loader, except the caches it shares with a parent loader; the public entry points that change
 * state are synchronized on the loader.
 */
public abstract class NdDynObjConfigLoader {
	public static final String ALLOW_UNUSED_VALUES_PROPERTY_NAME = "AllowUnusedValues";
	public static final String BASE_FILE_PATH_PROPERTY_NAME = "BaseFilePath";
	public static final String BASE_RESOURCE_PATH_PROPERTY_NAME = "BaseResourcePath";
	public static final String FACTORY_PROPERTY_NAME = "Factory";
	public static final String MYCLASSPATH_CONFIG_PROPERTY_NAME = "MyClasspathConfig";
	public static final String MYASSEMBLY_CONFIG_PROPERTY_NAME = "MyAssemblyConfig";
	public static final String SYSTEM_PROPERTY_CONFIG_NAME = "SystemProperty";
	private static final String NAME_PROPERTY_NAME = "Name";
	private static final String VALUE_PROPERTY_NAME = "Value";
	/**
	 * Package-like prefixes prepended to a model class name when a direct load fails, tried in
	 * array order; set to an empty array rather than null by the constructors and setters.
	 */
	private String[] classSearchPrefixes;
	private boolean allowUnusedValues;
	/**
	 * Maps a model class name (a tag) to a Java class name; null means no tag mapping is in force.
	 */
	private Hashtable tagToClassNameTable;
	/**
	 * Java class names known to have no readResource(NdDynObjObject) method, so reflection is
	 * skipped for them; may be null.
	 */
	private Hashtable classHasNoCompatReadResourceTable;
	/**
	 * Maps a model class name or Factory value to the resolved Class; it is seeded with the
	 * built-in configuration classes and may be the same table as the parent loader's.
	 */
	private Hashtable classCache;
	/**
	 * Class names whose load failed once; a later load of such a name throws at once instead of
	 * trying again.
	 */
	private Hashtable unloadableClassNames;
	/**
	 * Maps a Class to its readResource(NdDynObjObject) Method or to NO_COMPAT_METHOD_MARKER;
	 * copyConfigFrom shares it with the source loader whether or not the prefixes match.
	 */
	private Hashtable compatReadResourceMethodCache;
	private NdClassLoadingContext classLoadingContext;
	private String baseFilePath;
	private String baseResourcePath;
	/**
	 * True while a top-level readResource call is running. The parent-loader constructor sets it
	 * permanently, so a child loader never takes the top-level branch of readResource.
	 */
	private boolean readInProgress;
	private NdDynObjConfigLoader parentLoader;
	/**
	 * Suffixes that mark a model class as a root in getConfigFromModel; validated by
	 * setRootSuffixes to be non-empty with no null or empty entries.
	 */
	private String[] rootSuffixes;

	/**
	 * A null context is allowed here because ensureClassLoadingContext replaces it on first use.
	 */
	protected NdDynObjConfigLoader() {
		this((NdClassLoadingContext) null);
	}
	
	
	/**
	 * Runs before any cache sharing so classSearchPrefixes is non-null when copyConfigFrom
	 * compares it with the parent's prefixes.
	 */
	private void initDefaults() {		
		setRootSuffixes(DEFAULT_ROOT_SUFFIXES);
		classSearchPrefixes = EMPTY_CLASS_SEARCH_PREFIXES;
	}
	
	
	/**
	 * Gives the loader its own fresh class caches and method cache, sharing nothing with any other
	 * loader.
	 */
	private void initContext(NdClassLoadingContext classLoadingContext) {		
		this.classLoadingContext = classLoadingContext;
		initClassCaches();
		compatReadResourceMethodCache = new Hashtable();
	}

	
	protected NdDynObjConfigLoader(NdClassLoadingContext classLoadingContext) {
		initDefaults();
		initContext(classLoadingContext);
	}

	
	protected NdDynObjConfigLoader(NdDynObjConfigLoader parentLoader) {
		this(parentLoader, false);
	}
	
	
	/**
	 * A child starts with empty prefixes unless copySearchPrefixes is true. copyConfigFrom then
	 * shares the parent's class caches and tables only if the two prefix arrays compare equal.
	 * When they differ, classCache is still null here and the child gets caches of its own.
	 */
	protected NdDynObjConfigLoader(NdDynObjConfigLoader parentLoader, boolean copySearchPrefixes) {
		initDefaults();
		this.parentLoader = parentLoader;
		if (parentLoader != null) {
			if (copySearchPrefixes) {
				classSearchPrefixes = parentLoader.classSearchPrefixes;
			}
			copyConfigFrom(parentLoader);
			if (classCache == null) {
				initClassCaches();
			}
		} else {
			initContext(null);
		}
		
		// Marks the child as already inside a read. Its readResource therefore never borrows
		// configuration from the model's current loader and never resets itself afterwards.
		readInProgress = true;
	}
	
	
	/**
	 * Seeds the cache under both the plain and the Nd-prefixed names of the five configuration
	 * types, so those model classes resolve without a class load. It also clears the record of
	 * failed loads.
	 */
	private void initClassCaches() {
		classCache = new Hashtable();
		classCache.put("AssemblyConfig", ASSEMBLY_CONFIG_CLASS);
		classCache.put("NdAssemblyConfig", ASSEMBLY_CONFIG_CLASS);
		classCache.put("ClasspathConfig", CLASSPATH_CONFIG_CLASS);
		classCache.put("NdClasspathConfig", CLASSPATH_CONFIG_CLASS);
		classCache.put("MyAssemblyConfig", MY_ASSEMBLY_CONFIG_CLASS);
		classCache.put("NdMyAssemblyConfig", MY_ASSEMBLY_CONFIG_CLASS);
		classCache.put("MyClasspathConfig", MY_CLASSPATH_CONFIG_CLASS);
		classCache.put("NdMyClasspathConfig", MY_CLASSPATH_CONFIG_CLASS);
		classCache.put("SystemProperty", SYSTEM_PROPERTY_CLASS);
		classCache.put("NdSystemProperty", SYSTEM_PROPERTY_CLASS);
		unloadableClassNames = new Hashtable();		
	}
	
	
	public final String[] getClassSearchPrefixes() {
		return classSearchPrefixes;
	}
	
	
	public void setClassSearchPrefixes(String[] classSearchPrefixes) {
		setClassSearchPrefixes(classSearchPrefixes, null, null);
	}

	/**
	 * Each row holds a Java class name followed by the tags that map to it. For example,
	 * {{"a.B","X","Y"},{"a.C","Z"}} counts 3 tags and yields X→a.B, Y→a.B and Z→a.C. Returns null
	 * when no row has any tag. Repeating a tag for the same class is accepted; mapping it to a
	 * different class throws IllegalArgumentException.
	 */
	public static Hashtable createTagToClassNameTable(String[][] tagsToClassNames) {
		Hashtable tagToClassNameTable;
		int count = 0;
		for (int i = 0; i < tagsToClassNames.length; ++i) {
			count += (tagsToClassNames[i].length - 1);
		}
		if (count > 0) {
			tagToClassNameTable = new Hashtable(count);
			for (int i = 0; i < tagsToClassNames.length; ++i) {
				String className = tagsToClassNames[i][0];
				for (int j = 1; j < tagsToClassNames[i].length; ++j) {
					Object oldValue = tagToClassNameTable.put(tagsToClassNames[i][j], className);
					if (oldValue != null && !className.equals(oldValue)) {
						throw new IllegalArgumentException(NdStrings.formatWithThree(
								"DuplicateTagToClassMapping", tagsToClassNames[i][j], oldValue,
								className));
					}
				}
			}
		} else {
			tagToClassNameTable = null;
		}
		return tagToClassNameTable;
	}

	/**
	 * Builds a set keyed by class name with Boolean.TRUE values for the
	 * classHasNoCompatReadResourceTable field; an empty array yields null rather than an empty
	 * table.
	 */
	public static Hashtable createClassHasNoCompatReadResourceMethodTable(String[] classNames)  {
		Hashtable classHasNoCompatReadResourceTable;
		if (classNames.length > 0) {
			classHasNoCompatReadResourceTable = new Hashtable(classNames.length);
			for (int i = 0; i < classNames.length; ++i)  {
				classHasNoCompatReadResourceTable.put(classNames[i], Boolean.TRUE);
			}
		} else {
			classHasNoCompatReadResourceTable = null;
		}
		return classHasNoCompatReadResourceTable;
	}
	
	/**
	 * Acts only when the prefixes actually change, so tables passed alongside an equal prefix
	 * array are ignored. A null array becomes the empty array. After a change the loader reuses
	 * the parent's caches if its prefixes now equal the parent's; otherwise it starts fresh caches
	 * and loses any classes already cached.
	 */
	protected void setClassSearchPrefixes(String[] classSearchPrefixes,
			Hashtable tagToClassNameTable, Hashtable classHasNoCompatReadResourceTable)  {
		if (!NdBaseObject.areEqual(this.classSearchPrefixes, classSearchPrefixes)) {
			if (classSearchPrefixes != null) {
				this.classSearchPrefixes = classSearchPrefixes;
			} else {
				this.classSearchPrefixes = EMPTY_CLASS_SEARCH_PREFIXES;
			}
			this.tagToClassNameTable = tagToClassNameTable;
			this.classHasNoCompatReadResourceTable = classHasNoCompatReadResourceTable;
			if (parentLoader != null) {
				if (NdBaseObject.areEqual(this.classSearchPrefixes, parentLoader.getClassSearchPrefixes())) {
					classCache = parentLoader.classCache;
					unloadableClassNames = parentLoader.unloadableClassNames;				
				} else {
					initClassCaches();
				}
			} else {
				initClassCaches();
			}
		}
	}
	
	
	/**
	 * Puts the new prefix first so it is tried before the older ones; for example, ["a."] plus
	 * "b." gives ["b.","a."]. The current tag and no-readResource tables are kept.
	 */
	public synchronized void addClassSearchPrefix(String classSearchPrefix) {
		String[] newClassSearchPrefixes = new String[classSearchPrefixes.length + 1];
		newClassSearchPrefixes[0] = classSearchPrefix;
		System.arraycopy(classSearchPrefixes, 0, newClassSearchPrefixes, 1, classSearchPrefixes.length);
		setClassSearchPrefixes(newClassSearchPrefixes, tagToClassNameTable, classHasNoCompatReadResourceTable);
	}
	
	
	/**
	 * Converts only boolean, double, int and long (primitive or boxed), String and Date targets
	 * through the NdDynObjType converters. Any other type, such as an object already built by
	 * create, is returned unchanged.
	 */
	private Object convertValueToType(Object value, Class type) throws IntrospectionException,
			InvocationTargetException, IllegalAccessException, NdValueException {
		Object newValue = value;
		if (type.equals(Boolean.TYPE) || type.equals(Boolean.class)) {
			newValue = (NdDynObjType.convertObjectToBoolean(newValue) ? Boolean.TRUE : Boolean.FALSE);
		} else if (type.equals(Double.TYPE) || type.equals(Double.class)) {
			newValue = new Double(NdDynObjType.convertObjectToDouble(newValue));
		} else if (type.equals(Integer.TYPE) || type.equals(Integer.class)) {
			newValue = new Integer(NdDynObjType.convertObjectToInt(newValue));
		} else if (type.equals(Long.TYPE) || type.equals(Long.class)) {
			newValue = new Long(NdDynObjType.convertObjectToLong(newValue));
		} else if (type.equals(String.class)) {
			newValue = NdDynObjType.convertObjectToString(newValue, false);
		} else if (type.equals(Date.class)) {
			newValue = NdDynObjType.convertObjectToDate(newValue);
		}
		return newValue;
	}

	/**
	 * Returns a plain value for propertyName. A read error gives null. A nested node is accepted
	 * only when its class has exactly one property, named $value; its value is returned, with
	 * UNKNOWNOBJECT turned into null. Any other nested node throws NdDynObjRuntimeException. An
	 * UNKNOWNOBJECT held directly by the property is returned as is.
	 */
	protected Object getPrimitivePropertyValue(NdDynObjObject dynObjObject,
			String propertyName) {
		Object propertyValue;
		try {
			propertyValue = dynObjObject.getPropertyValue(propertyName);
		} catch (NdValueException e) {
			propertyValue = null;
		}
		if (propertyValue instanceof NdDynObjObject) {
			NdDynObjObject propertyObject = (NdDynObjObject) propertyValue;
			NdDynObjClass dynObjClass = propertyObject.getDynObjClass();
			if (dynObjClass.getProperties().length != 1
					|| dynObjClass.lookupProperty("$value") == null) {
				throw new NdDynObjRuntimeException(NdStrings.formatWithOne(
						"PropertyTypeIsNotPrimitive", propertyName));
			}
			try {
				propertyValue = propertyObject.getPropertyValue("$value");
				if (NdDynObjType.UNKNOWNOBJECT.equals(propertyValue)) {
					propertyValue = null;
				}
			} catch (NdValueException e1) {
				propertyValue = null;
			}
		}
		return propertyValue;
	}

	protected Object getPropertyValue(NdDynObjObject dynObjObject, String propertyName)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, IntrospectionException {
		return resolvePropertyValue(dynObjObject, propertyName, null);
	}

	protected Object getPropertyValue(NdDynObjObject dynObjObject, String propertyName,
			Class pType) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			IntrospectionException {
		return resolvePropertyValue(dynObjObject, propertyName, pType);
	}

	/**
	 * A read error yields null, so a property that cannot be read does not count as unknown here.
	 */
	private boolean isUnknownPropertyValue(NdDynObjObject dynObjObject, String propertyName) {
		Object propertyValue;
		try {
			propertyValue = dynObjObject.getPropertyValue(propertyName);
		} catch (NdValueException e) {
			propertyValue = null;
		}
		return NdDynObjType.UNKNOWNOBJECT.equals(propertyValue);
	}

	/**
	 * A nested node is built recursively through create, with pType as the expected type. Any
	 * other value, including UNKNOWNOBJECT and the null from a read error, is returned
	 * unconverted.
	 */
	private Object resolvePropertyValue(NdDynObjObject dynObjObject, String propertyName,
			Class pType) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			IntrospectionException {
		Object objectValue = null;
		Object propertyValue;
		try {
			propertyValue = dynObjObject.getPropertyValue(propertyName);
		} catch (NdValueException e) {
			propertyValue = null;
		}
		if (propertyValue instanceof NdDynObjObject) {
			objectValue = create((NdDynObjObject) propertyValue, pType);
		} else {
			objectValue = propertyValue;
		}
		return objectValue;
	}

	/**
	 * Same as resolvePropertyValue, but for the value at propertyIndex of a repeated property.
	 */
	private Object resolveIndexedPropertyValue(NdDynObjObject dynObjObject, String propertyName,
			Class pType, int propertyIndex) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			IntrospectionException {
		Object objectValue = null;
		Object propertyValue;
		try {
			propertyValue = dynObjObject.getPropertyValue(propertyName, propertyIndex);
		} catch (NdValueException e) {
			propertyValue = null;
		}
		if (propertyValue instanceof NdDynObjObject) {
			objectValue = create((NdDynObjObject) propertyValue, pType);
		} else {
			objectValue = propertyValue;
		}
		return objectValue;
	}

	/**
	 * Writes model values onto a bean in two passes. The first pass matches the bean properties of
	 * the object's runtime class to model properties by name. Indexed bean properties receive a
	 * whole array through their array setter. A repeated model property is not written to a scalar
	 * bean property, and values that are UNKNOWNOBJECT are skipped, so the bean keeps its default.
	 * The second pass runs only for NdDynObjFactory objects.
	 */
	private void populateBeanProperties(Object object, NdDynObjObject dynObjObject)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, IntrospectionException {
		NdClassLoadingContext classLoadingContext = ensureClassLoadingContext();
		NdBeanInfo beanInfo = NdBeanInfo.getNdBeanInfo(classLoadingContext, NdDefaultClassLoadingContext
		        .getClassForObject(classLoadingContext, object));
		PropertyDescriptor[] beanProperties = beanInfo.getPropertyDescriptors();
		// Keyed by model property name and filled before any setter check, so the second pass
		// skips every model property that a bean property of the runtime class matched, even one
		// with no write method.
		Hashtable propertiesFound = new Hashtable();
		for (int i = 0; i < beanProperties.length; ++i) {
			PropertyDescriptor beanProperty = beanProperties[i];
			NdDynObjProperty dynObjProperty = lookupPropertyByName(dynObjObject, beanProperty.getName());
			if (dynObjProperty != null) {
				String propertyName = dynObjProperty.getName();
				propertiesFound.put(dynObjProperty.getName(), dynObjProperty);
				Class pType;
				if (beanProperty instanceof IndexedPropertyDescriptor) {
					pType = ((IndexedPropertyDescriptor) beanProperty).getIndexedPropertyType();
				} else {
					pType = beanProperty.getPropertyType();
				}
				if (!isUnknownPropertyValue(dynObjObject, propertyName)) {
					Object[] writeMethodArgs = new Object[0];
					if (beanProperty instanceof IndexedPropertyDescriptor) {
						Method propertyWriteMethod = ((IndexedPropertyDescriptor) beanProperty).getWriteMethod();
						if (propertyWriteMethod != null) {
							writeMethodArgs = new Object[] { computePropertyWriteValue(dynObjObject,
									dynObjProperty, beanProperty, propertyName, pType) };
							NdJavaMethodReflector methodReflector = 
								NdDotNETLib.getJavaReflectionSupport().getMethodReflector(propertyWriteMethod);
							// The call goes through the platform's method reflector rather than
							// Method.invoke directly.
							methodReflector.invoke(object, writeMethodArgs);

						}
					} else {
						// A repeated model value has no scalar setter to go to, so it is left
						// unwritten here.
						if (!(dynObjProperty instanceof NdDynObjIndexedProperty)) {
							Method propertyWriteMethod = beanProperty.getWriteMethod();
							if (propertyWriteMethod != null) {
								writeMethodArgs = new Object[] { computePropertyWriteValue(
										dynObjObject, dynObjProperty, beanProperty, propertyName,
										pType) };
								NdJavaMethodReflector methodReflector = 
									NdDotNETLib.getJavaReflectionSupport().getMethodReflector(propertyWriteMethod);
								methodReflector.invoke(object, writeMethodArgs);
							}
						}
					}
				}
			}
		}
		// An object implementing NdDynObjFactory also receives the values of the
		// bean properties of the Java class backing it that were not set above.
		if (object instanceof NdDynObjFactory) {
			// Any failure of getJavaClass just skips the second pass.
			Class objectClass;
			try {
				objectClass = ((NdDynObjFactory) object).getJavaClass();
			} catch (Throwable t) {
				objectClass = null;
			}
			if (objectClass != null) {
				// The second pass uses the bean info of the Java class that the factory reports,
				// which can differ from the factory's own class.
				beanInfo = NdBeanInfo.getNdBeanInfo(this.classLoadingContext, objectClass);
				beanProperties = beanInfo.getPropertyDescriptors();
				for (int i = 0; i < beanProperties.length; ++i) {
					PropertyDescriptor beanProperty = beanProperties[i];
					NdDynObjProperty dynObjProperty = lookupPropertyByName(dynObjObject,
							beanProperty.getName());
					if (dynObjProperty != null) {
						String propertyName = dynObjProperty.getName();
						if (!propertiesFound.containsKey(dynObjProperty.getName())) {
							Class pType;
							if (beanProperty instanceof IndexedPropertyDescriptor) {
								pType = ((IndexedPropertyDescriptor) beanProperty)
										.getIndexedPropertyType();
							} else {
								pType = beanProperty.getPropertyType();
							}
							if (!isUnknownPropertyValue(dynObjObject, propertyName)) {
								if (beanProperty instanceof IndexedPropertyDescriptor) {
									Object writeValue = computePropertyWriteValue(dynObjObject,
											dynObjProperty, beanProperty, propertyName, pType);
									if (!NdDynObjType.UNKNOWNOBJECT.equals(writeValue)) {
										// For an indexed property, computePropertyWriteValue
										// returns an array, which is passed on one element at a
										// time with its index; a null or non-array value is passed
										// at index 0.
										if (writeValue != null && writeValue.getClass().isArray()) {
											int valueLength = Array.getLength(writeValue);
											for (int j = 0; j < valueLength; ++j) {
												((NdDynObjFactory) object).setPropertyValue(dynObjProperty.getName(), pType, j,
														Array.get(writeValue, j));
											}
										} else {
											((NdDynObjFactory) object).setPropertyValue(dynObjProperty.getName(), pType, 0, writeValue);
										}
									}
								} else {
									Object writeValue = computePropertyWriteValue(dynObjObject,
											dynObjProperty, beanProperty, propertyName, pType);
									if (!NdDynObjType.UNKNOWNOBJECT.equals(writeValue)) {
										((NdDynObjFactory) object).setPropertyValue(dynObjProperty.getName(), pType, writeValue);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adopts another loader's context and base paths. Class caches and the tag and no-readResource
	 * tables are shared only when the search prefixes compare equal, while the readResource method
	 * cache is always shared.
	 */
	private void copyConfigFrom(NdDynObjConfigLoader parentLoader) {
		setClassLoadingContext(parentLoader.getClassLoadingContext());
		setBaseFilePath(parentLoader.getBaseFilePath());
		setBaseResourcePath(parentLoader.getBaseResourcePath());
		if (NdBaseObject.areEqual(parentLoader.getClassSearchPrefixes(), getClassSearchPrefixes())) {
			classCache = parentLoader.classCache;
			unloadableClassNames = parentLoader.unloadableClassNames;
			tagToClassNameTable = parentLoader.tagToClassNameTable;
			classHasNoCompatReadResourceTable = parentLoader.classHasNoCompatReadResourceTable;
		}
		compatReadResourceMethodCache = parentLoader.compatReadResourceMethodCache;
	}

	/**
	 * Undoes a copyConfigFrom borrowed for one top-level read: drops the context and paths, and
	 * replaces the class caches and the method cache with fresh ones, so nothing stays linked to
	 * the other loader.
	 */
	private void resetToDefaults() {
		setClassLoadingContext(null);
		setBaseFilePath(null);
		setBaseResourcePath(null);
		initClassCaches();
		compatReadResourceMethodCache = new Hashtable();
	}

	/**
	 * Fills an existing object from dynObjObject. On a top-level call, if the model's current
	 * loader is a different loader, this loader borrows its configuration for the duration of the
	 * call. The finally block undoes that and clears readInProgress even when population throws.
	 * Nested calls skip straight to populateBeanProperties.
	 */
	public synchronized void readResource(Object resource, NdDynObjObject dynObjObject)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, IntrospectionException {
		boolean topLevel = false;
		boolean resetToDefaultsNeeded = false;
		try {
			if (!readInProgress) {
				topLevel = true;
				NdDynObjModel dynObjModel = dynObjObject.getDynObjClass().getDynObjModel();
				NdDynObjConfigLoader configLoader = dynObjModel.peekLoader();
				if (configLoader != this) {
					if (configLoader != null) {
						copyConfigFrom(configLoader);
						resetToDefaultsNeeded = true;
					}
				}
				readInProgress = true;
			}
			populateBeanProperties(resource, dynObjObject);
		} finally {
			if (topLevel) {
				if (resetToDefaultsNeeded) {
					resetToDefaults();
				}
				readInProgress = false;
			}
		}
	}

	/**
	 * Checks the cache first without locking, then again under the lock before loading. The key
	 * can differ from the loaded name: key "Foo" with name "com.x.NdFoo" caches the class under
	 * "Foo", so the next lookup of Foo hits at once. A failed name is recorded and the exception
	 * rethrown; later attempts with that name throw a new ClassNotFoundException without loading.
	 */
	private Class loadClassCached(String cacheKey, String className) throws ClassNotFoundException {
		Class foundClass = (Class) classCache.get(cacheKey);
		if (foundClass == null) {
			synchronized (this) {
				if ((foundClass = (Class) classCache.get(cacheKey)) != null) {
					return foundClass;
				} else {
					if (!unloadableClassNames.containsKey(className)) {
						try {
							NdProductInfo.initializeProductsForClass(className);
							foundClass = NdDefaultClassLoadingContext.classForName(ensureClassLoadingContext(), className);
							classCache.put(cacheKey, foundClass);
							return foundClass;
						} catch (ClassNotFoundException e) {
							unloadableClassNames.put(className, className);
							throw e;
						}
					} else {
						throw new ClassNotFoundException(className);
					}
				}
			}
		} else {
			return foundClass;
		}
	}

	/**
	 * Tries the exact bean property name first, then the same name with its first letter
	 * upper-cased; for example, "name" falls back to "Name".
	 */
	private NdDynObjProperty lookupPropertyByName(NdDynObjObject dynObjObject, String propertyName) {
		NdDynObjProperty dynObjProperty = dynObjObject.getDynObjClass().lookupProperty(propertyName);
		if (dynObjProperty == null) {
			String remPropertyName = propertyName.substring(1);
			String firstLetter = propertyName.substring(0, 1);
			firstLetter = firstLetter.toUpperCase();
			remPropertyName = firstLetter + remPropertyName;
			dynObjProperty = dynObjObject.getDynObjClass().lookupProperty(remPropertyName);
		}
		return dynObjProperty;
	}

	/**
	 * Returns UNKNOWNOBJECT as a "do not write" signal when the bean property has no write method,
	 * or when a repeated model property meets a scalar bean property. Otherwise the value is
	 * converted to pType. NdValueException is wrapped in NdDynObjRuntimeException.
	 */
	private Object computePropertyWriteValue(NdDynObjObject dynObjObject,
			NdDynObjProperty dynObjProperty, PropertyDescriptor beanProperty, String propertyName,
			Class pType) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			IntrospectionException {
		if (beanProperty instanceof IndexedPropertyDescriptor) {
			if (((IndexedPropertyDescriptor) beanProperty).getWriteMethod() == null) {
				return NdDynObjType.UNKNOWNOBJECT;
			}
			if (dynObjProperty instanceof NdDynObjIndexedProperty) {
				int valueCount = 0;
				try {
					valueCount = dynObjObject.getPropertyCount(propertyName);
				} catch (NdValueException e) {
					throw new NdDynObjRuntimeException(e);
				}
				// For example, three values "1","2","3" with pType int produce int[]{1,2,3}. An
				// element whose value is UNKNOWNOBJECT keeps the array default, 0 or null.
				Object propertyValues = Array.newInstance(pType, valueCount);
				for (int j = 0; j < valueCount; ++j) {
					Object propertyValue = null;
					try {
						propertyValue = resolveIndexedPropertyValue(dynObjObject,
								propertyName, pType, j);
						if (!NdDynObjType.UNKNOWNOBJECT.equals(propertyValue)) {
							Array.set(propertyValues, j, convertValueToType(propertyValue, pType));
						}
					} catch (NdValueException e) {
						throw new NdDynObjRuntimeException(e);
					}
				}
				return propertyValues;
			} else {
				// A single model value for an indexed bean property is wrapped in a one-element
				// array of pType.
				int valueCount = 1;
				Object propertyValue = resolvePropertyValue(dynObjObject, propertyName, pType);
				Object propertyValues = Array.newInstance(pType, valueCount);
				if (valueCount != 0) {
					try {
						Array.set(propertyValues, 0, convertValueToType(propertyValue, pType));
					} catch (NdValueException e) {
						throw new NdDynObjRuntimeException(e);
					}
				}
				return propertyValues;
			}
		} else {
			if (dynObjProperty instanceof NdDynObjIndexedProperty) {
				return NdDynObjType.UNKNOWNOBJECT;
			}
			if (beanProperty.getWriteMethod() == null) {
				return NdDynObjType.UNKNOWNOBJECT;
			}
			Object propertyValue = resolvePropertyValue(dynObjObject, propertyName, pType);
			try {
				return convertValueToType(propertyValue, pType);
			} catch (NdValueException e) {
				throw new NdDynObjRuntimeException(e);
			}
		}
	}

	protected Class getInstantiationClass(NdDynObjObject dynObjObject) throws ClassNotFoundException {
		return getInstantiationClass(dynObjObject, null);
	}

	/**
	 * Resolves the class to build for a node, in this order: the Factory property, the class cache
	 * keyed by the model class name, the tag table, the expected type, a load by name, the search
	 * prefixes, and finally the expected type as a concrete fallback. Every successful path except
	 * Factory caches its result under the model class name.
	 */
	protected Class getInstantiationClass(NdDynObjObject dynObjObject, Class type)
			throws ClassNotFoundException {
		// Apply MyClasspathConfig on Java or MyAssemblyConfig on .NET before the
		// class is resolved; the other of the two is only read.
		NdMyAssemblyConfig myAssemblyConfig = null;
		// The platform flag decides which of the two configuration properties is applied; the
		// applied one is built and handed to NdFactoryBase with the base file path.
		if (!NdDotNETLib.isDotNETSupportEnabled()) {
			if (dynObjObject.getDynObjClass().lookupProperty(MYCLASSPATH_CONFIG_PROPERTY_NAME) != null) {
				NdMyClasspathConfig myClasspathConfig;
				try {
					myClasspathConfig = (NdMyClasspathConfig) lookupPropertyValue(dynObjObject,
							MYCLASSPATH_CONFIG_PROPERTY_NAME);
				} catch (NdDynObjConfigException e) {
					throw new NdDynObjRuntimeException(e);
				}
				NdFactoryBase.applyClasspathConfig(ensureClassLoadingContext(), myClasspathConfig, baseFilePath);
			}
			if (dynObjObject.getDynObjClass().lookupProperty(MYASSEMBLY_CONFIG_PROPERTY_NAME) != null) {
				// Only read here; the value is not applied.
				try {
					dynObjObject.getPropertyValue(MYASSEMBLY_CONFIG_PROPERTY_NAME);
				} catch (NdValueException e) {
					// Deliberately ignored
				}
			}
		} else {
			if (dynObjObject.getDynObjClass().lookupProperty(MYASSEMBLY_CONFIG_PROPERTY_NAME) != null) {
				try {
					myAssemblyConfig = (NdMyAssemblyConfig) lookupPropertyValue(dynObjObject,
							MYASSEMBLY_CONFIG_PROPERTY_NAME);
				} catch (NdDynObjConfigException e) {
					throw new NdDynObjRuntimeException(e);
				}
				NdFactoryBase.applyAssemblyConfig(ensureClassLoadingContext(), myAssemblyConfig, baseFilePath);
			}
			if (dynObjObject.getDynObjClass().lookupProperty(MYCLASSPATH_CONFIG_PROPERTY_NAME) != null) {
				// Only read here; the value is not applied.
				try {
					dynObjObject.getPropertyValue(MYCLASSPATH_CONFIG_PROPERTY_NAME);
				} catch (NdValueException e) {
					// Deliberately ignored
				}
			}
		}
		// See if we have to perform explicit class mapping via the "Factory" attribute.
		String factoryClassName = null;
		Class factoryClass = null;
		// The Factory value is a nested node whose $value holds a class name; an unknown value at
		// either level leaves factoryClassName null.
		if (dynObjObject.getDynObjClass().lookupProperty(FACTORY_PROPERTY_NAME) != null) {
			try {
				Object factoryValue = dynObjObject.getPropertyValue(FACTORY_PROPERTY_NAME);
				if (!NdDynObjType.UNKNOWNOBJECT.equals(factoryValue)) {
					NdDynObjObject factoryObject = (NdDynObjObject) factoryValue;
					if (factoryObject != null) {
						Object factoryObjectValue = factoryObject.getPropertyValue("$value");
						if (!NdDynObjType.UNKNOWNOBJECT.equals(factoryObjectValue)) {
							factoryClassName = (String) factoryObjectValue;
						}
					}
				}
			} catch (NdValueException e) {
				throw new NdWrappedClassNotFoundException(e);
			}
			if (factoryClassName != null) {
				String mappedClassName;
				// With an assembly configuration, the factory name is first mapped through that
				// assembly's full name; otherwise it is used as given.
				if (myAssemblyConfig != null) {
					mappedClassName = NdDotNETTypeReference.getResourcePropertyValue(factoryClassName,
							myAssemblyConfig.getFullName());
				} else {
					mappedClassName = factoryClassName;
				}
				try {
					// Cached under the factory name, not under the model class name, so this
					// result does not fill the model class's cache entry.
					factoryClass = loadClassCached(factoryClassName, mappedClassName);
				} catch (ClassNotFoundException e1) {
					// When the mapping left the name unchanged (the same String instance), there
					// is nothing else to try, so the failure propagates; otherwise the unmapped
					// name is tried.
					if (mappedClassName == factoryClassName) {
						throw e1;
					} else {
						factoryClass = loadClassCached(factoryClassName, factoryClassName);
					}
				}
			}
			// factoryClass is still null only when no class name could be read from Factory;
			// resolution then continues with the normal steps below.
			if (factoryClass != null) {
				return factoryClass;
			}
		}
		
		String dynObjClassName = dynObjObject.getDynObjClass().getName();
		// A cache hit wins before the tag table is consulted; the seeded configuration classes
		// resolve here.
		Class foundClass = (Class) classCache.get(dynObjClassName);
		if (foundClass != null) {
			return foundClass;
		}

		boolean specifiedByTag;
		String lookupClassName = null;

		if (tagToClassNameTable != null) {
			lookupClassName = (String) tagToClassNameTable.get(dynObjClassName);
			specifiedByTag = lookupClassName != null;
		} else {
			specifiedByTag = false;
		}
		
		// Without a tag, the expected type is accepted when its full name, its short name, or its
		// short name minus a leading "Nd" equals the model class name; for example, type a.b.NdFoo
		// matches model class "Foo". A final type is also accepted because no subclass of it could
		// be meant.
		if (!specifiedByTag && type != null) {
			String typeName = type.getName();
			if (NdBaseObject.areEqual(typeName, dynObjClassName)) {
				classCache.put(dynObjClassName, type);
				return type;
			}
			String shortTypeName = NdBeanInfo.getShortClassName(typeName);
			if (NdBaseObject.areEqual(shortTypeName, dynObjClassName)) {
				classCache.put(dynObjClassName, type);
				return type;
			}
			if (shortTypeName.startsWith("Nd")) {
				if (NdBaseObject.areEqual(shortTypeName.substring(2), dynObjClassName)) {
					classCache.put(dynObjClassName, type);
					return type;
				}
			}
			if (Modifier.isFinal(type.getModifiers())) {
				classCache.put(dynObjClassName, type);
				return type;
			}
		}
		
		if (lookupClassName == null) {
			lookupClassName = dynObjClassName;
		}
		String mappedClassName;
		if (myAssemblyConfig != null) {
			mappedClassName = NdDotNETTypeReference.getResourcePropertyValue(lookupClassName,
					myAssemblyConfig.getFullName());
		} else {
			mappedClassName = lookupClassName;
		}
		try {
			// Cached under dynObjClassName, whichever name was actually loaded.
			foundClass = loadClassCached(dynObjClassName, mappedClassName);
		} catch (ClassNotFoundException cnfe) {
			// A class chosen by the tag table is never looked up under prefixes; its failure goes
			// straight to the expected-type fallback below.
			if (!specifiedByTag) {
				if (mappedClassName != dynObjClassName) {
					try {
						foundClass = loadClassCached(dynObjClassName, dynObjClassName);
					} catch (ClassNotFoundException e) {
						// Fallback to try the search prefixes below.
					}
				}
				if (classSearchPrefixes != null) {
					for (int i = 0; i < classSearchPrefixes.length; ++i) {
						// For example, with a prefix "com.quarilix.x.Nd", the name "Foo" becomes
						// "com.quarilix.x.NdFoo". The name "NdFoo" skips that prefix, which
						// avoids loading "NdNdFoo".
						if (dynObjClassName.startsWith("Nd")) {
							if (classSearchPrefixes[i].endsWith(".Nd")) {
								// Names starting with "Nd" are not looked up under
								// prefixes ending in ".Nd".
								continue;
							}
						} else {
							if (classSearchPrefixes[i].startsWith("com.quarilix.")) {
								// For example, prefix "com.quarilix.x.Nd" gives suffix ".Nd" and
								// is used, while "com.quarilix.x." gives "." and is skipped.
								// Prefixes outside com.quarilix. are tried for every name.
								String dotNETCompatSuffix =
										classSearchPrefixes[i].substring(classSearchPrefixes[i].lastIndexOf("."));
								if (!dotNETCompatSuffix.startsWith(".Nd")) {
									// Other names are only looked up under com.quarilix.
									// prefixes whose last part starts with "Nd".
									continue;
								}
							}
						}
						try {
							// The first prefix that loads wins, and the result is cached under the
							// bare model class name so the search is not repeated.
							foundClass = loadClassCached(dynObjClassName, classSearchPrefixes[i]
									+ mappedClassName);
							break;
						} catch (ClassNotFoundException e) {
							if (mappedClassName != dynObjClassName) {
								try {
									foundClass = loadClassCached(dynObjClassName, classSearchPrefixes[i]
											+ dynObjClassName);
									break;
								} catch (ClassNotFoundException e1) {
									// Deliberately ignored.
								}
							}
						}
					}
				}
			}
			// As a last resort, a concrete expected type other than Object is used. Interfaces
			// count as abstract by their modifiers and are rejected. Otherwise the first load
			// failure is rethrown, wrapped.
			if (foundClass == null) {
				if (type != null && type != Object.class && !Modifier.isAbstract(type.getModifiers())) {
					foundClass = type;
					classCache.put(dynObjClassName, foundClass);
					return foundClass;
				}
				throw new NdWrappedClassNotFoundException(cnfe);
			}
		}
		return foundClass;
	}

	protected Object instantiate(NdDynObjObject dynObjObject) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		return instantiate(dynObjObject, null);
	}

	/**
	 * Builds the object through its no-argument constructor, then hands the context and base paths
	 * to the objects that implement the matching consumer interfaces. An IOException from those
	 * interfaces is wrapped as unchecked.
	 */
	protected Object instantiate(NdDynObjObject dynObjObject, Class type)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		Class instantiationClass = getInstantiationClass(dynObjObject, type);
		Object object = instantiationClass.newInstance();
		NdClassLoadingContext classLoadingContext = ensureClassLoadingContext();
		if (classLoadingContext != null) {
			if (object instanceof NdClassLoadingContextConsumer) {
				((NdClassLoadingContextConsumer) object).setClassLoadingContext(classLoadingContext);
			}
		}
		if (baseFilePath != null) {
			if (object instanceof NdDynObjFilePathConsumer) {
				try {
					((NdDynObjFilePathConsumer) object).updateBaseFilePath(baseFilePath);
				} catch (IOException e) {
					throw new NdDynObjRuntimeException(e);
				}
			}
		}
		if (baseResourcePath != null) {
			if (object instanceof NdDynObjResourcePathConsumer) {
				try {
					((NdDynObjResourcePathConsumer) object).updateBaseResourcePath(baseResourcePath);
				} catch (IOException e) {
					throw new NdDynObjRuntimeException(e);
				}
			}
		}
		return object;
	}

	/**
	 * Applies a SystemProperty setting before building the node. The value may be one
	 * NdSystemProperty or a Vector of unbuilt nodes, each read for primitive Name and Value
	 * strings. A pair is set only when the name is non-empty and the value non-null. Nested
	 * objects built by resolvePropertyValue go through the two-argument create, so this step runs
	 * only for nodes passed to this overload.
	 */
	protected Object create(NdDynObjObject dynObjObject) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, IntrospectionException {
		if (dynObjObject.getDynObjClass().lookupProperty(SYSTEM_PROPERTY_CONFIG_NAME) != null) {
			try {
				Object configItems = lookupPropertyValue(dynObjObject, SYSTEM_PROPERTY_CONFIG_NAME);
				if (configItems instanceof NdSystemProperty) {
					NdSystemProperty systemProperty = (NdSystemProperty) configItems;
					String propertyName = systemProperty.getName();
					String propertyValue = systemProperty.getValue();
					if (propertyName != null && propertyName.length() > 0 && propertyValue != null) {
						NdSystemProperties.setSystemProperty(propertyName, propertyValue);
					}
				} else if (configItems instanceof Vector) {
					Vector sysPropsVector = (Vector) configItems;
					for (int i = 0; i < sysPropsVector.size(); ++i) {
						NdDynObjObject sysPropObject = (NdDynObjObject) sysPropsVector.elementAt(i);
						Object propertyNameObject = lookupPrimitivePropertyValue(sysPropObject,
								NAME_PROPERTY_NAME);
						String propertyName = null;
						String propertyValue = null;
						if (propertyNameObject instanceof String) {
							propertyName = ((String) propertyNameObject);
							Object propertyValueObject = lookupPrimitivePropertyValue(sysPropObject,
									VALUE_PROPERTY_NAME);
							if (propertyValueObject instanceof String) {
								propertyValue = (String) propertyValueObject;
							}
						}
						if (propertyName != null && propertyName.length() > 0 && propertyValue != null) {
							NdSystemProperties.setSystemProperty(propertyName, propertyValue);
						}
					}
				}
			} catch (NdDynObjConfigException e) {
				throw new NdDynObjRuntimeException(e);
			}
		}
		return create(dynObjObject, null);
	}

	/**
	 * Pushes this loader only when it is not already on top of the model's stack; the return value
	 * tells the caller whether it must pop, which keeps the push and pop balanced in finally
	 * blocks.
	 */
	private boolean switchToThisLoader(NdDynObjObject dynObjObject) {
		NdDynObjModel dynObjModel = dynObjObject.getDynObjClass().getDynObjModel();
		NdDynObjConfigLoader configLoader = dynObjModel.peekLoader();
		boolean switchedThisLoaderIn = false;
		if (configLoader != this) {
			dynObjModel.pushLoader(this);
			switchedThisLoaderIn = true;
		}
		return switchedThisLoaderIn;
	}
	
	/**
	 * Uses getMethod, so only a public readResource(NdDynObjObject), declared or inherited, is
	 * found; returns null when there is none.
	 */
	public static Method tryGetCompatReadResourceMethod(Class objectClass) {
		Method compatReadResourceMethod;
		try {
			compatReadResourceMethod = objectClass.getMethod(READ_RESOURCE_METHOD_NAME, 
					READ_RESOURCE_PARAM_TYPES);
		} catch (NoSuchMethodException e) {
			compatReadResourceMethod = null;
		}
		return compatReadResourceMethod;
	}

	/**
	 * Caches the lookup per Class. The marker records "checked, none", since a Hashtable cannot
	 * hold null. Classes named in classHasNoCompatReadResourceTable skip reflection, and a
	 * SecurityException counts as having no method.
	 */
	private Method findCompatReadResourceMethod(Class objectClass) {
		Method compatReadResourceMethod;
		Object jMethodAsObject = compatReadResourceMethodCache.get(objectClass);
		if (jMethodAsObject == null) {
			if (classHasNoCompatReadResourceTable != null 
					&& classHasNoCompatReadResourceTable.containsKey(objectClass.getName())) {
				compatReadResourceMethod = null;				
				compatReadResourceMethodCache.put(objectClass, NO_COMPAT_METHOD_MARKER);
			} else {
				try {
					compatReadResourceMethod = tryGetCompatReadResourceMethod(objectClass);
				} catch (SecurityException e) {
					compatReadResourceMethod = null;
				}
				if (compatReadResourceMethod != null) {
					compatReadResourceMethodCache.put(objectClass, compatReadResourceMethod);
				} else {
					compatReadResourceMethodCache.put(objectClass, NO_COMPAT_METHOD_MARKER);
				}
			}		
		} else {
			if (jMethodAsObject == NO_COMPAT_METHOD_MARKER) {
				compatReadResourceMethod = null;
			} else {
				compatReadResourceMethod = (Method) jMethodAsObject;
			}
		}
		return compatReadResourceMethod;
	}
	
	/**
	 * Decides whether the node becomes a new object or just its $value. Primitive and String
	 * targets take $value, with an unknown String becoming the empty string and other unknown
	 * values null. The same holds for an Object target when the model class is JavaMethodArg, and
	 * for a type whose name has already failed to load. Without a $value property the result is
	 * null.
	 */
	protected Object create(NdDynObjObject dynObjObject, Class type)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, IntrospectionException {
		Object objectValue = null;
		boolean attemptInstantiation = true;
		if (type != null) {
			// A boxed type counts as primitive here when getUnboxedType maps it to a primitive
			// type.
			Class rType = NdJavaTypes.getUnboxedType(type);
			boolean stringType = false;
			if (rType.isPrimitive()) {
				attemptInstantiation = false;
			} else if (NdJavaTypes.JAVA_STRING_CLASS.equals(rType)) {
				attemptInstantiation = false;
				stringType = true;
			} else if (NdJavaTypes.JAVA_OBJECT_CLASS.equals(rType)
					&& "JavaMethodArg".equals(dynObjObject.getDynObjClass().getName())) {
				attemptInstantiation = false;
			} else {
				if (unloadableClassNames.containsKey(type.getName())) {
					attemptInstantiation = false;
				}
			}
			if (!attemptInstantiation) {
				if (dynObjObject.getDynObjClass().lookupProperty("$value") != null) {
					try {
						objectValue = dynObjObject.getPropertyValue("$value");
						if (NdDynObjType.UNKNOWNOBJECT.equals(objectValue)) {
							objectValue = (stringType ? EMPTY_STRING : null);
						}
					} catch (NdValueException e) {
						objectValue = null;
					}
				}
			} else {
				try {
					objectValue = instantiate(dynObjObject, type);
				} catch (ClassNotFoundException e) {
					// Only an Object target may fall back to $value after a failed class lookup;
					// any other type turns the failure into an InstantiationException naming the
					// model class.
					if (!Object.class.equals(type)) {
						NdDynObjClass dynObjClass = dynObjObject.getDynObjClass();
						throw new InstantiationException(NdStrings.formatWithOne(
								"CouldNotCreateObjectForResource", dynObjClass.getName()));
					}
					attemptInstantiation = false;
					if (dynObjObject.getDynObjClass().lookupProperty("$value") != null) {
						try {
							objectValue = dynObjObject.getPropertyValue("$value");
							if (NdDynObjType.UNKNOWNOBJECT.equals(objectValue)) {
								objectValue = null;
							}
						} catch (NdValueException e1) {
							objectValue = null;
						}
					}
				}
			}
		} else {
			// With no expected type, a failed lookup is tolerated only when the node is a bare
			// $value wrapper, meaning exactly one property named $value; otherwise the
			// ClassNotFoundException propagates.
			try {
				objectValue = instantiate(dynObjObject);
			} catch (ClassNotFoundException cnfe) {
				NdDynObjClass dynObjClass = dynObjObject.getDynObjClass();
				if (dynObjClass.getProperties().length == 1
						&& dynObjClass.lookupProperty("$value") != null) {
					attemptInstantiation = false;
					try {
						objectValue = dynObjObject.getPropertyValue("$value");
						if (NdDynObjType.UNKNOWNOBJECT.equals(objectValue)) {
							objectValue = null;
						}
					} catch (NdValueException e) {
						objectValue = null;
					}
				} else {
					throw cnfe;
				}
			}
		}
		// Fills the new object. A readResource(NdDynObjObject) method is preferred unless the
		// object is an NdCompatDynObjConfigurationItem; next comes
		// NdDynObjConfigurationItem.readResource with this loader; otherwise bean population. This
		// loader is pushed on the model only for the first and last routes.
		if (attemptInstantiation) {
			Method compatReadResourceMethod;
			if (objectValue instanceof NdCompatDynObjConfigurationItem) {
				compatReadResourceMethod = null;
			} else {
				compatReadResourceMethod = 
					findCompatReadResourceMethod(NdDefaultClassLoadingContext.getClassForObject(ensureClassLoadingContext(), objectValue));
			}
			if (compatReadResourceMethod != null) {
				// Make this loader the model's current loader while the object reads itself.
				boolean switchedThisLoaderIn = switchToThisLoader(dynObjObject); 
				try {
					Object[] compatReadResourceArgs = new Object[] { dynObjObject };
					NdJavaMethodReflector methodReflector = 
						NdDotNETLib.getJavaReflectionSupport().getMethodReflector(compatReadResourceMethod);
					methodReflector.invoke(objectValue, compatReadResourceArgs);
				} finally {
					if (switchedThisLoaderIn) {
						NdDynObjModel dynObjModel = dynObjObject.getDynObjClass().getDynObjModel();
						dynObjModel.popLoader();
					}
				}
			} else if (objectValue instanceof NdDynObjConfigurationItem) {
				((NdDynObjConfigurationItem)objectValue).readResource(this, dynObjObject);
			} else { 
				boolean switchedThisLoaderIn = switchToThisLoader(dynObjObject);
				try {
					readResource(objectValue, dynObjObject);
				} finally {
					if (switchedThisLoaderIn) {
						NdDynObjModel dynObjModel = dynObjObject.getDynObjClass().getDynObjModel();
						dynObjModel.popLoader();
					}
				}
			}
			
			// Runs after filling, and only for objects that were instantiated; plain $value
			// results are never checked.
			if (!getAllowUnusedValues()) {
				dynObjObject.checkForUnusedValues();
			}
		}
		return objectValue;
	}

	public void setAllowUnusedValues(boolean allowUnusedValues) {
		this.allowUnusedValues = allowUnusedValues;
	}

	public boolean getAllowUnusedValues() {
		return allowUnusedValues;
	}

	/**
	 * Any context that is not already a native extensible one, null included, is replaced by the
	 * result of tryNewExtensibleClassLoadingContext, which is stored so later calls reuse it.
	 */
	private NdClassLoadingContext ensureClassLoadingContext() {
		NdClassLoadingContext ctx = this.classLoadingContext;
		if (!(ctx instanceof NdNativeExtensibleClassLoadingContext)) {
			NdClassLoadingContext newctx = 
				NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(null, ctx);
			this.classLoadingContext = ctx = newctx;
		}
		return ctx;
	}
	
	
	public NdClassLoadingContext getClassLoadingContext() {
		return ensureClassLoadingContext();
	}
	
	
	/**
	 * Stores the context as given; the next ensureClassLoadingContext call wraps it if needed.
	 */
	protected void setClassLoadingContext(NdClassLoadingContext classLoadingContext) {
		this.classLoadingContext = classLoadingContext;
	}
	
	
	public String[] getRootSuffixes() {
		return rootSuffixes;
	}
	
	
	/**
	 * Requires at least one suffix and rejects null or empty entries, each with its own
	 * IllegalArgumentException; the array itself is stored, not a copy.
	 */
	public void setRootSuffixes(String[] rootSuffixes) {
		if (rootSuffixes == null || rootSuffixes.length < 1) {
			throw new IllegalArgumentException(NdStrings.getString("EmptyOrNullSuffixArraySpecified"));
		}
		for (int i = 0; i < rootSuffixes.length; i++) {
			if (rootSuffixes[i] == null) {
				throw new IllegalArgumentException(NdStrings.getString("NullSuffixSpecified"));
			}
			if (rootSuffixes[i].length() < 1) {
				throw new IllegalArgumentException(NdStrings.getString("EmptySuffixSpecified"));
			}
		}
		this.rootSuffixes = rootSuffixes;
	}
	
	
	/**
	 * Returns the directory of the configuration file with a trailing separator; for example,
	 * "/etc/app/x.xml" gives "/etc/app/" on a system whose separator is "/". A null name returns
	 * null.
	 */
	public static String extractBaseFilePath(String configFileName) throws IOException {
		String basePath = configFileName;
		if (basePath != null) {
			URL fileURL = NdIOUtil.getURLForFileOrURLSpec(configFileName);
			String filePathName = NdDotNETLib.getNativeIOSupport().toDecodedPath(fileURL);
			File configFile = new File(filePathName);
			basePath = configFile.getParent() + File.separator;
		}
		return basePath;
	}
	

	public synchronized String getBaseFilePath() {
		return baseFilePath;
	}
	
	
	public synchronized void setBaseFilePath(String baseFilePath) {
		this.baseFilePath = baseFilePath;
	}
	
	
	public synchronized String getBaseResourcePath() {
		return baseResourcePath;
	}
	
	
	public synchronized void setBaseResourcePath(String baseResourcePath) {
		this.baseResourcePath = baseResourcePath;
	}


	/**
	 * Resets AllowUnusedValues on every call. A String counts as true only when it reads "true",
	 * ignoring case, as Boolean.valueOf decides; a Boolean is taken as is, and anything else or an
	 * absent property gives false. The base paths change only when a String value is present, so
	 * earlier values otherwise stay.
	 */
	protected void prepareCreateConfig(NdDynObjModel dynObjModel, NdDynObjObject dynObjObject)
			throws NdDynObjConfigException {
		boolean allowUnusedValues = false;
		Object allowUnusedValuesObject = lookupPrimitivePropertyValue(dynObjObject,
				ALLOW_UNUSED_VALUES_PROPERTY_NAME);
		if (allowUnusedValuesObject != null) {
			if (allowUnusedValuesObject instanceof String) {
				allowUnusedValues = Boolean.valueOf((String) allowUnusedValuesObject).booleanValue();
			} else if (allowUnusedValuesObject instanceof Boolean) {
				allowUnusedValues = ((Boolean) allowUnusedValuesObject).booleanValue();
			}
		}
		setAllowUnusedValues(allowUnusedValues);
		// Handle BaseFilePath.
		Object baseFilePathObject = lookupPrimitivePropertyValue(dynObjObject,
				BASE_FILE_PATH_PROPERTY_NAME);
		if (baseFilePathObject != null) {
			if (baseFilePathObject instanceof String) {
				setBaseFilePath((String) baseFilePathObject);
			}
		}
		// Handle BaseResourcePath.
		Object baseResourcePathObject = lookupPrimitivePropertyValue(dynObjObject,
				BASE_RESOURCE_PATH_PROPERTY_NAME);
		if (baseResourcePathObject != null) {
			if (baseResourcePathObject instanceof String) {
				setBaseResourcePath((String) baseResourcePathObject);
			}
		}
	}

	/**
	 * Passes the base paths to the finished root object once more, after it has been filled;
	 * instantiate already passed them before filling.
	 */
	protected void postCreateConfig(NdDynObjModel dynObjModel, NdDynObjObject dynObjObject,
			Object createdObject) throws NdDynObjConfigException {
		// Handle assigning the base file path to a configuration consumer if
		// that configuration consumer implements the NdDynObjFilePathConsumer
		// interface.
		if (createdObject instanceof NdDynObjFilePathConsumer) {
			try {
				String baseFilePath = getBaseFilePath();
				if (baseFilePath != null) {
					((NdDynObjFilePathConsumer) createdObject).updateBaseFilePath(baseFilePath);
				}
			} catch (IOException e) {
				throw new NdDynObjConfigException(e);
			}
		}
		// Handle assigning the base resource path to a configuration consumer
		// if that configuration consumer implements the
		// NdDynObjResourcePathConsumer interface.
		if (createdObject instanceof NdDynObjResourcePathConsumer) {
			try {
				if (getBaseResourcePath() != null) {
					((NdDynObjResourcePathConsumer) createdObject)
							.updateBaseResourcePath(baseResourcePath);
				}
			} catch (IOException e) {
				throw new NdDynObjRuntimeException(e);
			}
		}
	}

	/**
	 * Returns null when the node's class has no such property, and turns a non-primitive value's
	 * runtime exception into a checked NdDynObjConfigException.
	 */
	protected Object lookupPrimitivePropertyValue(NdDynObjObject dynObjObject, String name)
			throws NdDynObjConfigException {
		Object propertyValue = null;
		try {
			if (dynObjObject.getDynObjClass().lookupProperty(name) != null) {
				propertyValue = getPrimitivePropertyValue(dynObjObject, name);
			}
		} catch (NdDynObjRuntimeException e) {
			throw new NdDynObjConfigException(e);
		}
		return propertyValue;
	}

	/**
	 * Builds nested nodes through getPropertyValue and create; every reflective or class-loading
	 * failure becomes NdDynObjConfigException.
	 */
	protected Object lookupPropertyValue(NdDynObjObject dynObjObject, String name)
			throws NdDynObjConfigException {
		Object propertyValue = null;
		try {
			if (dynObjObject.getDynObjClass().lookupProperty(name) != null) {
				propertyValue = getPropertyValue(dynObjObject, name);
			}
		} catch (InvocationTargetException e) {
			throw new NdDynObjConfigException(e);
		} catch (IllegalAccessException e) {
			throw new NdDynObjConfigException(e);
		} catch (InstantiationException e) {
			throw new NdDynObjConfigException(e);
		} catch (IntrospectionException e) {
			throw new NdDynObjConfigException(e);
		} catch (ClassNotFoundException e) {
			throw new NdDynObjConfigException(e);
		}
		return propertyValue;
	}

	/**
	 * Scans the model's nodes in order and builds only the first whose class name ends with any
	 * root suffix; with the default suffix, "ServerConfig" is chosen and "Server" skipped. Returns
	 * null when no node matches.
	 */
	protected synchronized Object getConfigFromModel(NdDynObjModel config)
			throws NdDynObjConfigException {
		Object configuredObject = null;
		try {
			NdDynObjObject[] dynObjObjects = config.getDynObjObjects();
			for (int i = 0; i < dynObjObjects.length; ++i) {
				NdDynObjObject dynObjObject = null;
				for (int j = 0; j < rootSuffixes.length; ++j) {
					if (dynObjObjects[i].getDynObjClass().getName().endsWith(rootSuffixes[j])) {
						dynObjObject = dynObjObjects[i];
						break;
					}
				}
				if (dynObjObject != null) {
					prepareCreateConfig(config, dynObjObject);
					configuredObject = create(dynObjObject);
					postCreateConfig(config, dynObjObject, configuredObject);
					break;
				}
			}
		} catch (InvocationTargetException e) {
			throw new NdDynObjConfigException(e);
		} catch (IllegalAccessException e) {
			throw new NdDynObjConfigException(e);
		} catch (InstantiationException e) {
			throw new NdDynObjConfigException(e);
		} catch (IntrospectionException e) {
			throw new NdDynObjConfigException(e);
		} catch (ClassNotFoundException e) {
			throw new NdDynObjConfigException(e);
		}
		return configuredObject;
	}

	private static final String[] DEFAULT_ROOT_SUFFIXES = new String[] { "Config" };
	private static final String EMPTY_STRING = "";
	private static final String[] EMPTY_CLASS_SEARCH_PREFIXES = new String[0];
	private static final String READ_RESOURCE_METHOD_NAME = "readResource";
	private static final Class[] READ_RESOURCE_PARAM_TYPES = new Class[] { NdDynObjObject.class };
	/**
	 * Identity-only sentinel for the method cache; it is compared with ==, so no other object can
	 * be mistaken for it.
	 */
	private static final Object NO_COMPAT_METHOD_MARKER = new Object();
	/**
	 * The classes seeded into every new class cache by initClassCaches, under two names each.
	 */
	private static final Class ASSEMBLY_CONFIG_CLASS = NdAssemblyConfig.class;
	private static final Class CLASSPATH_CONFIG_CLASS = NdClasspathConfig.class;
	private static final Class MY_ASSEMBLY_CONFIG_CLASS = NdMyAssemblyConfig.class;
	private static final Class MY_CLASSPATH_CONFIG_CLASS = NdMyClasspathConfig.class;
	private static final Class SYSTEM_PROPERTY_CLASS = NdSystemProperty.class;
}
