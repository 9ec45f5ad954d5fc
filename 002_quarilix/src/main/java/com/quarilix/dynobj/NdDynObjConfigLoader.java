package com.quarilix.dynobj;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETTypeReference;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.objects.java.ClassMappings;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdNativeExtensibleClassLoadingContext;
import com.quarilix.util.NdProductInfo;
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
import java.util.Hashtable;

public abstract class NdDynObjConfigLoader {

    private NdClassLoadingContext classLoadingContext;
    private String baseFilePath;
    private String[] rootSuffixes;
    private static final String[] DEFAULT_ROOT_SUFFIXES = {"Config" };

    /** Prefixes to add to class names when attempting to instantiate
        an object given a class name from the configuration file. */
    private String [] classSearchPrefixes;
    private static final String EMPTY_STRING = "";
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    /** Table of classes keyed by full names. */
    private Hashtable classByNameTable;
    /** Table of names of classes not found. */
    private Hashtable classNotFoundNames;

    /** Table of tag to class name mappings. */
    private Hashtable tagToClassNameTable;

    /** Table of names of classes know to not support
        the compat readResource method. */
    private Hashtable noCompatReadResourceClassNames;

    /** Cache of compatibility readResource methods. */
    private Hashtable compatReadResourceMethodCache;

    /** Parent loader, provided by caller of protected
        constructor taking loader. */
    private NdDynObjConfigLoader parentLoader;

    private static final String READ_RESOURCE_METHOD_NAME = "readResource";
    private static final Class[] READ_RESOURCE_PARAMETER_TYPES = new Class[] {
        NdDynObjObject.class
    };

    private static final Object NO_COMPAT_METHOD_MARKER = new Object();

    public static final String ALLOW_UNUSED_VALUES_PROPERTY_NAME = "AllowUnusedValues";
    public static final String BASE_FILE_PATH_PROPERTY_NAME = "BaseFilePath";
    private boolean allowUnusedValues;
    public static final String FACTORY_PROPERTY_NAME = "Factory";

    public static final String MYCLASSPATH_CONFIG_PROPERTY_NAME = "MyClasspathConfig";
    public static final String MYASSEMBLY_CONFIG_PROPERTY_NAME = "MyAssemblyConfig";

    private static final Class ASSEMBLY_CONFIG_CLASS = NdAssemblyConfig.class;
    private static final Class CLASSPATH_CONFIG_CLASS = NdClasspathConfig.class;
    private static final Class MY_ASSEMBLY_CONFIG_CLASS = NdMyAssemblyConfig.class;
    private static final Class MY_CLASSPATH_CONFIG_CLASS = NdMyClasspathConfig.class;

    /** True while readResource is in progress, or when created from a parent loader. */
    private boolean initialized;

    /** Creates an NdDynObjConfigLoader. */
    protected NdDynObjConfigLoader() {
        this((NdClassLoadingContext) null);
    }

    private void initDefaults() {
        this.setRootSuffixes(DEFAULT_ROOT_SUFFIXES);
        classSearchPrefixes = EMPTY_STRING_ARRAY;
    }

    private void init(NdClassLoadingContext classLoadingContext) {
        this.classLoadingContext = classLoadingContext;
        initClassTables();
        compatReadResourceMethodCache = new Hashtable();
    }

    /** Creates an NdDynObjConfigLoader.
        @param classLoadingContext Initial classLoadingContext, or null. */
    protected NdDynObjConfigLoader(NdClassLoadingContext classLoadingContext) {
        this.initDefaults();
        this.init(classLoadingContext);
    }

    /** Creates an NdDynObjConfigLoader based upon the NdDynObjConfigLoader whose
        @link NdDynObjModel@peekLoader is given as a parameter.
        @param currentParentLoader For efficiency sake it is possible to supply the
        current loader. */
    protected NdDynObjConfigLoader(NdDynObjConfigLoader currentParentLoader) {
        this(currentParentLoader, false);
    }

    /** Creates an NdDynObjConfigLoader based upon the NdDynObjConfigLoader whose
        @link NdDynObjModel@peekLoader is given as a parameter.
        @param currentParentLoader For efficiency sake it is possible to supply the
        current loader.
        @param useParentClassSearchPrefixes True if class search prefixes should be
        retrieved from parent. */
    protected NdDynObjConfigLoader(NdDynObjConfigLoader currentParentLoader, boolean useParentClassSearchPrefixes) {
        this.initDefaults();
        if (currentParentLoader != null) {
            parentLoader = currentParentLoader;
            if (useParentClassSearchPrefixes) {
                classSearchPrefixes = currentParentLoader.classSearchPrefixes;
            }
            this.copyFromLoader(currentParentLoader);
            // copyFromLoader leaves classByNameTable unset when the prefixes differ, and init is
            // never called on this path, so the tables have to be built here.
            if (classByNameTable == null)
                this.initClassTables();
        }
        else
            this.init(null);
        // A loader built from a parent is marked initialized so that readResource never copies
        // state from the model's loader stack or clears it afterwards.
        initialized = true;
    }

    private void initClassTables() {
        classByNameTable = new Hashtable();
        classByNameTable.put("AssemblyConfig", ASSEMBLY_CONFIG_CLASS);
        classByNameTable.put("NdAssemblyConfig", ASSEMBLY_CONFIG_CLASS);
        classByNameTable.put("ClasspathConfig", CLASSPATH_CONFIG_CLASS);
        classByNameTable.put("NdClasspathConfig", CLASSPATH_CONFIG_CLASS);
        classByNameTable.put("MyAssemblyConfig", MY_ASSEMBLY_CONFIG_CLASS);
        classByNameTable.put("NdMyAssemblyConfig", MY_ASSEMBLY_CONFIG_CLASS);
        classByNameTable.put("MyClasspathConfig", MY_CLASSPATH_CONFIG_CLASS);
        classByNameTable.put("NdMyClasspathConfig", MY_CLASSPATH_CONFIG_CLASS);

        classNotFoundNames = new Hashtable();
    }

    /** Gets class name prefixes used when
        looking for a class given the name specified in the
        configuration file. */
    public final String[] getClassSearchPrefixes() {
        return classSearchPrefixes;
    }

    /** Sets class name prefixes used when
        looking for a class given the name specified in the
        configuration file. */
    public void setClassSearchPrefixes(String[] classSearchPrefixes) {
        this.setClassSearchPrefixes(classSearchPrefixes, null, null);
    }

    /** Creates a hash table of tag names mapping to the class names to which
        creation of these tag names corresponds.
        @param mappings An array of mappings, each mapping comprising a set
        of tags that map to the same class.
        @return a hashtable of tags to class names, or null if mappings have
        no elements. */
    public static Hashtable createTagToClassNameTable(String mappings[][]) {
        Hashtable result;
        int count;
        int index0;

        // Each mapping row is a class name followed by its tags, so each row adds length - 1 tags.
        // For example, {{"x.Cls", "T1", "T2"}, {"y.Cls", "T3"}} counts 2 + 1 = 3 entries. A row of
        // length 1 adds nothing, and an empty row would subtract one from the count.
        for (count = 0, index0 = 0; index0 < mappings.length; ++index0) {
            count += mappings[index0].length - 1;
        }
        // The result is null when there are no tags, so callers must handle a null table;
        // getInstantiationClass checks for this.
        if (count > 0) {
            result = new Hashtable(count);
            for (index0 = 0; index0 < mappings.length; ++index0) {
                String className = mappings[index0][0];
                for (int index1 = 1; index1 < mappings[index0].length; ++index1) {
                    Object previous =
                        result.put(mappings[index0][index1], className);
                    // Listing the same tag twice for the same class is allowed; mapping one tag to
                    // two different classes throws an exception.
                    if (previous != null && !className.equals(previous))
                        throw new IllegalArgumentException(
                            NdStrings.getFormattedString3(
                                "DuplicateTagToClassMapping",
                                mappings[index0][index1],
                                previous, className));
                }
            }
        }
        else {
            result = null;
        }
        return result;
    }

    /** Creates a hash table of names of classes known to lack the
        compat readResource method.
        @param classNames The names of the classes to add to the hash table.
        @return a hashtable of "known" class names, or null if classNames have
        no elements. */
    public static Hashtable createClassHasNoCompatReadResourceMethodTable(String[] classNames) {
        Hashtable result;

        // The result is null for an empty array; getCompatReadResourceMethod checks for null
        // before using the table.
        if (classNames.length > 0) {
            result = new Hashtable(classNames.length);
            for (int index = 0; index < classNames.length; ++index) {
                result.put(classNames[index], Boolean.TRUE);
            }
        }
        else {
            result = null;
        }
        return result;
    }

    protected void setClassSearchPrefixes(
         String classSearchPrefixes[], Hashtable tagToClassNameTable,
         Hashtable noCompatReadResourceClassNames)
    {
        // Nothing is reset when the prefixes are unchanged, so the tag table and the no-compat
        // name table given here are dropped in that case; setClassSearchPrefixes(String[]) relies
        // on this to leave the tables alone when called with the current prefixes.
        if (!NdBaseObject.areEqual(this.classSearchPrefixes, classSearchPrefixes)) {
            if (classSearchPrefixes != null)
                this.classSearchPrefixes = classSearchPrefixes;
            else
                this.classSearchPrefixes = EMPTY_STRING_ARRAY;
            this.tagToClassNameTable = tagToClassNameTable;
            this.noCompatReadResourceClassNames = noCompatReadResourceClassNames;
            if (parentLoader != null) {
                // When the prefixes match the parent's, the parent's class caches are reused;
                // otherwise fresh tables are built, so a class found under other prefixes is never
                // returned.
                if (NdBaseObject.areEqual(this.classSearchPrefixes, parentLoader.getClassSearchPrefixes())) {
                    classByNameTable = parentLoader.classByNameTable;
                    classNotFoundNames = parentLoader.classNotFoundNames;
                }
                else {
                    this.initClassTables();
                }
            }
            else {
                this.initClassTables();
            }
        }
    }

    /** Adds a prefixes to use when looking for a class given the name specified in the
        configuration file. */
    public synchronized void addClassSearchPrefix(String prefix) {
        // The new prefix goes first, so it is tried before any existing prefix. For example,
        // adding "a." to {"b."} gives {"a.", "b."}.
        String[] newSearchPrefixes = new String[classSearchPrefixes.length + 1];
        newSearchPrefixes[0] = prefix;
        System.arraycopy(classSearchPrefixes, 0,
            newSearchPrefixes, 1, classSearchPrefixes.length);
        this.setClassSearchPrefixes(
            newSearchPrefixes, tagToClassNameTable,
            noCompatReadResourceClassNames);
    }

	/** Converts the passed value to that of the passed type.
		@param aValue The value to convert.
		@param aPropertyType The type to convert to.
        @return The converted value, or the original value when no conversion is made.
        @throws NdValueException if the value cannot be converted to the type. */
	private Object convertValue(Object aValue, Class aPropertyType)
        throws java.beans.IntrospectionException, 
        java.lang.reflect.InvocationTargetException,
        java.lang.IllegalAccessException,
        NdValueException
    {
        Object result = aValue;

        // Only these six target types are converted; for any other type the value is returned
        // unchanged, and the write method's invoke may then throw IllegalArgumentException.
        if (aPropertyType.equals(Boolean.TYPE) ||
            aPropertyType.equals(Boolean.class))
        {
            result = (NdDynObjType.convertObjectToBoolean(result) ?
                Boolean.TRUE : Boolean.FALSE);
        }
        else if (aPropertyType.equals(Double.TYPE) ||
            aPropertyType.equals(Double.class))
        {
            result = new Double(NdDynObjType.convertObjectToDouble(result));
        }
        else if (aPropertyType.equals(Integer.TYPE) ||
            aPropertyType.equals(Integer.class))
        {
            result = new Integer(NdDynObjType.convertObjectToInt(result));
        }
        else if (aPropertyType.equals(Long.TYPE) ||
            aPropertyType.equals(Long.class))
        {
            result = new Long(NdDynObjType.convertObjectToLong(result));
        }
        else if (aPropertyType.equals(String.class)) {
            result = NdDynObjType.convertObjectToString(result, false);
        }
        else if (aPropertyType.equals(java.util.Date.class)) {
            result = NdDynObjType.convertObjectToDate(result);
        }
        return result;
	}

	/** Gets a primitive value of a property from this object, doing conversion if necessary.
		@return a Boolean, Double, Long, String, Date, or null.
        @throws NdDynObjRuntimeException if the specified property values 
        is not primitive. */
    protected Object getPrimitivePropertyValue(NdDynObjObject object, String aPropertyName)
    {
        Object result;
        try {
            result = object.getPropertyValue(aPropertyName);
        }
        catch (NdValueException ex) {
            result = null;
        }

        // A sub-object counts as primitive only when its single property is "$value"; any other
        // structure is rejected with an exception.
        if (result instanceof NdDynObjObject){
            NdDynObjObject propObj = (NdDynObjObject )result;

            NdDynObjClass dynObjClass = propObj.getDynObjClass();

            // The same rule as the fallback in create: exactly one property, and it must be
            // "$value".
            if (dynObjClass.getProperties().length != 1 ||
                dynObjClass.lookupProperty("$value") == null)
            {
                throw new NdDynObjRuntimeException(
                    NdStrings.getFormattedString1("PropertyTypeIsNotPrimitive", aPropertyName));
            }
            try {
                result = propObj.getPropertyValue("$value");
                if (NdDynObjType.UNKNOWNOBJECT.equals(result)) {
                    result = null;
                }
            }
            catch (NdValueException ex) {
                result = null;
            }
        }
        return result;
    }

    /** Gets a value of a property from this object, creating an object from
        a sub-object if necessary.
        @return the property value, or null. */
    protected Object getPropertyValue(NdDynObjObject object, String aPropertyName)
        throws ClassNotFoundException, InstantiationException,
        IllegalAccessException, IllegalArgumentException,
        InvocationTargetException, IntrospectionException
    {
        return createPropertyValue(object, aPropertyName, null);
    }

    /** Gets a value of a property from this object, creating an object from
        a sub-object of the given type if necessary.
        @return the property value, or null. */
    protected Object getPropertyValue(NdDynObjObject object, String aPropertyName, Class aPropertyType)
        throws ClassNotFoundException, InstantiationException,
        IllegalAccessException, IllegalArgumentException,
        InvocationTargetException, IntrospectionException
    {
        return createPropertyValue(object, aPropertyName, aPropertyType);
    }

    private boolean isUnknownPropertyValue(NdDynObjObject object, String name) {
        Object value;
        try {
            value = object.getPropertyValue(name);
        }
        catch (NdValueException ex) {
            value = null;
        }
        return NdDynObjType.UNKNOWNOBJECT.equals(value);
    }

    /** Creates the value of a property from this object.
		@return a primitive value, an object created from
        a sub-object, or null. */
    private Object createPropertyValue(NdDynObjObject object, String aPropertyName, Class aPropertyType)
        throws ClassNotFoundException, InstantiationException,
        IllegalAccessException, IllegalArgumentException,
        InvocationTargetException, IntrospectionException
    {
        Object result;

        try {
            result = object.getPropertyValue(aPropertyName);
        }
        catch (NdValueException ex) {
            result = null;
        }
        if (result instanceof NdDynObjObject) {
            result = this.create((NdDynObjObject )result, aPropertyType);
        }
        return result;
    }

    /** Creates the value of an indexed property from this object.
		@return a primitive value, an object created from
        a subobject, or null. */
    private Object createIndexedPropertyValue(NdDynObjObject object, String aPropertyName, 
        Class elementPropertyType, int index)
        throws ClassNotFoundException, InstantiationException,
        IllegalAccessException, IllegalArgumentException,
        InvocationTargetException, IntrospectionException
    {
        Object result;

        try {
            result = object.getPropertyValue(aPropertyName, index);
        }
        catch (NdValueException ex) {
            result = null;
        }
        if (result instanceof NdDynObjObject) {
            result = this.create((NdDynObjObject )result, elementPropertyType);
        }
        return result;
    }

    /** The main work of readResource -- applies
        properties from the passed-in object. */
	private void applyProperties(Object newObject, NdDynObjObject object)
        throws ClassNotFoundException, InstantiationException,
        IllegalAccessException, IllegalArgumentException,
        InvocationTargetException, IntrospectionException
    {
        NdClassLoadingContext classLoadingContext = ensureClassLoadingContext();
        java.beans.PropertyDescriptor[] descriptors =
            NdBeanInfo.getNdBeanInfo(
                classLoadingContext,
                NdDefaultClassLoadingContext.getClassForObject(classLoadingContext, newObject)
            ).getPropertyDescriptors();
        // This records the names already set through the object's own descriptors, so the factory
        // pass further below does not apply them a second time.
        Hashtable processedProps = new Hashtable();

        for (int i=0; i<descriptors.length; i++) {
            java.beans.PropertyDescriptor descriptor = descriptors[i];
            NdDynObjProperty property = this.findProperty(object, descriptor.getName());
            if (property != null) {
                String propName = property.getName();
                processedProps.put(property.getName(), property);
                Class elementPropertyType;

                if (descriptor instanceof IndexedPropertyDescriptor) {
                    IndexedPropertyDescriptor iDescriptor =
                        (IndexedPropertyDescriptor )descriptor;

                    elementPropertyType = iDescriptor.getIndexedPropertyType();
                }
                else {
                    elementPropertyType = descriptor.getPropertyType();
                }

                boolean propValueIsUnknown =
                    isUnknownPropertyValue(object, propName);

                // noArgs is not used below.
                Object[] noArgs = (Object[] )Array.newInstance(Object.class, 0);
				if (descriptor instanceof IndexedPropertyDescriptor) {
                    Method writeMethod =
                        ((IndexedPropertyDescriptor )descriptor).getWriteMethod();

                    if (writeMethod != null) {
                        if (!propValueIsUnknown) {
                            writeMethod.invoke(
                                newObject,
                                new Object[] {
                                    this.getPropertyValueForDescriptor(object, property, descriptor, propName, elementPropertyType)
                                }
                            );
                        }
                    }
				} else if (!(property instanceof NdDynObjIndexedProperty)) {
                    Method writeMethod = descriptor.getWriteMethod();
                    if (writeMethod != null) {
                        if (!propValueIsUnknown) {
                            writeMethod.invoke(
                                newObject,
                                new Object[] {
                                    this.getPropertyValueForDescriptor(object, property, descriptor, propName, elementPropertyType)
                                }
                            );
                        }
                    }
				}
            }
        }
        // A factory also receives the properties that match its target Java class's descriptors.
        // Values are passed through setPropertyValue rather than through reflection on the factory
        // itself.
        if (newObject instanceof NdDynObjFactory) {
            // Now try to issue calls using the property descriptors associated with the javaClass.
            Class javaClass;

            try {
                javaClass = ((NdDynObjFactory )newObject).getJavaClass();
            }
            catch (Throwable ex) {
                javaClass = null;
            }
            if (javaClass != null) {
                descriptors =
                    NdBeanInfo.getNdBeanInfo(
                        this.classLoadingContext, javaClass
                    ).getPropertyDescriptors();
                for (int i=0; i<descriptors.length; i++) {
                    java.beans.PropertyDescriptor descriptor = descriptors[i];
                    NdDynObjProperty property = this.findProperty(object, descriptor.getName());
                    if (property != null) {
                        String propName = property.getName();
                        if (!processedProps.containsKey(property.getName())) {
                            Class elementPropertyType;

                            if (descriptor instanceof IndexedPropertyDescriptor) {
                                IndexedPropertyDescriptor iDescriptor =
                                    (IndexedPropertyDescriptor )descriptor;

                                elementPropertyType = iDescriptor.getIndexedPropertyType();
                            }
                            else {
                                elementPropertyType = descriptor.getPropertyType();
                            }

                            boolean propValueIsUnknown =
                                isUnknownPropertyValue(object, propName);

                            if (descriptor instanceof IndexedPropertyDescriptor) {
                                if (!propValueIsUnknown) {
                                    Object propertyValue =
                                        this.getPropertyValueForDescriptor(object, property, descriptor, propName, elementPropertyType);
                                    if (!NdDynObjType.UNKNOWNOBJECT.equals(propertyValue)) {
                                        // An array value is applied element by element with its
                                        // index; a single value is stored at index 0.
                                        if (propertyValue != null && propertyValue.getClass().isArray()) {
                                            int valuesLength = Array.getLength(propertyValue);
                                            for (int vidx=0; vidx<valuesLength; vidx++) {
                                                ((NdDynObjFactory )newObject).setPropertyValue(
                                                    property.getName(), elementPropertyType,
                                                    vidx, Array.get(propertyValue, vidx));
                                            }
                                        }
                                        else {
                                            ((NdDynObjFactory )newObject).setPropertyValue(
                                                property.getName(), elementPropertyType,
                                                0, propertyValue);
                                        }
                                    }
                                }
                            }
                            else if (descriptor.getWriteMethod() != null) {
                                if (!propValueIsUnknown) {
                                    Object propertyValue =
                                        this.getPropertyValueForDescriptor(object, property, descriptor, propName, elementPropertyType);
                                    if (!NdDynObjType.UNKNOWNOBJECT.equals(propertyValue)) {
                                        ((NdDynObjFactory )newObject).setPropertyValue(
                                            property.getName(), elementPropertyType,
                                            propertyValue);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /** Copies settings from the passed-in
        NdDynObjConfigLoader object. */
    private void copyFromLoader(NdDynObjConfigLoader srcLoader) {
        this.setClassLoadingContext(srcLoader.getClassLoadingContext());
        this.setBaseFilePath(srcLoader.getBaseFilePath());
        // Class lookup caches are shared with the source loader only when both loaders use equal
        // search prefixes; with different prefixes an unqualified name could resolve to a
        // different class, so the tables set up by initClassTables are kept.
        if (NdBaseObject.areEqual(
            srcLoader.getClassSearchPrefixes(), this.getClassSearchPrefixes()))
        {
            this.classByNameTable = srcLoader.classByNameTable;
            this.classNotFoundNames = srcLoader.classNotFoundNames;
            this.tagToClassNameTable = srcLoader.tagToClassNameTable;
            this.noCompatReadResourceClassNames =
                srcLoader.noCompatReadResourceClassNames;
        }
        // The compat readResource method cache is always shared, because a class's method set does
        // not depend on search prefixes.
        compatReadResourceMethodCache = srcLoader.compatReadResourceMethodCache;
    }

    /** Resets settings set by copyFromLoader. */
    private void clearLoaderState() {
        this.setClassLoadingContext(null);
        this.setBaseFilePath(null);
        this.initClassTables();
        compatReadResourceMethodCache = new Hashtable();
    }

    /**
     * Reads a resource from the dynobj object passed in.
     * @param newObject Object just instantiated.
     * @param dynObjObject The dynobj object representing the instance of the object to configure.
     * @exception ClassNotFoundException when all class names are not fully
     * qualified and a property assignment requires class instantiation from
     * a possibly unqualified name.
     * @exception InstantiationException when instantiation asscoiated with an
     * object or property value fails.  Does not include exceptions thrown
     * when a constructor throws an exception.
     * @exception IllegalAccessException when the signature of a method
     * that must be called to implement a property value is not accessible.
     * @exception java.lang.IllegalArgumentException when on a call with
     * reflection given an argument type that isn't compatible with the
     * associated method of property set function.
     * @exception java.lang.reflect.InvocationTargetException when a method invoked
     * to set a property value throws an uncaught exception.
     * @exception java.beans.IntrospectionException when problems occur
     * introspecting the object to set property values.
     */
    public synchronized void readResource(Object newObject, NdDynObjObject dynObjObject)
         throws ClassNotFoundException, InstantiationException,
         IllegalAccessException, IllegalArgumentException,
         InvocationTargetException, IntrospectionException
    {
        boolean pushedInstance = false;
        boolean copiedFromParent = false;

        try {
            // Only the outermost call on a loader that was not built from a parent copies state;
            // nested calls see initialized already true and leave pushedInstance false, so only
            // the outer call restores state in the finally block.
            if (!initialized) {
                pushedInstance = true;
                NdDynObjConfigLoader newParentLoader =
                    dynObjObject.getDynObjClass().getDynObjModel().peekLoader();
                // Copying from itself would be pointless, and a null parent leaves the current
                // settings unchanged.
                if (newParentLoader != this && newParentLoader != null) {
                    this.copyFromLoader(newParentLoader);
                    copiedFromParent = true;
                }
                initialized = true;
            }

            this.applyProperties(newObject, dynObjObject);
        }
        finally {
            if (pushedInstance) {
                // State is cleared only when it was copied in, so settings passed to the
                // constructor survive when no parent loader was found.
                if (copiedFromParent)
                    this.clearLoaderState();
                initialized = false;
            }
        }
    }

    /** Loads the class name, preferring fully qualified names.
        @param classTableKey The key under which the class would be registered
        in the class table -- does not add prefixes. */
    private Class loadClassNamed(String classTableKey, String className)
         throws ClassNotFoundException
    {
        // The first lookup is done without the lock, as the double-checked fast path; the check is
        // repeated under the lock before the class is loaded and put in the table.
        Class result = (Class )classByNameTable.get(classTableKey);
        if (result == null) {
            synchronized (this) {
                result = (Class )classByNameTable.get(classTableKey);
                if (result == null) {
                    // Misses are remembered by the full class name, not by the table key, so a
                    // failed prefixed name is not tried again while other prefixes can still be.
                    if (!classNotFoundNames.containsKey(className)) {
                        try {
                            NdProductInfo.initializeProductsForClass(className);
                            result =
                                NdDefaultClassLoadingContext.classForName(ensureClassLoadingContext(), className);
                            // The class is cached under classTableKey, usually the short tag name,
                            // so later lookups of that tag skip the prefix search entirely.
                            classByNameTable.put(classTableKey, result);
                        }
                        catch (ClassNotFoundException ex) {
                            classNotFoundNames.put(className, className);
                            throw ex;
                        }
                    }
                    else
                        throw new ClassNotFoundException(className);
                }
            }
        }
        return result;
    }

    /** Find a property associated with an object, trying the name as given
        and then with its first character in upper case. */
    private NdDynObjProperty findProperty(NdDynObjObject aDynObjObject, String aName) {
        NdDynObjProperty property = aDynObjObject.getDynObjClass().lookupProperty(aName);
        if (property == null) {
            // An empty name would throw here, because substring(1) needs at least one character.
            // For example, "foo" is tried as "foo" and then as "Foo".
            String remainingName = aName.substring(1);
            String firstChar = aName.substring(0, 1);
            String capitalizedName = firstChar.toUpperCase() + remainingName;
            property = aDynObjObject.getDynObjClass().lookupProperty(capitalizedName);
        }
        return property;
    }

    /** Gets the value of a property, returning NdDynObjType.UNKNOWNOBJECT when the
        property cannot be written through the descriptor.
        @param aPropertyName The name of the property -- May not align with name of descriptor
        due to name mangling.
        @param elementPropertyType Class of property, or element if property is indexed.
		@return A Boolean, Double, Long, String, Date or other object. */
    private Object getPropertyValueForDescriptor(
        NdDynObjObject object, NdDynObjProperty property, 
        java.beans.PropertyDescriptor aPropertyDescriptor,
        String aPropertyName, Class elementPropertyType)
        throws java.lang.ClassNotFoundException,
               java.lang.InstantiationException,
               java.lang.IllegalAccessException,
               java.lang.IllegalArgumentException,
               java.lang.reflect.InvocationTargetException,
               java.beans.IntrospectionException {

        Object result;

        if (aPropertyDescriptor instanceof IndexedPropertyDescriptor) {
			IndexedPropertyDescriptor indDescriptor =
                (IndexedPropertyDescriptor )aPropertyDescriptor;

			if (indDescriptor.getWriteMethod() == null) {
                result = NdDynObjType.UNKNOWNOBJECT;
                
			} else {
                if (property instanceof NdDynObjIndexedProperty) {
                    int arrayLength;
                    try {
                        // The length of the Java array equals the number of values in the
                        // resource; an element that is unknown is left at the array's default,
                        // which is null or zero.
                        arrayLength = object.getPropertyCount(aPropertyName);
                    }
                    catch (NdValueException ex) {
                        throw new NdDynObjRuntimeException(ex);
                    }
                    Object indexedPropArray = 
                        Array.newInstance(elementPropertyType, arrayLength);

                    for (int index=0; index<arrayLength; index++) {
                        Object el = null;

                        try {
                            el = this.createIndexedPropertyValue(object, aPropertyName, elementPropertyType, index);
                            if (!NdDynObjType.UNKNOWNOBJECT.equals(el)) {
                                Array.set(indexedPropArray, index,
                                    this.convertValue(
                                        el, elementPropertyType));
                            }
                        } catch (NdValueException ex) {
                            throw new NdDynObjRuntimeException(ex);
                        }
                    }
                    result = indexedPropArray;
				} else {
                    // Set up as length 1 and copy
                    int propertyCount = 1;
                    Object el = createPropertyValue(
                        object, aPropertyName, elementPropertyType);
                    Object indexedPropArray = Array.newInstance(elementPropertyType, propertyCount);
                    if (propertyCount > 0) {
                        try {
                            Array.set(indexedPropArray, 0,
                                this.convertValue(
                                    el, elementPropertyType));
                        } catch (NdValueException ex) {
                            throw new NdDynObjRuntimeException(ex);
                        }
                    }
                    result = indexedPropArray;
                    
                }
			}
        }
		else if (property instanceof NdDynObjIndexedProperty) {
            // Indexed property values are only set through indexed descriptors.
            result = NdDynObjType.UNKNOWNOBJECT;
		} else {
			Method method = aPropertyDescriptor.getWriteMethod();
			if (method == null) {
                result = NdDynObjType.UNKNOWNOBJECT;
            } else {
                Object value = createPropertyValue(object, aPropertyName, elementPropertyType);
                try {
                    result = this.convertValue(value, elementPropertyType);
                } catch (NdValueException ex) {
                    throw new NdDynObjRuntimeException(ex);
                }
            }
        }

        return result;
    }

    /** Gets the class used to instantiate an object.
        @param aDynObjObject The dynobj object representing the instance of the object to create.
        @return The class representing the created object.
        @exception ClassNotFoundException when all class names are not fully
        qualified and a property assignment requires class instantiation from
        a possibly unqualified name. */
    protected Class getInstantiationClass(NdDynObjObject aDynObjObject)
        throws ClassNotFoundException
    {
        return getInstantiationClass(aDynObjObject, null);
    }


    /** Gets the class used to instantiate an object.
        @param aDynObjObject The dynobj object representing the instance of the object to create.
        @param nominalCls Nominal class (no subclasses, simple types, parameters, etc.)
        @return The class representing the created object.
        @exception ClassNotFoundException when all class names are not fully
        qualified and a property assignment requires class instantiation from
        a possibly unqualified name. */
    protected Class getInstantiationClass(NdDynObjObject aDynObjObject, Class nominalCls)
        throws ClassNotFoundException
    {
        NdAssemblyConfig assemConfig = null;

        // Apply a classpath or assembly config, when present, before
        // looking for a "Factory" property.

        if (!NdDotNETLib.isDotNETSupportEnabled()) {
			if (aDynObjObject.getDynObjClass().lookupProperty(MYCLASSPATH_CONFIG_PROPERTY_NAME) != null) {
                NdMyClasspathConfig classpathConfig;
                try {
                    classpathConfig =
                        (NdMyClasspathConfig)lookupPropertyValue(
                            aDynObjObject, MYCLASSPATH_CONFIG_PROPERTY_NAME);
                }
                catch (com.quarilix.dynobj.NdDynObjConfigException ex) {
                    throw new NdDynObjRuntimeException(ex);
                }
                NdFactoryBase.applyClasspathConfig(
                    ensureClassLoadingContext(),
                    classpathConfig, this.baseFilePath);
            }
			if (aDynObjObject.getDynObjClass().lookupProperty(MYASSEMBLY_CONFIG_PROPERTY_NAME) != null) {
                try {
                    aDynObjObject.getPropertyValue(MYASSEMBLY_CONFIG_PROPERTY_NAME);
                }
                catch (NdValueException ex1) {
                    // ignore.
                }
            }
        }
        else {
			if (aDynObjObject.getDynObjClass().lookupProperty(MYASSEMBLY_CONFIG_PROPERTY_NAME) != null) {
                try {
                    assemConfig =
                        (NdMyAssemblyConfig)lookupPropertyValue(
                            aDynObjObject, MYASSEMBLY_CONFIG_PROPERTY_NAME);
                }
                catch (com.quarilix.dynobj.NdDynObjConfigException ex) {
                    throw new NdDynObjRuntimeException(ex);
                }
                NdFactoryBase.applyAssemblyConfig(
                    ensureClassLoadingContext(),
                    assemConfig, this.baseFilePath);
            }
			if (aDynObjObject.getDynObjClass().lookupProperty(MYCLASSPATH_CONFIG_PROPERTY_NAME) != null) {
                try {
                    aDynObjObject.getPropertyValue(MYCLASSPATH_CONFIG_PROPERTY_NAME);
                }
                catch (NdValueException ex1) {
                    // ignore.
                }
            }
        }

        Class result = null;

		if (aDynObjObject.getDynObjClass().lookupProperty(FACTORY_PROPERTY_NAME) != null) {
            String factoryName = null;
            try {
                Object propValue =
                    aDynObjObject.getPropertyValue(FACTORY_PROPERTY_NAME);
                // A Factory that is unknown or null leaves factoryName null, and resolution falls
                // through to the object's class name.
                if (!NdDynObjType.UNKNOWNOBJECT.equals(propValue)) {
                    NdDynObjObject factoryDynObject =
                        (NdDynObjObject )propValue;
                    if (factoryDynObject != null) {
                        propValue = factoryDynObject.getPropertyValue("$value");
                        if (!NdDynObjType.UNKNOWNOBJECT.equals(propValue))
                            factoryName = (String )propValue;
                    }
                }
            }
            catch (NdValueException ex) {
                // Should never occur since Factory property
				// exists in object, but throw exception just in case.
                throw new NdWrappedClassNotFoundException(ex);
            }
            if (factoryName != null) {
                String resourceClassName;
                // With an assembly config the factory name is qualified by the assembly's full
                // name; if that fails, the plain name is tried. The reference comparison means
                // "the same string object", which holds exactly when no qualification took place.
                if (assemConfig != null) {
                    resourceClassName =
                        NdDotNETTypeReference.getResourcePropertyValue(
                            factoryName, assemConfig.getFullName());
                }
                else
                    resourceClassName = factoryName;
                try {
                    result = this.loadClassNamed(factoryName, resourceClassName);
                }
                catch (ClassNotFoundException ex) {
                    if (resourceClassName == factoryName) {
                        throw ex;
                    }
                    else {
                        result = this.loadClassNamed(factoryName, factoryName);
                    }
                }
            }
            if (result != null) {
                return result;
            }
        }

        // Fixed entries from initClassTables, and earlier successful lookups, are matched here
        // before any tag or nominal-class logic runs.
        String objectClassName = aDynObjObject.getDynObjClass().getName();
        result = (Class )classByNameTable.get(objectClassName);

        if (result != null) {
            return result;
        }

        // Map the incoming tags to some class name using a lookup table when present.
        String causeString = null;
        boolean foundTag = false;
        if (tagToClassNameTable != null) {
            causeString = (String )tagToClassNameTable.get(objectClassName);
            if (causeString != null) {
                foundTag = true;
            }
        }

        // The nominal class is accepted without loading anything when its full name matches, its
        // short name matches, or its short name minus an "Nd" prefix matches. For example, nominal
        // com.x.NdFoo matches the tag "Foo". A final class is accepted for any tag, because no
        // subclass of it can exist.
        if (!foundTag && nominalCls != null) {
            // If the nominal class fully or partially matches the class we are trying to load,
            // then use the provided class to enable proper loading.
            String nominalClsName = nominalCls.getName();
            if (NdBaseObject.areEqual(nominalClsName, objectClassName)) {
                classByNameTable.put(objectClassName, nominalCls);
                return nominalCls;
            }
            String shortName = NdBeanInfo.getShortClassName(nominalClsName);
            if (NdBaseObject.areEqual(shortName, objectClassName)) {
                classByNameTable.put(objectClassName, nominalCls);
                return nominalCls;
            }
            if (shortName.startsWith("Nd")) {
                if (NdBaseObject.areEqual(shortName.substring(2), objectClassName)) {
                    classByNameTable.put(objectClassName, nominalCls);
                    return nominalCls;
                }
            }
            if (java.lang.reflect.Modifier.isFinal(nominalCls.getModifiers())) {
                // If class is final then can't extend it, so it is necessarily the one we are looking for.
                classByNameTable.put(objectClassName, nominalCls);
                return nominalCls;
            }
        }
        if (causeString == null)
            causeString = objectClassName;

        String classResourceKey;
        if (assemConfig != null) {
            classResourceKey =
                NdDotNETTypeReference.getResourcePropertyValue(
                    causeString, assemConfig.getFullName());
        }
        else
            classResourceKey = causeString;
        try {
            result = this.loadClassNamed(objectClassName, classResourceKey);
        } catch (ClassNotFoundException ex) {
            // A tag from the mapping table is an explicit class name, so a failure with it is
            // never retried with the search prefixes.
            if (!foundTag) {
                // Reference comparison: the qualified key differs from the plain name only when an
                // assembly config changed it.
                if (classResourceKey != objectClassName) {
                    try {
                        result = this.loadClassNamed(objectClassName, objectClassName);
                    }
                    catch (ClassNotFoundException ex1) {
                        // ignore, try the search prefixes.
                    }
                }
                if (this.classSearchPrefixes != null) {
                    for (int index = 0; index < this.classSearchPrefixes.length; ++index)
                    {
                        // Names starting with "Nd" skip prefixes ending in ".Nd"; other names
                        // only use com.quarilix prefixes whose last part starts with "Nd".
                        if (objectClassName.startsWith("Nd")) {
                            if (classSearchPrefixes[index].endsWith(".Nd"))
                                continue;
                        }
                        else if (classSearchPrefixes[index].startsWith("com.quarilix.")) {
                            int lastDot = classSearchPrefixes[index].lastIndexOf(".");
                            if (!classSearchPrefixes[index].substring(lastDot).startsWith(".Nd"))
                                continue;
                        }
                        try {
                            result = this.loadClassNamed(objectClassName,
                                classSearchPrefixes[index] + classResourceKey);
                        }
                        catch (ClassNotFoundException ex1) {
                            if (classResourceKey != objectClassName) {
                                try {
                                    result = this.loadClassNamed(objectClassName,
                                        classSearchPrefixes[index] + objectClassName);
                                }
                                catch (ClassNotFoundException ex2) {
                                    // ignore, try the next prefix.
                                }
                            }
                        }
                        if (result != null)
                            break;
                    }
                }
            }
            if (result == null) {
                // As a last resort, any concrete nominal class other than Object stands in for the
                // unresolved class, and it is cached under the tag.
                if (nominalCls != null &&
                    nominalCls != Object.class &&
                    !java.lang.reflect.Modifier.isAbstract(nominalCls.getModifiers())) {
                    classByNameTable.put(objectClassName, nominalCls);
                    return nominalCls;
                }
                else {
                    throw new NdWrappedClassNotFoundException(ex);
                }
            }
        }
        return result;
    }

    /** Instantiates an object corresponding to the passed
        NdDynObjObject.
        @param aDynObjObject The dynobj object representing the instance of the object to create.
        @return The created object instance.
        @exception ClassNotFoundException when all class names are not fully
        qualified and a property assignment requires class instantiation from
        a possibly unqualified name.
        @exception InstantiationException when instantiation asscoiated with an
        object or property value fails.  Does not include exceptions thrown
        when a constructor throws an exception.
        @exception IllegalAccessException when the signature of a method
        that must be called to implement a property value is not accessible. */
    protected Object instantiate(NdDynObjObject aDynObjObject)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        return instantiate(aDynObjObject, null);
    }

    /** Instantiates an object corresponding to the passed
        NdDynObjObject.
        @param aDynObjObject The dynobj object representing the instance of the object to create.
        @param nominalCls Nominal class (no subclasses, simple types, parameters, etc.)
        @return The created object instance.
        @exception ClassNotFoundException when all class names are not fully
        qualified and a property assignment requires class instantiation from
        a possibly unqualified name.
        @exception InstantiationException when instantiation asscoiated with an
        object or property value fails.  Does not include exceptions thrown
        when a constructor throws an exception.
        @exception IllegalAccessException when the signature of a method
        that must be called to implement a property value is not accessible. */
    protected Object instantiate(NdDynObjObject aDynObjObject, Class nominalCls)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        Class instantiationClass = getInstantiationClass(aDynObjObject, nominalCls);

        // newInstance requires an accessible no-argument constructor.
        Object newItem = instantiationClass.newInstance();
        NdClassLoadingContext classLoadingContext = ensureClassLoadingContext();
        if (classLoadingContext != null && newItem instanceof NdClassLoadingContextConsumer) {
            ((NdClassLoadingContextConsumer )newItem).setClassLoadingContext(classLoadingContext);
        }
        String filePath = this.baseFilePath;
        if (filePath != null && newItem instanceof NdDynObjFilePathConsumer) {
            try {
                ((NdDynObjFilePathConsumer )newItem).updateBaseFilePath(filePath);
            }
            catch (java.io.IOException ex) {
                throw new NdDynObjRuntimeException(ex);
            }
        }
        return newItem;
    }

    /**
     * Creates an object from a resource.
     * @param aDynObjObject The dynobj object representing the instance of the object to create.
     * @return An object whose properties have been set from the NdDynObjObject passed in.
     * @exception ClassNotFoundException when all class names are not fully
     * qualified and a property assignment requires class instantiation from
     * a possibly unqualified name.
     * @exception InstantiationException when instantiation asscoiated with an
     * object or property value fails.  Does not include exceptions thrown
     * when a constructor throws an exception.
     * @exception java.lang.IllegalAccessException when the signature of a method
     * that must be called to implement a property value is not accessible.
     * @exception java.lang.IllegalArgumentException when on a call with
     * reflection given an argument type that isn't compatible with the
     * associated method of property set function.
     * @exception java.lang.reflect.InvocationTargetException when a method invoked
     * to set a property value throws an uncaught exception. */
    protected Object create(NdDynObjObject aDynObjObject)
        throws ClassNotFoundException, InstantiationException,
               IllegalAccessException, IllegalArgumentException,
               InvocationTargetException, IntrospectionException
    {
        return create(aDynObjObject, null);
    }

    private boolean pushThisLoader(NdDynObjObject dynObjObject) {
        NdDynObjModel model = dynObjObject.getDynObjClass().getDynObjModel();
        NdDynObjConfigLoader curLoader = model.peekLoader();
        boolean pushedLoader = false;
        if (curLoader != this) {
            model.pushLoader(this);
            pushedLoader = true;
        }
        return pushedLoader;
    }

    public static Method tryGetCompatReadResourceMethod(Class elementCls) {
        Method result;
        try {
            result =
                elementCls.getMethod(
                    READ_RESOURCE_METHOD_NAME,
                    READ_RESOURCE_PARAMETER_TYPES);
        }
        catch (NoSuchMethodException ex) {
            result = null;
        }
        return result;
    }

    private Method getCompatReadResourceMethod(Class instantiationClass) {
        // The cache holds either the Method or NO_COMPAT_METHOD_MARKER, so a missing method is
        // looked up only once per class.
        Object tableInfo = this.compatReadResourceMethodCache.get(instantiationClass);

        Method result;
        if (tableInfo == null) {
            // Classes listed in noCompatReadResourceClassNames are known
            // to lack the method, so no lookup is done for them.
            if (noCompatReadResourceClassNames != null &&
                noCompatReadResourceClassNames.containsKey(instantiationClass.getName()))
            {
                result = null;
                this.compatReadResourceMethodCache.put(
                    instantiationClass,
                    NO_COMPAT_METHOD_MARKER);
            }
            else {
                try {
                    result = tryGetCompatReadResourceMethod(instantiationClass);
                }
                catch (SecurityException ex) {
                    result = null;
                }
                if (result != null)
                    this.compatReadResourceMethodCache.put(instantiationClass, result);
                else {
                    this.compatReadResourceMethodCache.put(
                        instantiationClass,
                        NO_COMPAT_METHOD_MARKER);
                }
            }
        }
        else if (tableInfo == NO_COMPAT_METHOD_MARKER) {
            result = null;
        }
        else {
            result = (Method )tableInfo;
        }
        return result;
    }

    /**
     * Creates an object from a resource.
     * @param aDynObjObject The dynobj object representing the instance of the object to create.
     * @param aPropertyType The type of a property -- if not null, and primitive, return the value.
     * @return An object whose properties have been set from the NdDynObjObject passed in.
     * @exception ClassNotFoundException when all class names are not fully
     * qualified and a property assignment requires class instantiation from
     * a possibly unqualified name.
     * @exception InstantiationException when instantiation asscoiated with an
     * object or property value fails.  Does not include exceptions thrown
     * when a constructor throws an exception.
     * @exception java.lang.IllegalAccessException when the signature of a method
     * that must be called to implement a property value is not accessible.
     * @exception java.lang.IllegalArgumentException when on a call with
     * reflection given an argument type that isn't compatible with the
     * associated method of property set function.
     * @exception java.lang.reflect.InvocationTargetException when a method invoked
     * to set a property value throws an uncaught exception. */
    protected Object create(NdDynObjObject aDynObjObject, Class aPropertyType)
        throws ClassNotFoundException, InstantiationException,
               IllegalAccessException, IllegalArgumentException,
               InvocationTargetException, IntrospectionException
    {
        Object newItem = null;
        boolean primitive = false;
        boolean isString = false;
        // Primitive, String, and Object targets for "JavaMethodArg", as well as types already
        // known to be missing, take the raw "$value" and create no object.
        if (aPropertyType != null) {
            // Ensure if it is a primitive class type that the primitive return type is looked up.
            Class lookupType = ClassMappings.toPrimitiveType(aPropertyType);

            if (lookupType.isPrimitive()) {
                primitive = true;
            }
            else if (ClassMappings.stringClass.equals(lookupType)) {
                primitive = true;
                isString = true;
            }
            else if (ClassMappings.objectClass.equals(lookupType) &&
                "JavaMethodArg".equals(aDynObjObject.getDynObjClass().getName()))
            {
                primitive = true;
            }
            else if (classNotFoundNames.containsKey(aPropertyType.getName())) {
                primitive = true;
            }

            if (primitive) {
                // See if there is primitive data.
                if (aDynObjObject.getDynObjClass().lookupProperty("$value") != null) {
                    try {
                        newItem = aDynObjObject.getPropertyValue("$value");
                        // A String target turns an unknown value into the empty string; other
                        // primitive targets turn it into null.
                        if (isString) {
                            if (NdDynObjType.UNKNOWNOBJECT.equals(newItem)) {
                                newItem = "";
                            }
                        }
                        else {
                            if (NdDynObjType.UNKNOWNOBJECT.equals(newItem))
                                newItem = null;
                        }
                    }
                    catch (NdValueException ex) {
                        // Should not occur since result would be null or unknown object.
                        newItem = null;
                    }
                }
            }
            else {
                try {
                    newItem = this.instantiate(aDynObjObject, aPropertyType);
                }
                catch (ClassNotFoundException ex) {
                    // Could occur if it wasn't possible to load the
                    // class specified on a property. If this is
                    // expected per the passed-in property type,
                    // then try to manage.
                    if (!Object.class.equals(aPropertyType)) {
                        NdDynObjClass dynObjClass = aDynObjObject.getDynObjClass();
                        throw new InstantiationException(
                            NdStrings.getFormattedString1("CouldNotCreateObjectForResource", dynObjClass.getName()));
                    }
                    else {
                        primitive = true;
                        isString = false;
                        if (aDynObjObject.getDynObjClass().lookupProperty("$value") != null) {
                            try {
                                newItem = aDynObjObject.getPropertyValue("$value");
                                if (NdDynObjType.UNKNOWNOBJECT.equals(newItem))
                                    newItem = null;
                            }
                            catch (NdValueException ex1) {
                                // Should neve occur since result would be null or unknown object.
                                newItem = null;
                            }
                        }
                    }
                }
            }
        }
        else {
            // primitive starts out true, so that if instantiate throws, the configuration step
            // below is skipped; it becomes false only after instantiate succeeds.
            primitive = true;
            try {
                newItem = this.instantiate(aDynObjObject);
                primitive = false;
            }
            catch (ClassNotFoundException ex) {
                // Without a loadable class, fall back to an object holding only "$value".
                NdDynObjClass dynObjClass = aDynObjObject.getDynObjClass();
                // The fallback is allowed only for a resource whose single property is "$value";
                // anything else rethrows the ClassNotFoundException.
                if (dynObjClass.getProperties().length != 1 ||
                    dynObjClass.lookupProperty("$value") == null)
                {
                    throw ex;
                }
                try {
                    newItem = aDynObjObject.getPropertyValue("$value");
                    if (NdDynObjType.UNKNOWNOBJECT.equals(newItem))
                        newItem = null;
                }
                catch (NdValueException ex1) {
                    newItem = null;
                }
            }
        }

        if (!primitive) {
            Method compatReadMethod;
            if (newItem instanceof NdCompatDynObjConfigurationItem) {
                // Do not look for a compat readResource method on
                // NdCompatDynObjConfigurationItem implementations.
                compatReadMethod = null;
            }
            else {
                Class instantiationClass =
                    NdDefaultClassLoadingContext.getClassForObject(
                        ensureClassLoadingContext(), newItem);
                compatReadMethod = getCompatReadResourceMethod(instantiationClass);
            }

            // Order of preference: a public readResource(NdDynObjObject) on the class, then
            // NdDynObjConfigurationItem.readResource, and then reflective property application.
            // The loader is pushed for the first and the last, so that nested readResource calls
            // can find it with peekLoader.
            if (compatReadMethod != null) {
                boolean pushedLoader = pushThisLoader(aDynObjObject);
                try {
                    compatReadMethod.invoke(
                        newItem,
                        new Object[] {aDynObjObject });
                }
                finally {
                    // The loader is popped only if this call pushed it, so an enclosing push by
                    // the same loader stays in place.
                    if (pushedLoader)
                        aDynObjObject.getDynObjClass().getDynObjModel().popLoader();
                }
            }
            else {
                if (newItem instanceof NdDynObjConfigurationItem) {
                    ((NdDynObjConfigurationItem )newItem).readResource(this, aDynObjObject);
                }
                else {
                    boolean pushedLoader = pushThisLoader(aDynObjObject);
                    try {
                        readResource(newItem, aDynObjObject);
                    }
                    finally {
                        if (pushedLoader)
                            aDynObjObject.getDynObjClass().getDynObjModel().popLoader();
                    }
                }
            }
            // The unused-value check runs after configuration so that every property read during
            // configuration counts as used.
            if (!getAllowUnusedValues()) {
                aDynObjObject.checkForUnusedValues();
            }
        }
        return newItem;
    }

    /** Set to true to allow unused property values when checking if additional
        property values were not applied during configuration. */
    public void setAllowUnusedValues(boolean newValue) {
        this.allowUnusedValues = newValue;
    }

    /** Returns true when unused property values are allowed during configuration. */
    public boolean getAllowUnusedValues() {
        return this.allowUnusedValues;
    }

    private NdClassLoadingContext ensureClassLoadingContext() {
        // Wrap the context in an extensible one and cache it in the field.
        NdClassLoadingContext classLoadingContext = this.classLoadingContext;
        // Any context that is not natively extensible, including null, is wrapped, and the wrapper
        // replaces the field, so later calls return the same wrapper.
        if (!(classLoadingContext instanceof NdNativeExtensibleClassLoadingContext)) {
            classLoadingContext =
                NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(
                    null, classLoadingContext
                );
            this.classLoadingContext = classLoadingContext;
        }
        return classLoadingContext;
    }

    /** Gets the current classLoadingContext. */
    public NdClassLoadingContext getClassLoadingContext() {
        return this.ensureClassLoadingContext();
    }

    /** Sets the current classLoadingContext. */
    protected void setClassLoadingContext(NdClassLoadingContext classLoadingContext) {
        this.classLoadingContext = classLoadingContext;
    }

    /** Gets the possible suffixes of root tag names allowed. 
        Defaults to { "Config" }. */
    public String[] getRootSuffixes() {
        return rootSuffixes;
    }

    /** Sets the possible suffixes of root tag names allowed. 
        Defaults to { "Config" }. */
    public void setRootSuffixes(String[] newRootNames) {
        // The array must be non-empty, and each entry must be non-null and non-empty, because
        // getConfigFromModel uses endsWith with each entry.
        if (newRootNames == null || newRootNames.length < 1) 
            throw new IllegalArgumentException(NdStrings.getString("EmptyOrNullSuffixArraySpecified"));
        for (int index=0; index<newRootNames.length; index++) {
            if (newRootNames[index] == null)
                throw new IllegalArgumentException(NdStrings.getString("NullSuffixSpecified"));
            if (newRootNames[index].length() < 1)
                throw new IllegalArgumentException(NdStrings.getString("EmptySuffixSpecified"));
        }
        rootSuffixes = newRootNames;
    }

    /** Given a file path, extracts the base path from it. */
    public static String extractBaseFilePath(String fileOrURLPath) throws IOException {
        String result;
        if (fileOrURLPath != null) {
            String newPath = fileOrURLPath;
            URL url = NdIOUtil.getURLForFileOrURLSpec(fileOrURLPath);
            // The base path is the canonical parent directory followed by the separator; for
            // example, a file in /a/b gives "/a/b/" on Unix. A path that is null is returned
            // unchanged as null.
            File baseFile = new File(new File(url.getFile()).getCanonicalPath());
            result =
                baseFile.getParent() +
                java.io.File.separator;
        }
        else {
            result = fileOrURLPath;
        }
        return result;
    }

    /** Gets the base file path being created. */
    public synchronized String getBaseFilePath() {
        return baseFilePath;
    };

    /** Sets the base file path being created. */
    public synchronized void setBaseFilePath(String value) {
        baseFilePath = value;
    };

    /**
     * When overriding this method, call super first to retrieve settings
     * stored in the NdDynObjModel -- these must be processed first since some of
     * them affect how the subsequent configuration processing will be done. */
    protected void prepareCreateConfig(NdDynObjModel model, NdDynObjObject configObject)
        throws NdDynObjConfigException
    {
        // A missing or unrecognized AllowUnusedValues resets the setting to false; a String counts
        // as true only when it is "true", ignoring case.
        boolean allowUnusedValues = false;

        Object propValue = this.lookupPrimitivePropertyValue(
            configObject, ALLOW_UNUSED_VALUES_PROPERTY_NAME);

        if (propValue != null) {
            if (propValue instanceof String)
                allowUnusedValues = Boolean.valueOf((String )propValue).booleanValue();
            else if (propValue instanceof Boolean)
                allowUnusedValues = ((Boolean )propValue).booleanValue();
        }
        this.setAllowUnusedValues(allowUnusedValues);

        propValue = this.lookupPrimitivePropertyValue(configObject, BASE_FILE_PATH_PROPERTY_NAME);
        if (propValue != null && propValue instanceof String) {
            this.setBaseFilePath((String )propValue);
        }
    }

    /** After the configuration has been created, this is the overridable method
        being called. */
    protected void postCreateConfig(NdDynObjModel model, NdDynObjObject configObject, Object initializedConfig)
        throws NdDynObjConfigException
    {
        if (initializedConfig instanceof NdDynObjFilePathConsumer) {
            try {
                String baseFilePath = this.getBaseFilePath();
                if (baseFilePath != null)
                    ((NdDynObjFilePathConsumer )initializedConfig).updateBaseFilePath(baseFilePath);
            }
            catch (IOException ex) {
                throw new NdDynObjConfigException(ex);
            }
        }
    }

    protected Object lookupPrimitivePropertyValue(NdDynObjObject object, String propertyName)
        throws NdDynObjConfigException
    {
        Object result = null;
        try {
            if (object.getDynObjClass().lookupProperty(propertyName) != null) {
                result = this.getPrimitivePropertyValue(object, propertyName);
            }
        }
        catch (com.quarilix.dynobj.NdDynObjRuntimeException ex) {
            throw new NdDynObjConfigException(ex);
        }
        return result;
    }

    protected Object lookupPropertyValue(NdDynObjObject object, String propertyName)
        throws NdDynObjConfigException
    {
        Object result = null;
        try {
            if (object.getDynObjClass().lookupProperty(propertyName) != null) {
                result = this.getPropertyValue(object, propertyName);
            }
        }
        catch (java.lang.reflect.InvocationTargetException ex1) {
            throw new NdDynObjConfigException(ex1);
        }
        catch (java.lang.IllegalAccessException ex2) {
            throw new NdDynObjConfigException(ex2);
        }
        catch (java.lang.InstantiationException ex3) {
            throw new NdDynObjConfigException(ex3);
        }
        catch (java.beans.IntrospectionException ex5) {
            throw new NdDynObjConfigException(ex5);
        }
        catch (ClassNotFoundException ex6) {
            throw new NdDynObjConfigException(ex6);
        }
        return result;
    }

    protected synchronized Object getConfigFromModel(NdDynObjModel model)
        throws NdDynObjConfigException
    {
        Object result = null;
        try {
            NdDynObjObject[] roots = model.getDynObjObjects();
            for (int index=0; index<roots.length; index++) {
                NdDynObjObject root = null;
                // Only the first root whose class name ends with one of the suffixes is used; with
                // no match, the result is null.
                for (int suffixIdx=0; suffixIdx < this.rootSuffixes.length; suffixIdx++) {
                    if (roots[index].getDynObjClass().getName().endsWith(this.rootSuffixes[suffixIdx])) {
                        root = roots[index];
                        break;
                    }
                }
                if (root != null) {
                    this.prepareCreateConfig(model, root);
                    result = this.create(root);
                    this.postCreateConfig(model, root, result);
                    break;
                }
            }
        }
        catch (java.lang.reflect.InvocationTargetException ex1) {
            throw new NdDynObjConfigException(ex1);
        }
        catch (java.lang.IllegalAccessException ex2) {
            throw new NdDynObjConfigException(ex2);
        }
        catch (java.lang.InstantiationException ex3) {
            throw new NdDynObjConfigException(ex3);
        }
        catch (java.beans.IntrospectionException ex5) {
            throw new NdDynObjConfigException(ex5);
        }
        catch (ClassNotFoundException ex6) {
            throw new NdDynObjConfigException(ex6);
        }
        return result;
    }
    
}
