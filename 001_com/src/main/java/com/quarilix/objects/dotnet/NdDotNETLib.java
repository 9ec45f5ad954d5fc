package com.quarilix.objects.dotnet;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMember;
import com.quarilix.objects.base.NdMutableValueObjectComparator;
import com.quarilix.objects.base.NdSupportLibraries;
import com.quarilix.objects.base.NdTypeConverter;
import com.quarilix.objects.base.ExecutionEnvironment;
import com.quarilix.objects.com.CloseableEnumeration;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdExternalJavaClass;
import com.quarilix.objects.java.NdExternalJavaIndexedProperty;
import com.quarilix.objects.java.NdExternalJavaMethod;
import com.quarilix.objects.java.NdExternalJavaProperty;
import com.quarilix.objects.java.NdExternalJavaType;
import com.quarilix.objects.java.NdJavaArrayReflector;
import com.quarilix.objects.java.NdJavaCollectionSupport;
import com.quarilix.objects.java.NdNativeIndexedCollection;
import com.quarilix.objects.java.NdNativeIndexedCollectionBase;
import com.quarilix.objects.java2.Java2Support;
import com.quarilix.objects.java2.ThreadGroupManager;
import com.quarilix.objects.java5.TypeDescriptor;
import com.quarilix.objects.java5.Java5Support;
import com.quarilix.objects.java6.Java6Support;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.system.NdDefaultExceptionListener;
import com.quarilix.system.NdUnhandledExceptionMonitor;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdComparableSupport;
import com.quarilix.util.NdIdentityComparator;
import com.quarilix.util.NdMessageDigestSupport;
import com.quarilix.util.NdNativeIO;
import com.quarilix.util.NdNonMarkBufferedInputStream;
import com.quarilix.util.NdNotImplementedYetException;
import com.quarilix.util.NdObjectInputStream;
import com.quarilix.util.NdObjectOutputStream;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedIOException;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.SerializationHelper;
import com.quarilix.util.ClassIntrospector;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotActiveException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Native support for .NET for use in Java implementations.
 */
public final class NdDotNETLib {
    /**
     * Set once the probe finishes, whether or not .NET was found.
     */
    private static boolean initialized = false;
    /**
     * True only after System.Reflection.Assembly loaded during the probe.
     */
    private static boolean dotNETEnabled = false;

    // This table tracks the set of support classes currently under initialization.
    private static final Hashtable pendingSupportClasses = new Hashtable();

    // This is the main implementation object for .NET runtime access.
    private static DotNetRuntimeSupport supportImpl;

    // Additional support objects, cached for efficiency.
    private static PlatformInfo environmentSupport;
    private static PropertiesProvider configurationSettingsSupport;
    private static InvocationStrategy exceptionConverter;
    private static ThrowableAdapter exceptionSupport;
    private static ArrayOperations javaArrayReflector;
    private static ArrayOperations arraycopyReflector;
    private static CollectionFactory collectionSupport;
    private static final String typeConverterClassName = "com.quarilix.engines.rules.dotnet.NdDotNETTypeConverter";
    private static Class typeConverterClass;
    private static NdTypeConverter typeConverter;
    private static ClassSerializer javaSerializationSupport;
    private static NdJavaReflectionSupport javaReflectionSupport;
    private static NdCalendar.NdNativeDateTimeSupport nativeDateTimeSupport;
    private static NdIdentityComparator identityComparator;

    // This is an object-introspection wrapper that supplies null implementations.
    private static final ObjectIntrospector nullGenericTypesSupport = new NullGenericTypesSupport();

    // This is the current resource manager.
    private static NdResourceManager resourceManager;

    // Depth argument passed to the serialization helpers.
    private static final int defaultDepth = 1;

    private static boolean initFailed = false;

    /** This static initializer enables dot-NET support, but only on .NET systems. */
    static {
        try {
            // false means a missing .NET runtime is not an error at class load. Only a security
            // failure during the probe gets past this call.
            initializeDotNETSupport(false);
        } catch (NdDotNETSupportException e) {
            if (NdSystemProperties.isDebugModeEnabled()) {
                NdWrappedExceptionSupport.printStackTrace(e);
            }
            // A runtime exception from a static initializer reaches callers as
            // ExceptionInInitializerError, and the class can no longer be used.
            throw new NdWrappedRuntimeException(e);
        }
    }

    // Helper for initializing dot-NET support.
    private static synchronized void initializeDotNETSupport(boolean error) throws NdDotNETSupportException {
        // Runs at most once per class load. Once initialized is true no later call probes again,
        // so the enabled state found here stays fixed for the life of the class.
        if (initialized) return;

        // This class is assumed to be absent in any Java implementation.
        try {
            // The presence of this class alone decides whether .NET support is on. If it loads,
            // the code assumes a .NET runtime.
            Class.forName("System.Reflection.Assembly");
            // dotNETEnabled is set before the listener is registered below. That way
            // ensureInitialized, reached through getSupportImpl and createSupportInstance, returns
            // at once instead of calling back into this method.
            dotNETEnabled = true;
            initialized = true;
        } catch (ClassNotFoundException e) {
            // .NET classes not found.
        } catch (SecurityException e) {
            // A security failure during the probe is reported as an error even when error is
            // false. The static initializer then wraps it and class loading fails.
            throw new NdDotNETSupportException(NdStrings.getMessage("CouldNotEnableDotNET"), e);
        }

        // If no support was found, and the caller wants an error to occur, then error.
        if (error && !dotNETEnabled) {
            // Marks the class initialized before throwing, so later calls do not probe again.
            // ensureDotNETSupport(true) then raises the same error from its own else branch.
            initialized = true;
            throw new NdDotNETSupportException(NdStrings.getMessage("CouldNotEnableDotNET"));
        }

        // Registration goes through getSupportImpl, so the main support object is created here on
        // .NET systems. A failure here escapes after initialized was already set at the probe.
        if (dotNETEnabled) {
            // Register a default listener with the unhandled exception monitor.
            getSupportImpl().getUnhandledExceptionMonitor().addExceptionListener(
                    new NdDefaultExceptionListener());
        }
        initialized = true;
    }

    /**
     * Returns true only on .NET systems. With raiseErrors, a completed probe that found no .NET
     * support throws instead of returning false.
     */
    private static boolean ensureDotNETSupport(boolean raiseErrors) throws NdDotNETSupportException {
        // The fast path reads the flag without locking. initializeDotNETSupport is synchronized,
        // so a slow-path caller still waits for any probe in progress.
        if (dotNETEnabled) return dotNETEnabled;
        if (!initialized) {
            initializeDotNETSupport(raiseErrors);
        } else if (raiseErrors && !dotNETEnabled) {
            throw new NdDotNETSupportException(NdStrings.getMessage("CouldNotEnableDotNET"));
        }
        return dotNETEnabled;
    }

    /**
     * Every support factory calls this first. As a result, every getSupportImpl call on a non-.NET
     * system throws NdDotNETSupportException.
     */
    private static void ensureInitialized() throws NdDotNETSupportException {
        if (dotNETEnabled) return;
        ensureDotNETSupport(true);
    }

    /**
     * Helper for creating .NET support instances.
     * @param supportName Fully-qualified class name providing a wrapper class.
     */
    private static Object createSupportInstance(String supportName) throws NdDotNETSupportException {
        ensureInitialized();

        // Return null if this class is already being loaded by this thread.
        if (pendingSupportClasses.get(supportName) == Thread.currentThread()) {
            return null;
        }

        boolean contains;
        // The check and the put happen under one lock, so only one caller gets past for a given
        // name. Other threads wait for it to finish; the loading thread itself sees contains true
        // and gets null.
        synchronized (pendingSupportClasses) {
            while (pendingSupportClasses.containsKey(supportName)
                    && pendingSupportClasses.get(supportName) != Thread.currentThread()) {
                try {
                    pendingSupportClasses.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new NdDotNETSupportException(NdStrings.formatMessage("ErrorInstantiatingDotNETSupportClass", supportName), e);
                }
            }
            contains = pendingSupportClasses.containsKey(supportName);
            // We must check for races.
            if (!contains) {
                pendingSupportClasses.put(supportName, Thread.currentThread());
            }
        }

        // Check for races.
        if (contains) {
            return null;
        }

        // newInstance needs an accessible no-argument constructor. Any exception that constructor
        // throws passes through unwrapped.
        try {
            Class supportImplClass;
            try {
                supportImplClass = Class.forName(supportName);
            } catch (ClassNotFoundException e) {
                throw new NdDotNETSupportException(NdStrings.formatMessage("ErrorLoadingDotNETSupportClass", supportName), e);
            }
            try {
                return supportImplClass.newInstance();
            } catch (InstantiationException e) {
                throw new NdDotNETSupportException(NdStrings.formatMessage("ErrorInstantiatingDotNETSupportClass", supportName), e);
            } catch (IllegalAccessException e) {
                throw new NdDotNETSupportException(NdStrings.formatMessage("ErrorInstantiatingDotNETSupportClass", supportName), e);
            }
        } finally {
            // Be sure to clear the pending flag.
            synchronized (pendingSupportClasses) {
                // Cleared in finally so that a failed load or construction does not block later
                // attempts with the same name.
                pendingSupportClasses.remove(supportName);
                pendingSupportClasses.notifyAll();
            }
        }
    }

    /**
     * Return the main support implementation, creating it on first use.
     */
    private static DotNetRuntimeSupport getSupportImpl() throws NdDotNETSupportException {
        DotNetRuntimeSupport impl = supportImpl;
        if (impl == null) {
            // The cast assumes the named class implements DotNetRuntimeSupport. If it does not,
            // ClassCastException is raised here.
            impl = (DotNetRuntimeSupport)createSupportInstance("com.quarilix.objects.dotnet.netonly.NdDotNETSupportImpl");
            supportImpl = impl;
        }
        return impl;
    }

    /** Report whether .NET support is enabled. */
    public static boolean isDotNETSupportEnabled() {
        // Reads only the flag. This does not trigger the probe, which the static initializer has
        // normally done already.
        return dotNETEnabled;
    }

    /**
     * Report whether .NET support is enabled, explicitly ensuring
     * that support classes are initialized.
     */
    public static boolean isDotNETSupportEnabledForceInitialization() {
        try {
            return ensureDotNETSupport(false);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Report whether .NET support is enabled, optionally forcing
        initialization of .NET support classes. */
    public static boolean isDotNETSupportEnabled(boolean forceInitialization) {
        boolean enabled = dotNETEnabled;
        if (!enabled && forceInitialization) {
            try {
                // forceInitialization is true here, so a completed probe that found no .NET
                // support throws a wrapped runtime exception instead of returning false.
                enabled = ensureDotNETSupport(forceInitialization);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        return enabled;
    }

    /** Returns false when .NET support is enabled; not implemented otherwise. */
    public static boolean isRunningInApplet() {
        // Make sure all support classes are initialized.
        if (isDotNETSupportEnabledForceInitialization()) {
            return false;
        }
        throw new NdNotImplementedYetException();
    }

    /** Support for NdDotNETTypeConverter, which is loaded dynamically. */
    public static NdTypeConverter getDotNETTypeConverter(NdSupportLibraries libs) {
        if (typeConverter == null && dotNETEnabled) {
            Class typeConverterClassCopy = typeConverterClass;
            if (typeConverterClassCopy == null) {
                try {
                    // Product registration for the converter class is done before the class is
                    // loaded.
                    NdProductInfo.initializeProductsForClass(typeConverterClassName);
                    typeConverterClassCopy = Class.forName(typeConverterClassName);
                    typeConverterClass = typeConverterClassCopy;
                } catch (ClassNotFoundException e) {
                    throw new NdWrappedRuntimeException(NdStrings.formatMessage("CouldNotLoad", typeConverterClassName), e);
                }
            }
            try {
                // A fresh instance is created only while typeConverter is still null. The loaded
                // Class is reused if an earlier instantiation failed.
                typeConverter = (NdTypeConverter)typeConverterClassCopy.newInstance();
            } catch (InstantiationException e) {
                throw new NdWrappedRuntimeException(NdStrings.formatMessage("CouldNotCreateInstanceOf", typeConverterClassName), e);
            } catch (IllegalAccessException e) {
                throw new NdWrappedRuntimeException(NdStrings.formatMessage("CouldNotCreateInstanceOf", typeConverterClassName), e);
            }
        }
        return typeConverter;
    }

    /** This method retrieves the comparator for mutable .NET value objects. */
    public static NdMutableValueObjectComparator getMutableDotNETValueObjectComparator()
                        throws NdDotNETSupportException {
        return getSupportImpl().getValueComparator();
    }

    /** Report the current .NET assembly support. */
    public static NdAssemblySupport getAssemblySupport() throws NdDotNETSupportException {
        return getSupportImpl().getAssemblySupport();
    }

    /** Retrieve the provider for .NET settings. */
    public static PropertiesProvider getConfigurationSettingsSupport() throws NdDotNETSupportException {
        PropertiesProvider support = configurationSettingsSupport;
        if (support == null) {
            support = (PropertiesProvider)createSupportInstance("com.quarilix.objects.dotnet.netonly.NdDotNETConfigurationSettingsSupport");
            configurationSettingsSupport = support;
        }
        return support;
    }

    /** Retrieve the provider for .NET environment information. */
    public static PlatformInfo getEnvironmentSupport() {
        PlatformInfo support = environmentSupport;
        if (support == null) {
            try {
                support = (PlatformInfo)createSupportInstance("com.quarilix.objects.dotnet.netonly.NdDotNETEnvironmentSupport");
                environmentSupport = support;
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        return support;
    }

    /** Generic-types support used without .NET support; every query reports false or null. */
    private static final class NullGenericTypesSupport implements ObjectIntrospector {
        @Override
        public boolean isStatic(Object obj) {
            return false;
        }

        @Override
        public boolean isPublic(Object obj) {
            return false;
        }

        @Override
        public boolean isFinal(Object obj) {
            return false;
        }

        @Override
        public Object[] getInterfaces(Object obj) {
            return null;
        }

        @Override
        public boolean isAbstract(Object obj) {
            return false;
        }

        @Override
        public Object getSuperclass(Object obj) {
            return null;
        }

        @Override
        public boolean isInterface(Object obj) {
            return false;
        }

        @Override
        public Object getDeclaringClass(Object obj) {
            return null;
        }

        @Override
        public Object invokeMember(Object obj, Object[] args) {
            return null;
        }

        @Override
        public boolean isNullableJavaType(Class javaClass) {
            return false;
        }
    }

    /** Report the current .NET generic-type introspector. */
    public static ObjectIntrospector getGenericTypesSupport() {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().getObjectIntrospector();
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        return nullGenericTypesSupport;
    }

    /** Report the current exception converter. */
    public static InvocationStrategy getExceptionConverter() {
        InvocationStrategy support = exceptionConverter;
        if (support == null) {
            if (dotNETEnabled) {
                try {
                    support = getSupportImpl().getInvocationStrategy();
                } catch (NdDotNETSupportException e) {
                    throw new NdWrappedRuntimeException(e);
                }
            } else {
                support = new DirectInvoker();
            }
            exceptionConverter = support;
        }
        return support;
    }

    /** Report the current .NET exception support. */
    public static ThrowableAdapter getExceptionSupport() {
        ThrowableAdapter support = exceptionSupport;
        if (support == null) {
            if (dotNETEnabled) {
                try {
                    support = getSupportImpl().getThrowableAdapter();
                } catch (NdDotNETSupportException e) {
                    throw new NdWrappedRuntimeException(e);
                }
            } else {
                // Delegate to default Java handling.
                support = new JavaThrowableAdapter();
            }
            exceptionSupport = support;
        }
        return support;
    }

    /** Report the current .NET file support. */
    public static NdFileSupport getFileSupport() {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().getFileSupport();
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // Delegate to default Java handling.
        return Java2Support.getFileSupport();
    }

    /** Get a Java Enumeration from a .NET IEnumerator. */
    public static Enumeration getJavaEnumerationForDotNETEnumerator(Object dotNETEnumerator)
    throws NdDotNETSupportException {
        return getSupportImpl().enumerate(dotNETEnumerator);
    }

    /** Get a Java Enumeration from a Java COM object. */
    public static CloseableEnumeration getJavaEnumerationForJavaRCW(Object javaRCW)
    throws NdDotNETSupportException {
        return getSupportImpl().wrapComObject(javaRCW);
    }

    /** Get a Java RCW for a .NET RCW. */
    public static Object dotNetRCWToJavaRCW(Object dotNETRCW)
    throws NdDotNETSupportException {
        return getSupportImpl().resolveValue(dotNETRCW);
    }

    /** Return the .NET unhandled exception monitor. */
    public NdUnhandledExceptionMonitor getUnhandledExceptionMonitor()
    throws NdDotNETSupportException {
        return getSupportImpl().getUnhandledExceptionMonitor();
    }

    /** Report whether an object is .NET-serializable; null counts as serializable. */
    public static boolean isDotNETSerializable(Object item) {
        if (item == null) {
            return true;
        }
        if (dotNETEnabled) {
            try {
                return getSupportImpl().isNativeValue(item);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        return false;
    }

    /** Trivial object that bundles/unbundles a Java object for serialization. */
    private static final class JavaSerializableObjectHandle implements SerializableHolder {
        private Object value;

        /** Wrap the given object. */
        JavaSerializableObjectHandle(Object handle) {
            value = handle;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public void setValue(Object obj) {
            value = obj;
        }

        @Override
        public String toString() {
            return "_JavaSerializableObjectHandle for object: " + value;
        }
    }

    /**
     * Create a handle for an object whose contents will be used
     * for serialization in place of the contents of the object itself.
     */
    public static SerializableHolder newSerializableObjectHandle(Object obj) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().holdValue(obj);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        } else {
            // Delegate to default Java handling.
            return new JavaSerializableObjectHandle(obj);
        }
    }

    /** Create a Java object serialization stream. */
    public static ObjectOutputStream newJavaSerializationStream(OutputStream output)  throws IOException {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().createObjectOutputStream(output);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedIOException(e);
            }
        }
        return new NdObjectOutputStream(output);
    }

    /** Create a Java object de-serialization stream. */
    public static ObjectInputStream newJavaDeserializationStream(InputStream input, NdClassLoadingContext loader)
    throws StreamCorruptedException, IOException {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().createObjectInputStream(input, loader);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedIOException(e);
            }
        }
        return new NdObjectInputStream(input, loader);
    }

    /** Create an input stream for performing Java deserialization. */
    public static InputStream newInputStreamForJavaDeserialization(InputStream rawInput) {
        return ((NdDotNETLib.isDotNETSupportEnabled() && NdDotNETLib.getEnvironmentSupport().isWindows()) ?
                new NdNonMarkBufferedInputStream(rawInput) :
                new BufferedInputStream(rawInput));
    }

    /** Trivial class that bundles an array of strings. */
    private static final class JavaSerializableStringList implements SerializableStringList {
        private Vector elements;

        /** Create an empty list with the given initial capacity. */
        JavaSerializableStringList(int capacity) {
            elements = new Vector(capacity);
        }

        @Override
        public int size() {
            return elements.size();
        }

        @Override
        public String get(int index) {
            return (String)elements.elementAt(index);
        }

        @Override
        public void set(int index, String item) {
            elements.setElementAt(item, index);
        }

        @Override
        public void insert(int index, String item) {
            elements.insertElementAt(item, index);
        }

        @Override
        public void add(String item) {
            elements.addElement(item);
        }

        @Override
        public boolean contains(String item) {
            return elements.contains(item);
        }

        @Override
        public void removeAt(int index) {
            elements.removeElementAt(index);
        }

        @Override
        public void clear() {
            elements.removeAllElements();
        }

        @Override
        public void addAll(String[] items) {
            for (int i = 0; i < items.length; i++) {
                elements.addElement(items[i]);
            }
        }
    }

    /** Bundle a string collection for object serialization. */
    public static SerializableStringList newSerializableStringList(int size) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().createStringList(size);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        } else {
            // Delegate to default Java handling.
            return new JavaSerializableStringList(size);
        }
    }

    /** Trivial class that bundles an array of objects. */
    private static final class JavaSerializableObjectList implements SerializableObjectList {
        private Vector elements;

        /** Create an empty list with the given initial capacity. */
        JavaSerializableObjectList(int capacity) {
            elements = new Vector(capacity);
        }

        @Override
        public int size() {
            return elements.size();
        }

        @Override
        public Object get(int index) {
            return elements.elementAt(index);
        }

        @Override
        public void set(int index, Object item) {
            elements.setElementAt(item, index);
        }

        @Override
        public void insert(int index, Object item) {
            elements.insertElementAt(item, index);
        }

        @Override
        public void add(Object item) {
            elements.addElement(item);
        }

        @Override
        public boolean contains(Object item) {
            return elements.contains(item);
        }

        @Override
        public void removeAt(int index) {
            elements.removeElementAt(index);
        }

        @Override
        public void clear() {
            elements.removeAllElements();
        }

        @Override
        public void addAll(Object[] items) {
            for (int i = 0; i < items.length; i++) {
                elements.addElement(items[i]);
            }
        }
    }

    /** Bundle an object collection for object serialization. */
    public static SerializableObjectList newSerializableObjectList(int size) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().createObjectList(size);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        } else {
            // Delegate to default Java handling.
            return new JavaSerializableObjectList(size);
        }
    }

    /**
     * Return an object that is configured for using Java serialization
     * to handle a modified serialization process defined locally by the
     * specified object.  Returns null without .NET support.
     */
    public static Object newCustomJavaSerializationHelper(NdCustomJavaSerializable obj) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().toSerializedForm(obj);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        } else {
            return null;
        }
    }

    /** Install serialization performance fixes. */
    public static void installSerializationPerformanceFixes(ObjectOutputStream stream) {
        if (dotNETEnabled) {
            try {
                getSupportImpl().writeStreamHeader(stream);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
    }

    /** Default serialization handler. */
    public static void defaultWriteObjectHelper(ObjectOutputStream output, Object src) throws IOException {
        // For the general Java implementation, serialize the object directly.
        if (!dotNETEnabled) {
            // defaultWriteObject is only legal while the stream is inside a writeObject call.
            // Otherwise it throws NotActiveException.
            output.defaultWriteObject();
            return;
        }
        // defaultDepth is 1. On .NET systems src is written through the support object instead of
        // the stream's default field writing.
        writeObjectViaSupport(output, src, defaultDepth);
    }

    /** Helper invoked from defaultWriteObjectHelper. */
    private static void writeObjectViaSupport(ObjectOutputStream output, Object src, int depth) throws IOException {
        try {
            getSupportImpl().writeValue(output, src);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedIOException(e);
        }
    }

    /** Default serialization handler. */
    public static void defaultWriteObjectHelperIndirect(ObjectOutputStream output, Object src) throws IOException {
        // For the general Java implementation, serialize the object directly.
        if (!dotNETEnabled) {
            output.defaultWriteObject();
            return;
        }
        writeObjectIndirectViaSupport(output, src, defaultDepth);
    }

    /** Helper invoked from defaultWriteObjectHelperIndirect. */
    private static void writeObjectIndirectViaSupport(ObjectOutputStream output, Object src, int depth)
    throws IOException {
        try {
            getSupportImpl().writeCustomData(output, src);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedIOException(e);
        }
    }

    /** Default de-serialization handler. */
    public static void defaultReadObjectHelper(ObjectInputStream input, Object dest)
    throws IOException, ClassNotFoundException, NotActiveException {
        // For the general Java implementation, de-serialize the object directly.
        if (!dotNETEnabled) {
            // Like defaultWriteObject, defaultReadObject is only legal inside a readObject call.
            input.defaultReadObject();
            return;
        }
        readObjectViaSupport(input, dest, defaultDepth);
    }

    /** Helper invoked from defaultReadObjectHelper. */
    private static void readObjectViaSupport(ObjectInputStream input, Object dest, int depth)
    throws IOException, ClassNotFoundException, NotActiveException {
        try {
            getSupportImpl().readValue(input, dest);
        } catch(ClassNotFoundException e) {
            // On .NET systems a missing class reaches callers as an IOException wrapper, not as
            // ClassNotFoundException.
            throw new NdWrappedIOException(e);
        } catch(NdDotNETSupportException e) {
            throw new NdWrappedIOException(e);
        }
    }

    /** Default de-serialization handler. */
    public static void defaultReadObjectHelperIndirect(ObjectInputStream input, Object dest)
    throws IOException, ClassNotFoundException, NotActiveException {
        // For the general Java implementation, de-serialize the object directly.
        if (!dotNETEnabled) {
            input.defaultReadObject();
            return;
        }
        readObjectIndirectViaSupport(input, dest, defaultDepth);
    }

    /** Helper invoked from defaultReadObjectHelperIndirect. */
    private static void readObjectIndirectViaSupport(ObjectInputStream input, Object dest, int depth)
    throws IOException, ClassNotFoundException, NotActiveException {
        try {
            getSupportImpl().readCustomData(input, dest);
        } catch(ClassNotFoundException e) {
            throw new NdWrappedIOException(e);
        } catch(NdDotNETSupportException e) {
            throw new NdWrappedIOException(e);
        }
    }

    /** Write a serialized value. */
    public static void writeObjectHelper(ObjectOutputStream output, Object obj) throws IOException {
        if (!dotNETEnabled) {
            output.writeObject(obj);
            return;
        }
        try {
            getSupportImpl().writeSerializable(output, obj);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedIOException(e);
        }
    }

    /** Write an externalized value. */
    public static void writeObjectHelper(ObjectOutput output, Object obj) throws IOException {
        if (!dotNETEnabled) {
            output.writeObject(obj);
            return;
        }
        try {
            getSupportImpl().writeExternalValue(output, obj);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedIOException(e);
        }
    }

    /** Read a serialized value. */
    public static Object readObjectHelper(ObjectInputStream input) throws IOException, ClassNotFoundException, OptionalDataException {
        if (!dotNETEnabled) {
            return input.readObject();
        }
        try {
            return getSupportImpl().readObject(input);
        } catch (ClassNotFoundException e) {
            throw new NdWrappedIOException(e);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedIOException(e);
        }
    }

    /** Read an externalized value. */
    public static Object readObjectHelper(ObjectInput input) throws IOException, ClassNotFoundException {
        if (!dotNETEnabled) {
            return input.readObject();
        }
        try {
            return getSupportImpl().readExternalValue(input);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedIOException(e);
        }
    }

    /** Write a string to produce a stream compatible with the .NET framework. */
    public static void writeStringHelper(ObjectOutputStream output, String obj) throws IOException {
        if (!dotNETEnabled) {
            output.writeObject(obj);
            return;
        }
        // An NdObjectOutputStream writes its own string form even on .NET systems. Other streams
        // go through the support object.
        if (output instanceof NdObjectOutputStream) {
            ((NdObjectOutputStream)output).writeString(obj);
        } else {
            try {
                getSupportImpl().writeSerializable(output, obj);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedIOException(e);
            }
        }
    }

    /** Write an external string to produce a stream compatible with the .NET framework. */
    public static void writeStringHelper(ObjectOutput output, String obj) throws IOException {
        if (!dotNETEnabled) {
            output.writeObject(obj);
            return;
        }
        if (output instanceof NdObjectOutputStream) {
            ((NdObjectOutputStream)output).writeString(obj);
        } else {
            try {
                getSupportImpl().writeExternalValue(output, obj);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedIOException(e);
            }
        }
    }

    /** Read a string from a stream compatible with the .NET framework. */
    public static String readStringHelper(ObjectInputStream input) throws IOException, ClassNotFoundException, OptionalDataException {
        if (!dotNETEnabled) {
            // The cast throws ClassCastException if the next stream object is not a String.
            return (String)input.readObject();
        }
        // The check mirrors writeStringHelper, so a string written with writeString is read back
        // with readString.
        if (input instanceof NdObjectInputStream) {
            return ((NdObjectInputStream)input).readString();
        } else {
            try {
                return (String)getSupportImpl().readObject(input);
            } catch (ClassNotFoundException e) {
                throw new NdWrappedIOException(e);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedIOException(e);
            }
        }
    }

    /** Read an external string from a stream compatible with the .NET framework. */
    public static String readStringHelper(ObjectInput input) throws IOException, ClassNotFoundException {
        if (!dotNETEnabled) {
            return (String)input.readObject();
        }
        if (input instanceof NdObjectInputStream) {
            return ((NdObjectInputStream)input).readString();
        } else {
            try {
                return (String)getSupportImpl().readExternalValue(input);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedIOException(e);
            }
        }
    }

    /** Report the assembly name of a class. */
    public static String getAssemblyName(Class obj) {
        // Returns null without .NET, so callers cannot rely on an assembly name existing.
        if (!dotNETEnabled) {
            // No source assembly name for the general Java implementation.
            return null;
        }
        try {
            return getSupportImpl().getTypeName(obj);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Report the full name of a class, including assembly info. */
    public static String getAssemblyQualifiedName(Class obj) {
        if (!dotNETEnabled) {
            // Without .NET this is just the Java class name. A null obj throws
            // NullPointerException.
            return obj.getName();
        }
        try {
            return getSupportImpl().getAssemblyQualifiedName(obj);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Report the full name of a .NET object. */
    public static String getAssemblyQualifiedName(Object obj) {
        // There is no enabled check, so this throws a wrapped exception on non-.NET systems.
        try {
            return getSupportImpl().getAssemblyQualifiedName(obj);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Return the .NET product info. */
    public static AssemblyNamingSupport getDotNETProductInfo() throws NdDotNETSupportException {
        return getSupportImpl().getAssemblyNaming();
    }

    /** Report whether this object is an array. */
    public static boolean isObjectAnArray(Object obj) {
        if (!dotNETEnabled) {
            // null is not an array.
            return ((obj != null) && obj.getClass().isArray());
        }
        try {
            return getSupportImpl().isEmptyValue(obj);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** True if another class can be cast to this class. */
    public static boolean isClassAssignableFrom(Class check, Class obj) {
        if (!dotNETEnabled) {
            // A class that was never loaded (null) is assignable to and from nothing.
            return check != null && obj != null && check.isAssignableFrom(obj);
        }
        try {
            return getSupportImpl().isAssignable(check, obj);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Identity comparator for Java objects, based on equals() and hashCode(). */
    private static final class DefaultIdentityComparator implements NdIdentityComparator {
        /** Default constructor. */
        public DefaultIdentityComparator() {
        }

        /**
         * Report whether two Java objects have the same identity.
         */
        @Override
        public boolean areIdentical(Object obj1, Object obj2) {
            // Identical references, including two nulls, are equal before either is dereferenced.
            if (obj1 == obj2) return true;  // This covers the null-==-null case also.
            if (obj1 == null) return false;
            if (obj2 == null) return false;
            return obj1.equals(obj2);
        }

        /**
         * Provide a hash code for a Java objects that is consistent with its identity.
         */
        @Override
        public int identityHashCode(Object obj) {
            // Consistent with areIdentical only because it relies on equals/hashCode agreement. A
            // null obj throws NullPointerException.
            return obj.hashCode();
        }
    }

    /** Report the object support for object identity comparisons. */
    public static NdIdentityComparator getIdentityComparator() {
        NdIdentityComparator comparator = identityComparator;
        if (comparator == null) {
            if (!dotNETEnabled) {
                comparator = new DefaultIdentityComparator();
            } else {
                try {
                    comparator = (NdIdentityComparator)createSupportInstance("com.quarilix.objects.dotnet.netonly.NdDotNETIdentityComparator");
                } catch (NdDotNETSupportException e) {
                    throw new NdWrappedRuntimeException(e);
                }
            }
            identityComparator = comparator;
        }
        return comparator;
    }

    /** Get the .NET type of a value. */
    public static Object getDotNETType(Object value) {
        // There is no enabled check, so on non-.NET systems this and the following type queries
        // throw wrapped exceptions.
        try {
            return getSupportImpl().unboxValue(value);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Get the .NET type of a Java class. */
    public static Object getDotNETType(Class type) {
        try {
            return getSupportImpl().getDefaultValue(type);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Get the .NET type for the specified external class. */
    public static Object getDotNETType(NdExternalJavaClass type) {
        try {
            return getSupportImpl().getClassHandle(type);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Get the .NET element type of a .NET type. */
    public static Object getDotNETElementType(Object type) {
        try {
            return getSupportImpl().copyValue(type);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * Report whether a .NET type is assignable to another, according
     * to the rules of .NET type casts.
     */
    public static boolean isAssignableFrom(Object dotNETElementType, Object dotNETType) {
        try {
            return getSupportImpl().valuesEqual(dotNETElementType, dotNETType);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Report whether a .NET type is one of the array types. */
    public static boolean isArrayType(Object dotNETType) {
        try {
            return getSupportImpl().isArrayValue(dotNETType);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Report whether a .NET type is one of the rectangular-array types. */
    public static boolean isRectangularArrayType(Object dotNETType) {
        try {
            return getSupportImpl().isCollectionValue(dotNETType);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Check the specified type to verify that it is in fact an array-class. */
    private static void checkArrayType(Class type) {
        // Used only on the Java paths, to reject non-array types with IllegalArgumentException.
        if (!type.isArray()) {
            throw new IllegalArgumentException(NdStrings.formatMessage("TypeIsNotArrayType", type.getName()));
        }
    }

    /** Get the reflector object to use for the Java runtime. */
    private static ArrayOperations getJavaArrayReflector() {
        ArrayOperations reflector = javaArrayReflector;
        if (reflector == null) {
            reflector = new NdJavaArrayReflector();
            javaArrayReflector = reflector;
        }
        return reflector;
    }

    /** Copy part of an array to another array. */
    public static void arraycopy(Object src, int srcPos, Object dest, int destPos, int length) {
        ArrayOperations reflector = arraycopyReflector;
        if (reflector == null) {
            reflector = getArrayReflectorForElementType(Object.class);
            arraycopyReflector = reflector;
        }
        reflector.arraycopy(src, srcPos, dest, destPos, length);
    }

    /** Get a reflector object for an array of a specified array type. */
    public static ArrayOperations getArrayReflectorForType(Class type) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().getArrayOperations(type);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // On .NET systems the type is not checked here. On Java systems non-array types are
        // rejected.
        checkArrayType(type);
        return getJavaArrayReflector();
    }

    /** Get a reflector object for an array of elements of a specified type. */
    public static ArrayOperations getArrayReflectorForElementType(Class type) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().getArrayOperationsForType(type);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // Delegate to the Java runtime.
        return getJavaArrayReflector();
    }

    /** Get a reflector object for the specified array. */
    public static ArrayOperations getArrayReflectorForArray(Object array) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().getArrayOperationsForValue(array);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // A null array throws NullPointerException here.
        checkArrayType(array.getClass());
        return getJavaArrayReflector();
    }

    /**
     * Get the .NET array reflector, or null without .NET support.
     */
    public static ArrayOperations getDotNETArrayReflector() {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().getDefaultArrayOperations();
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        } else {
            return null;
        }
    }

    /** Allocate an array of a specified base type. */
    public static Object newArray(Object baseType, int length) throws NegativeArraySizeException {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().allocateArray(baseType, length);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        } else {
            // On Java systems baseType must be a Class, or the cast throws ClassCastException. A
            // negative length throws NegativeArraySizeException.
            return getJavaArrayReflector().newInstance((Class)baseType, length);
        }
    }

    /** Allocate a jagged array of a specified base type. */
    public static Object newJaggedArray(Object baseType, int[] rankLengths, int[] dimensionLengths)
    throws IllegalArgumentException, NegativeArraySizeException {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().reshapeArray(baseType, rankLengths, dimensionLengths);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // The same Class requirement on baseType applies as for newArray.
        return getJavaArrayReflector().newJaggedInstance((Class)baseType, rankLengths, dimensionLengths);
    }

    /** Get the .NET type of a jagged array. */
    public static Object getJaggedArrayDotNETType(String dotNETAssemblyName, String dotNETElementTypeName,
                                                  int rank, int[] rankLengths)
    throws IllegalArgumentException, NegativeArraySizeException {
        try {
            return getSupportImpl().createNamedArray(dotNETAssemblyName, dotNETElementTypeName, rank, rankLengths);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * Create a native class loading context for the supplied context.
     */
    public static ClassIntrospector newNativeClassLoadingContext(NdClassLoadingContext context)
    throws NdDotNETSupportException {
        return getSupportImpl().getLoaderSupport(context);
    }

    /**
     * Create an extensible .NET class loading context for the supplied
     * environment and context.
     */
    public static AssemblyLoadingContext newDotNETExtensibleClassLoadingContext(
            ExecutionEnvironment localEnv,
            NdClassLoadingContext context)
            throws NdDotNETSupportException {
        return getSupportImpl().createAssemblyLoadingContext(localEnv, context);
    }

    /** Wrap an array of locally allocated values in an indexed collection object. */
    public static NdNativeIndexedCollection newNativeIndexedCollectionForArray(NdClassLoadingContext localLoader,
                                                                               Object dotNETValue) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().wrapIndexedCollection(localLoader, dotNETValue);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // On Java systems the value must be a real Java array. It is wrapped directly without
        // copying in this method.
        checkArrayType(dotNETValue.getClass());
        return new NdNativeIndexedCollectionBase(dotNETValue);
    }

    /** Report the support for creating collection objects. */
    public static CollectionFactory getCollectionSupport() {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().getCollectionFactory();
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // Only the Java factory is cached. The .NET path asks the support object on each call.
        CollectionFactory factory = collectionSupport;
        if (factory == null) {
            factory = new NdJavaCollectionSupport();
            collectionSupport = factory;
        }
        return factory;
    }

    /** Report the .NET serialization support. */
    public static BinarySerializer getDotNETSerializationSupport() throws NdDotNETSupportException {
        return getSupportImpl().getBinarySerializer();
    }

    /**
     * Report the support for Java serialization.
     */
    public static ClassSerializer getJavaSerializationSupport() {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().getClassSerializer();
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // As with the collection factory, only the Java helper is cached.
        ClassSerializer support = javaSerializationSupport;
        if (support == null) {
            support = new SerializationHelper();
            javaSerializationSupport = support;
        }
        return support;
    }

    /** Wrapper for using a Method to reflect on a Java object. */
    private static final class MethodReflector implements NdJavaMethodReflector {
        private final Method method;

        /** Wrap the given method. */
        MethodReflector(Method obj) {
            method = obj;
        }

        /**
         * Look up a public method by name and parameter types.
         */
        MethodReflector(Class objClass, String methodName, Class[] methodRequirements) {
            try {
                method = objClass.getMethod(methodName, methodRequirements);
            } catch (NoSuchMethodException e) {
                // Only the message is kept. The original NoSuchMethodException is not attached as
                // a cause.
                throw new IllegalArgumentException(e.getMessage());
            }
        }

        /** Invoke the underlying method on an object. */
        @Override
        public Object invoke(Object obj, Object[] args) throws java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException {
            // A static method accepts a null obj. Exceptions thrown by the target arrive wrapped
            // in InvocationTargetException.
            return method.invoke(obj, args);
        }
    }

    /** Wrapper for using a Constructor to reflect on a Java object. */
    private static final class ConstructorReflector implements NdJavaConstructorReflector {
        private final Constructor constructor;

        /** Wrap the given constructor. */
        ConstructorReflector(Constructor obj) {
            constructor = obj;
        }

        /**
         * Look up a public constructor by parameter types.
         */
        ConstructorReflector(Class objClass, Class[] constructorRequirements) {
            try {
                constructor = objClass.getConstructor(constructorRequirements);
            } catch (NoSuchMethodException e) {
                // As with MethodReflector, only public constructors are found, and the original
                // exception is dropped.
                throw new IllegalArgumentException(e.getMessage());
            }
        }

        /** Invoke the underlying constructor. */
        @Override
        public Object newInstance(Object[] args)
        throws java.lang.InstantiationException,
                java.lang.IllegalAccessException,
                java.lang.IllegalArgumentException,
                java.lang.reflect.InvocationTargetException {
            return constructor.newInstance(args);
        }
    }

    /** Standard reflection implementation. */
    private static final class DefaultReflectionSupport implements NdJavaReflectionSupport {
        /** Return a method reflector. */
        @Override
        public NdJavaMethodReflector getMethodReflector(Method method) {
            // A null Method yields a null reflector instead of an exception.
            return ((method != null) ? new MethodReflector(method) : null);
        }

        /** Return a method reflector. */
        @Override
        public NdJavaMethodReflector getMethodReflector(Class objClass,
                String methodName, Class[] methodRequirements) {
            return new MethodReflector(objClass, methodName, methodRequirements);
        }

        /** Return a method reflector. */
        @Override
        public NdJavaMethodReflector getMethodReflector(Object obj,
                String methodName, Class[] methodRequirements) {
            // Lookup uses the runtime class of obj. A null obj throws NullPointerException.
            return getMethodReflector(obj.getClass(), methodName, methodRequirements);
        }

        /** Return a constructor reflector. */
        @Override
        public NdJavaConstructorReflector getConstructorReflector(Constructor cons) {
            return ((cons != null) ? new ConstructorReflector(cons) : null);
        }

        /** Return a constructor reflector. */
        @Override
        public NdJavaConstructorReflector getConstructorReflector(Class objClass,
                Class[] constructorRequirements) {
            return new ConstructorReflector(objClass, constructorRequirements);
        }
    }

    /**
     * Return an interface to use for reflecting on Java objects.
     * The standard Java implementation is used if .NET support is absent.
     */
    public static NdJavaReflectionSupport getJavaReflectionSupport() {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().getReflectionSupport();
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // Cached only for the Java implementation.
        NdJavaReflectionSupport support = javaReflectionSupport;
        if (support == null) {
            support = new DefaultReflectionSupport();
            NdDotNETLib.javaReflectionSupport = support;
        }
        return support;
    }

    /** Report the .NET native date/time support. */
    public static NdCalendar.NdNativeDateTimeSupport getDotNETNativeDateTimeSupport()
            throws NdDotNETSupportException {
        // Cached after the first success. Throws on non-.NET systems.
        NdCalendar.NdNativeDateTimeSupport support = nativeDateTimeSupport;
        if (support == null) {
            support = getSupportImpl().getDateTimeSupport();
            nativeDateTimeSupport = support;
        }
        return support;
    }

    /** Format against a pattern using Java semantics. */
    public static String formatWithJavaMessageFormat(String pattern, String[] args) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().formatWithArgs(pattern, args);
            } catch (NdDotNETSupportException e) {
                // A support failure here falls back to Java formatting instead of throwing, unlike
                // the other helpers.
                return MessageFormat.format(pattern, args);
            }
        }
        // Delegate to the Java library.
        return MessageFormat.format(pattern, args);
    }

    /** Retrieve a caption equivalent to a Java <code>Locale</code>. */
    public static String getLocaleCaption(Locale locale) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().formatLocale(locale);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // No caption.
        return null;
    }

    /** Default resource locator for use without .NET support. */
    private static final class DefaultResourceManager implements NdResourceManager {
        /** Return a stream for the specified resource relative to a base class. */
        @Override
        public InputStream getResourceAsStream(final Class classLoaderAndPackageRef, final String name) {
            try {
                // The lookup runs privileged so that resource access is not limited by
                // less-privileged callers on the stack. A missing resource yields null, not an
                // exception.
                return (InputStream)NdAccessController.doPrivileged(new NdPrivilegedExceptionAction() {
                    @Override
                    public Object run() throws IOException {
                        return classLoaderAndPackageRef.getResourceAsStream(name);
                    }
                });
            } catch (Exception e) {
                // Any failure, checked or not, reaches callers as a wrapped runtime exception.
                throw new NdWrappedRuntimeException(e);
            }
        }

        /** Return a stream for the specified system resource. */
        @Override
        public InputStream getSystemResourceAsStream(final String name) {
            try {
                return (InputStream)NdAccessController.doPrivileged(new NdPrivilegedExceptionAction() {
                    @Override
                    public Object run() throws IOException {
                        return ClassLoader.getSystemResourceAsStream(name);
                    }
                });
            } catch (Exception e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
    }

    /** Report the resource locator for the current environment. */
    public static NdResourceManager getResourceManager() {
        // The manager is picked once and cached for all later calls.
        NdResourceManager manager = resourceManager;
        if (manager == null) {
            if (dotNETEnabled) {
                try {
                    manager = (NdResourceManager)createSupportInstance("com.quarilix.objects.dotnet.netonly.NdDotNETResourceManager");
                } catch (NdDotNETSupportException e) {
                    throw new NdWrappedRuntimeException(e);
                }
            } else {
                manager = new DefaultResourceManager();
            }
            resourceManager = manager;
        }
        return manager;
    }

    /** Report whether an external type is a .NET type. */
    public static boolean isExternalDotNETType(NdExternalJavaType type) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().isSupportedType(type);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // Without .NET no external type, member or class counts as .NET.
        return false;
    }

    /** Report whether an external member is a .NET member. */
    public static boolean isExternalDotNETMember(NdExternalMember descriptor) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().isAccessibleMember(descriptor);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        return false;
    }

    /** Report whether an external class is a .NET class. */
    public static boolean isExternalDotNETClass(NdExternalClass nec) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().isVisibleClass(nec);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        return false;
    }

    /** Get the OPSJ type name for an external class. */
    public static String getOPSJTypeName(NdExternalClass type) {
        // There is no enabled check, so this throws on non-.NET systems. The same applies to the
        // implementation type queries below.
        try {
            return getSupportImpl().getClassName(type);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Get the .NET implementation return type for an external Java method. */
    public static Object getDotNETImplementationReturnType(NdExternalJavaMethod javaMethod) {
        try {
            return getSupportImpl().invokeJavaMethod(javaMethod);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Get the .NET implementation parameter types for an external Java method. */
    public static Object[] getDotNETImplementationParameterTypes(NdExternalJavaMethod javaMethod) {
        try {
            return getSupportImpl().getMethodArguments(javaMethod);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Get the .NET implementation property type for an external Java property. */
    public static Object getDotNETImplementationPropertyType(NdExternalJavaProperty javaProperty) {
        try {
            return getSupportImpl().getPropertyValue(javaProperty);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Get the .NET implementation property argument type list
     * for an external indexed Java property.
     */
    public static Object[] getDotNETImplementationIndexTypes(NdExternalJavaIndexedProperty javaProperty) {
        try {
            return getSupportImpl().getIndexedPropertyValues(javaProperty);
        } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** Helper for determining whether a class represents a .NET value type. */
    public static boolean isNonJavaValueType(Class objType) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().isValueClass(objType);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // No .NET value types exist.
        return false;
    }

    /** Report whether an object represents a non-Java value type. */
    public static boolean isNonJavaValueType(Object value) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().isNonJavaValue(value);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // No .NET value types exist.
        return false;
    }

    /** Determine whether a class represents an enum. */
    public static boolean isEnum(Object objType) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().isEventSource(objType);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // A TypeDescriptor is unwrapped to its raw class. Any other object must be a Class, or the
        // cast throws ClassCastException.
        return Java5Support.isAnnotationClass(
                (objType instanceof TypeDescriptor) ? ((TypeDescriptor)objType).getRawClass() : (Class)objType);
    }

    /** Report the current bean-info service. */
    public static BeanInfoSource getIntrospectorSupport() {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().getBeanInfoSource();
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // Delegate to the Java library.
        return Java2Support.getReflectionSupport();
    }

    /** Report the current support for managing comparable objects. */
    public static NdComparableSupport getComparableSupport() {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().getComparableSupport();
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // Delegate to the Java library.
        return Java2Support.getComparableSupport();
    }

    /** Report the current threading support. */
    public static ThreadGroupManager getThreadingSupport() {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().getJavaSupport();
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // Delegate to the Java library.
        return Java2Support.getThreadGroupManager();
    }

    /** Report the current native I/O support. */
    public static NdNativeIO getNativeIOSupport() {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().getNativeIO();
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // Delegate to the Java library.
        return Java5Support.getNativeIO();
    }

    /** Report whether a native value implements IComparable. */
    public static boolean isIComparableType(Object obj) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().isComparableType(obj);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // System.IComparable is not implemented by Java libraries.
        return false;
    }

    /** Report an equivalent Java exception for a system exception. */
    public static Throwable makeJavaThrowable(Object item) {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().toThrowable(item);
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // Without .NET support the item is already a Java throwable.
        return (Throwable)item;
    }

    /** Return a provider for message-digest behavior. */
    public static NdMessageDigestSupport getMessageDigestSupport() {
        if (dotNETEnabled) {
            try {
                return getSupportImpl().getMessageDigestSupport();
            } catch (NdDotNETSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // Delegate to the Java library.
        return Java6Support.getDigestSupport();
    }
}
