/*
 * Decides once, while the class initializes, whether the .NET runtime is present by probing for
 * one of its reflection classes, and then routes each service request either to a .NET support
 * object or to a plain Java fallback. Most public methods share one shape: when dotNETEnabled is
 * set they ask the lazily created RuntimeSupport from getDotNETSupportImpl and rewrap its checked
 * NdDotNETSupportException as NdWrappedRuntimeException or NdWrappedIOException; otherwise they
 * answer with a Java object built or cached here. Support classes are loaded by name through
 * instantiateSupportClass, whose thread table lets only one thread build a given name at a time.
 * Methods with no Java branch reach ensureDotNETSupportAvailable and throw when .NET is absent.
 * Cached helpers sit in static fields filled on first use without locking.
 */
package com.quarilix.objects.dotnet;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMember;
import com.quarilix.objects.base.NdMutableValueObjectComparator;
import com.quarilix.objects.base.NdSupportLibraries;
import com.quarilix.objects.base.NdTypeConverter;
import com.quarilix.objects.base.AssemblyLoadContext;
import com.quarilix.objects.com.ComEnumerator;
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
import com.quarilix.objects.java2.Java2Lib;
import com.quarilix.objects.java5.Java5Support;
import com.quarilix.objects.java5.GenericType;
import com.quarilix.system.NdDefaultExceptionListener;
import com.quarilix.system.NdUnhandledExceptionMonitor;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdComparableSupport;
import com.quarilix.util.NdIdentityComparator;
import com.quarilix.util.NdNonMarkBufferedInputStream;
import com.quarilix.util.NdObjectInputStream;
import com.quarilix.util.NdObjectOutputStream;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedIOException;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.ClassResolver;
import com.quarilix.util.JavaSerializer;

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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public final class NdDotNETLib {


    /**
     * Set once probing has run, whether or not .NET was found, so later checks do not probe again;
     * a SecurityException during the probe leaves it false.
     */
    private static boolean initialized = false;
    /**
     * Becomes true only when the probe finds the .NET reflection class. Nothing here sets it back
     * to false, so every fast path reads it without locking and its value after class
     * initialization is final in practice.
     */
    private static boolean dotNETEnabled = false;
    /**
     * Maps a support class name to the Thread currently loading it; instantiateSupportClass uses
     * this Hashtable both as that table and as the monitor that waiting threads block on.
     */
    private static final Hashtable classesBeingInstantiated = new Hashtable();
    private static boolean unusedFlag = false;


    /**
     * Runs under the class lock, so concurrent first callers probe one at a time and all but the
     * first return early.
     */
    private static synchronized void initializeDotNETSupport(final boolean failIfUnavailable) throws NdDotNETSupportException {

        // Once probed, this returns at once even when failIfUnavailable is true; that case is
        // handled by the third branch of checkDotNETSupport instead.
        if (initialized) {
            return;
        }

        // Class.forName returns a Class or throws, so reaching the body means the class was found;
        // ClassNotFoundException is the normal outcome on a plain Java VM and is swallowed.
        try {
            // Probe for the .NET runtime
            if (Class.forName("System.Reflection.Assembly") != null) {
                dotNETEnabled = true;
                initialized = true;
            }
        } catch (final ClassNotFoundException cex) {
            // not running on .NET
        } catch (final SecurityException sex) {
            // Thrown without setting initialized, so a later checkDotNETSupport call would probe
            // again.
            throw new NdDotNETSupportException(NdStrings.getString("CouldNotEnableDotNET"), sex);
        }

        // Marking initialized before throwing means later calls skip the probe and
        // checkDotNETSupport raises the same error from its own third branch.
        if (failIfUnavailable && !dotNETEnabled) {
            initialized = true;
            throw new NdDotNETSupportException(NdStrings.getString("CouldNotEnableDotNET"));
        }

        if (dotNETEnabled) {
            getDotNETSupportImpl().getUnhandledExceptionMonitor().addExceptionListener(new NdDefaultExceptionListener());
        }

        // Reached after a successful probe or after a failed one with failIfUnavailable false;
        // either way the probe will not run again.
        initialized = true;
    }


    /**
     * Three cases: enabled returns true at once; not yet probed runs the probe; probed and absent
     * throws only when failIfUnavailable is set and otherwise returns false. For example, on a
     * plain Java VM after class load, checkDotNETSupport(false) returns false while
     * checkDotNETSupport(true) throws NdDotNETSupportException.
     */
    private static boolean checkDotNETSupport(final boolean failIfUnavailable) throws NdDotNETSupportException {

        if (dotNETEnabled) {
            return dotNETEnabled;
        } else if (!initialized) {
            initializeDotNETSupport(failIfUnavailable);
        } else if (failIfUnavailable && !dotNETEnabled) {
            throw new NdDotNETSupportException(NdStrings.getString("CouldNotEnableDotNET"));
        }

        return dotNETEnabled;
    }


    static {
        try {
            // Probing with failIfUnavailable false means a missing runtime is not an error; only a
            // SecurityException or a failure to create the support implementation reaches the
            // catch below.
            initializeDotNETSupport(false);

        } catch (final NdDotNETSupportException nex) {
            // The stack trace is printed only in debug mode, before the wrapped exception is
            // thrown.
            if (NdSystemProperties.isDebugModeEnabled()) {
                NdWrappedExceptionSupport.printStackTrace(nex);
            }
            // Throwing unchecked from the static initializer aborts class initialization, so the
            // class cannot be used at all after such a failure.
            throw new NdWrappedRuntimeException(nex);
        }
    }


    /**
     * Returns normally only when .NET is enabled; otherwise checkDotNETSupport(true) throws, which
     * is why every support class lookup fails on a plain Java VM.
     */
    private static void ensureDotNETSupportAvailable() throws NdDotNETSupportException {
        if (!dotNETEnabled) {
            checkDotNETSupport(true);
        }
    }


    /**
     * Loads and instantiates a class by name through its no-argument constructor. This happens
     * only while .NET is enabled, because ensureDotNETSupportAvailable throws otherwise. Returns
     * null when a re-entrant call on this thread is already instantiating the same class name;
     * another thread waits until that name is released.
     */
    private static Object instantiateSupportClass(final String className) throws NdDotNETSupportException {
        Class supportClass;
        Object supportInstance = null;

        ensureDotNETSupportAvailable();

        // This unsynchronized check only finds a re-entrant call on this thread. The decision that
        // counts is re-made inside the lock below.
        if (classesBeingInstantiated.get(className) != Thread.currentThread()) {
            boolean isContained;
            synchronized (classesBeingInstantiated) {
                // Another thread holding the name is waited for.
                while (classesBeingInstantiated.containsKey(className)) {
                    try {
                        // wait releases the monitor so the owning thread can enter the finally
                        // block below; the loop re-tests because notifyAll wakes every waiter and
                        // another one may claim the name first.
                        classesBeingInstantiated.wait();
                    } catch (final InterruptedException ie) {
                        // The interrupt status is restored before the interruption is turned into
                        // an NdDotNETSupportException.
                        Thread.currentThread().interrupt();
                        throw new NdDotNETSupportException(NdStrings.getFormattedString("ErrorInstantiatingDotNETSupportClass", className), ie);
                    }
                }
                // Still holding the lock after the loop, the name is absent, so this is false and
                // the current thread registers itself as the owner.
                isContained = classesBeingInstantiated.containsKey(className);
                if (!isContained) {
                    classesBeingInstantiated.put(className, Thread.currentThread());
                }
            }
            if (!isContained) {
                // The finally block releases the name and wakes waiters even when loading or
                // construction fails, so one failed attempt does not leave later threads waiting
                // forever.
                try {
                    try {
                        // Class.forName(String) resolves through the class loader that defined
                        // this class.
                        supportClass = Class.forName(className);
                    } catch (final ClassNotFoundException cnfe) {
                        throw new NdDotNETSupportException(NdStrings.getFormattedString("ErrorLoadingDotNETSupportClass", className), cnfe);
                    }

                    try {
                        // newInstance needs an accessible no-argument constructor; an exception
                        // thrown by that constructor itself is not caught here and propagates as
                        // it is.
                        supportInstance = supportClass.newInstance();
                    } catch (final InstantiationException iex) {
                        throw new NdDotNETSupportException(NdStrings.getFormattedString("ErrorInstantiatingDotNETSupportClass", className), iex);
                    } catch (final IllegalAccessException iaex) {
                        throw new NdDotNETSupportException(NdStrings.getFormattedString("ErrorInstantiatingDotNETSupportClass", className), iaex);
                    }
                } finally {
                    synchronized (classesBeingInstantiated) {
                        // Removing the name before notifyAll lets a woken thread's containsKey
                        // test see it gone.
                        classesBeingInstantiated.remove(className);
                        classesBeingInstantiated.notifyAll();
                    }
                }
            }
        }

        // Null here means the name was already being instantiated by this thread. Callers that
        // cache the result will store null and try again on their next call.
        return supportInstance;
    }


    /**
     * Cached RuntimeSupport; it stays null while .NET is disabled, because instantiateSupportClass
     * throws before any instance exists.
     */
    private static RuntimeSupport dotNETSupportImpl;


    /**
     * Reads the field once into a local so the null test and the return see the same value. Two
     * threads can both see null: the second waits in instantiateSupportClass, then builds its own
     * instance, and the field keeps whichever is stored last.
     */
    private static RuntimeSupport getDotNETSupportImpl() throws NdDotNETSupportException {
        RuntimeSupport impl = dotNETSupportImpl;
        if (impl == null) {
            impl = (RuntimeSupport) instantiateSupportClass("com.quarilix.objects.dotnet.netonly.NdDotNETSupportImpl");
            dotNETSupportImpl = impl;
        }
        return impl;
    }


    /**
     * Reads the flag only and never probes, so it reports what the static initializer found.
     */
    public static boolean isDotNETSupportEnabled() {
        return dotNETEnabled;
    }


    /**
     * Equivalent to checkDotNETSupport(false): returns the flag, probing first if not yet probed,
     * with any checked failure rethrown unchecked.
     */
    public static boolean isDotNETSupportEnabledForceInitialization() {
        try {
            return checkDotNETSupport(false);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedRuntimeException(nex);
        }
    }


    /**
     * Returns true at once when enabled. With failIfUnavailable true and .NET absent it throws
     * NdWrappedRuntimeException instead of returning false; with failIfUnavailable false it just
     * returns the flag.
     */
    public static boolean isDotNETSupportEnabled(final boolean failIfUnavailable) {
        boolean result = dotNETEnabled;
        if (!result && failIfUnavailable) {
            try {
                result = checkDotNETSupport(failIfUnavailable);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        }
        return result;
    }


    private static final String typeConverterClassName = "com.quarilix.engines.rules.dotnet.NdDotNETTypeConverter";
    /**
     * The loaded class is cached apart from the instance, so a failed newInstance does not repeat
     * the class lookup on the next call.
     */
    private static Class typeConverterClass;
    /**
     * Built once per successful call while .NET is enabled; it stays null on a plain Java VM.
     */
    private static NdTypeConverter typeConverter;


    /**
     * Returns null when .NET is disabled, since neither branch assigns typeConverter then. The
     * first enabled call loads the converter class by name, creates one instance and caches it for
     * later calls.
     */
    public static NdTypeConverter getDotNETTypeConverter(final NdSupportLibraries availableLibraries) {
        if ((typeConverter == null) && dotNETEnabled) {
            Class converterClass = typeConverterClass;
            if (converterClass == null) {
                try {
                    // Product info is registered before Class.forName and again on each retry
                    // while the class cannot be found, because typeConverterClass is stored only
                    // after a successful load.
                    NdProductInfo.initializeProductsForClass(typeConverterClassName);
                    converterClass = Class.forName(typeConverterClassName);
                    typeConverterClass = converterClass;
                } catch (final ClassNotFoundException cnfe) {
                    throw new NdWrappedRuntimeException(NdStrings.getFormattedString("CouldNotLoad", typeConverterClassName), cnfe);
                }
            }

            try {
                typeConverter = (NdTypeConverter) converterClass.newInstance();
            } catch (final InstantiationException iex) {
                throw new NdWrappedRuntimeException(NdStrings.getFormattedString("CouldNotCreateInstanceOf", typeConverterClassName), iex);
            } catch (final IllegalAccessException iaex) {
                throw new NdWrappedRuntimeException(NdStrings.getFormattedString("CouldNotCreateInstanceOf", typeConverterClassName), iaex);
            }
        }

        return typeConverter;
    }


    /**
     * There is no Java branch: on a plain Java VM getDotNETSupportImpl throws the checked
     * NdDotNETSupportException.
     */
    public static NdMutableValueObjectComparator getMutableDotNETValueObjectComparator() throws NdDotNETSupportException {
        return getDotNETSupportImpl().getValueComparator();
    }


    /**
     * Same delegation as the comparator getter; the checked exception reaches the caller when .NET
     * is disabled.
     */
    public static NdAssemblySupport getAssemblySupport() throws NdDotNETSupportException {
        return getDotNETSupportImpl().getAssemblySupport();
    }


    /**
     * Filled on the first successful call; a null returned by a re-entrant instantiation leaves it
     * empty.
     */
    private static ConfigurationSettingsSupport configurationSettingsSupport;


    /**
     * Loads its support class by name rather than asking RuntimeSupport, so this object is
     * separate from the one getDotNETSupportImpl caches.
     */
    public static ConfigurationSettingsSupport getConfigurationSettingsSupport() throws NdDotNETSupportException {
        ConfigurationSettingsSupport impl = configurationSettingsSupport;
        if (impl == null) {
            impl = (ConfigurationSettingsSupport) instantiateSupportClass("com.quarilix.objects.dotnet.netonly.NdDotNETConfigurationSettingsSupport");
            configurationSettingsSupport = impl;
        }

        return impl;
    }


    private static RuntimeInfo environmentSupport;


    /**
     * Unlike the other checked getters, this one rewraps the failure unchecked, so calling it
     * while .NET is disabled throws NdWrappedRuntimeException.
     */
    public static RuntimeInfo getEnvironmentSupport() {
        RuntimeInfo result = environmentSupport;

        if (result == null) {
            try {
                result = (RuntimeInfo) instantiateSupportClass("com.quarilix.objects.dotnet.netonly.NdDotNETEnvironmentSupport");
                environmentSupport = result;
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        }

        return result;
    }


    /**
     * Value operations that answer false to every type test and null to every conversion, copy,
     * default-value or invoke request; getGenericTypesSupport hands out a single shared instance
     * when .NET is disabled.
     */
    private static final class NullGenericTypesSupport implements ValueOperations {
        public boolean isNumeric(final Object instance) {
            return false;
        }

        public boolean isString(final Object instance) {
            return false;
        }

        public boolean isDate(final Object instance) {
            return false;
        }

        public Object[] toArray(final Object instance) {
            return null;
        }

        public boolean isUnsigned(final Object instance) {
            return false;
        }

        public Object getDefaultValue(final Object instance) {
            return null;
        }

        public boolean isEmpty(final Object instance) {
            return false;
        }

        public Object copy(final Object instance) {
            return null;
        }

        public Object invoke(final Object externalMethod, final Object[] parameterValues) {
            return null;
        }
    }


    /**
     * Holds no state, so one instance serves all callers.
     */
    private static final ValueOperations nullGenericTypesSupport = new NullGenericTypesSupport();


    /**
     * Not cached here: while .NET is enabled each call asks the support implementation again.
     */
    public static ValueOperations getGenericTypesSupport() {
        ValueOperations support = null;
        if (dotNETEnabled) {
            try {
                support = getDotNETSupportImpl().getValueOperations();
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            support = nullGenericTypesSupport;
        }
        return support;
    }


    /**
     * Filled on first use; because nothing changes the flag after class initialization, the cached
     * converter matches the mode for the life of the class.
     */
    private static DelegateInvoker exceptionConverter;


    /**
     * The .NET path takes the support implementation's delegate invoker, and plain Java gets a
     * DefaultDelegateInvoker; either result is cached by the first call.
     */
    public static DelegateInvoker getExceptionConverter() {
        DelegateInvoker converter = exceptionConverter;

        if (converter == null) {
            if (dotNETEnabled) {
                try {
                    converter = getDotNETSupportImpl().getDelegateInvoker();
                } catch (final NdDotNETSupportException nex) {
                    throw new NdWrappedRuntimeException(nex);
                }
            } else {
                converter = new DefaultDelegateInvoker();
            }
            exceptionConverter = converter;
        }

        return converter;
    }


    /**
     * Cached ThrowableSupport, filled by the first call in the same way as the exception
     * converter.
     */
    private static ThrowableSupport exceptionSupport;


    /**
     * The .NET path asks the support implementation once; plain Java gets a
     * DefaultThrowableSupport. The first result is reused after that.
     */
    public static ThrowableSupport getExceptionSupport() {
        ThrowableSupport support = exceptionSupport;

        if (support == null) {
            if (dotNETEnabled) {
                try {
                    support = getDotNETSupportImpl().getThrowableSupport();
                } catch (final NdDotNETSupportException nex) {
                    throw new NdWrappedRuntimeException(nex);
                }
            } else {
                support = new DefaultThrowableSupport();
            }
            exceptionSupport = support;
        }

        return support;
    }


    /**
     * Not cached here; plain Java defers to Java2Lib for its file support.
     */
    public static NdFileSupport getFileSupport() {
        NdFileSupport support = null;
        if (dotNETEnabled) {
            try {
                support = getDotNETSupportImpl().getFileSupport();
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            support = Java2Lib.getFileSupport();
        }
        return support;
    }


    /**
     * No Java branch: on a plain Java VM the checked NdDotNETSupportException reaches the caller.
     */
    public static Enumeration getJavaEnumerationForDotNETEnumerator(final Object dotNETEnumerator) throws NdDotNETSupportException {
        return getDotNETSupportImpl().enumerate(dotNETEnumerator);
    }


    /**
     * Delegates to the support implementation's toComObject; the checked exception reaches the
     * caller when .NET is disabled.
     */
    public static ComEnumerator getJavaEnumerationForJavaRCW(final Object dotNETRCW) throws NdDotNETSupportException {
        return getDotNETSupportImpl().toComObject(dotNETRCW);
    }


    /**
     * Delegates to the support implementation's unwrap, with the same checked failure on plain
     * Java.
     */
    public static Object dotNetRCWToJavaRCW(final Object dotNETRCW) throws NdDotNETSupportException {
        return getDotNETSupportImpl().unwrap(dotNETRCW);
    }


    /**
     * An instance method, so it needs an NdDotNETLib object; the class declares no constructor, so
     * the default public one is what creates it.
     */
    public NdUnhandledExceptionMonitor getUnhandledExceptionMonitor() throws NdDotNETSupportException {
        return getDotNETSupportImpl().getUnhandledExceptionMonitor();
    }


    /**
     * null counts as serializable in both modes. A non-null value is serializable only when the
     * .NET support reports it as wrapped, so on plain Java every non-null value gives false.
     */
    public static boolean isDotNETSerializable(final Object test) {
        boolean result;

        if (test == null) {
            result = true;
        } else if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().isWrapped(test);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = false;
        }

        return result;
    }


    /**
     * A plain mutable holder that plain Java returns from newSerializableObjectHandle; setValue
     * replaces the held reference without any check.
     */
    private static final class SerializableObjectHandleImpl implements ObjectHolder {

        SerializableObjectHandleImpl(final Object initialValue) {
            super();
            wrappedObject = initialValue;
        }


        private Object wrappedObject;


        public Object getValue() {
            return wrappedObject;
        }


        public void setValue(final Object newValue) {
            this.wrappedObject = newValue;
        }


        /**
         * Calls the held value's own toString each time, and prints "null" for an empty holder.
         */
        public String toString() {
            return "_JavaSerializableObjectHandle for object: " + wrappedObject;
        }
    }


    /**
     * On .NET the support implementation builds the holder; on plain Java the object is wrapped as
     * given, null included.
     */
    public static ObjectHolder newSerializableObjectHandle(final Object object) {
        ObjectHolder result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().createObjectHolder(object);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = new SerializableObjectHandleImpl(object);
        }

        return result;
    }


    /**
     * NdDotNETSupportException is wrapped in NdWrappedIOException, so callers handle only
     * IOException in both modes.
     */
    public static ObjectOutputStream newJavaSerializationStream(final OutputStream underlyingStream) throws IOException {
        ObjectOutputStream result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().createObjectOutputStream(underlyingStream);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedIOException(nex);
            }
        } else {
            result = new NdObjectOutputStream(underlyingStream);
        }

        return result;
    }


    /**
     * The class loading context is passed to both stream kinds, so deserialized classes resolve
     * through it either way.
     */
    public static ObjectInputStream newJavaDeserializationStream(final InputStream underlyingStream, final NdClassLoadingContext context) throws StreamCorruptedException, IOException {

        ObjectInputStream result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().createObjectInputStream(underlyingStream, context);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedIOException(nex);
            }
        } else {
            result = new NdObjectInputStream(underlyingStream, context);
        }

        return result;
    }


    public static InputStream newInputStreamForJavaDeserialization(final InputStream underlyingStream) {
        BufferedInputStream result;

        // The order of the && matters: getEnvironmentSupport throws when .NET is disabled, so it
        // is reached only after isDotNETSupportEnabled returns true. Every other case gets a
        // standard BufferedInputStream.
        if (isDotNETSupportEnabled() && getEnvironmentSupport().isEnabled()) {
            result = new NdNonMarkBufferedInputStream(underlyingStream);
        } else {
            result = new BufferedInputStream(underlyingStream);
        }

        return result;
    }


    /**
     * A Vector-backed string list used on plain Java. Indexes follow Vector rules: out-of-range
     * reads, writes or removals throw ArrayIndexOutOfBoundsException, and insert at index size()
     * appends.
     */
    private static final class SerializableStringListImpl implements StringList {

        SerializableStringListImpl(final int initialCapacity) {
            this.elements = new Vector(initialCapacity);
        }


        private Vector elements;


        public int size() {
            return elements.size();
        }


        public String get(final int index) {
            // The cast succeeds because this class only stores values passed in as String.
            return (String) elements.elementAt(index);
        }


        public void set(final int index, final String object) {
            elements.setElementAt(object, index);
        }


        public void insert(final int index, final String object) {
            elements.insertElementAt(object, index);
        }


        public void add(final String object) {
            elements.addElement(object);
        }


        public boolean contains(final String object) {
            return elements.contains(object);
        }


        public void removeAt(final int index) {
            elements.removeElementAt(index);
        }


        public void clear() {
            elements.removeAllElements();
        }


        public void addAll(final String[] toInsert) {
            // Appends in array order and keeps null elements; a null array throws
            // NullPointerException before anything is added.
            for (int i = 0; i < toInsert.length; i++) { elements.addElement(toInsert[i]); }
        }
    }


    /**
     * On plain Java a negative initialCapacity makes the Vector constructor throw
     * IllegalArgumentException.
     */
    public static StringList newSerializableStringList(final int initialCapacity) {
        StringList result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().createStringList(initialCapacity);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = new SerializableStringListImpl(initialCapacity);
        }

        return result;
    }


    /**
     * Same Vector-backed behavior as the string list, but holding any Object, null included.
     */
    private static final class SerializableObjectListImpl implements ObjectList {

        SerializableObjectListImpl(final int initialCapacity) {
            this.elements = new Vector(initialCapacity);
        }


        private Vector elements;


        public int size() {
            return elements.size();
        }


        public Object get(final int index) {
            return elements.elementAt(index);
        }


        public void set(final int index, final Object object) {
            elements.setElementAt(object, index);
        }


        public void insert(final int index, final Object object) {
            elements.insertElementAt(object, index);
        }


        public void add(final Object object) {
            elements.addElement(object);
        }


        public boolean contains(final Object object) {
            return elements.contains(object);
        }


        public void removeAt(final int index) {
            elements.removeElementAt(index);
        }


        public void clear() {
            elements.removeAllElements();
        }


        public void addAll(final Object[] toInsert) {
            // Appends in array order; a null array throws NullPointerException before anything is
            // added.
            for (int i = 0; i < toInsert.length; i++) { elements.addElement(toInsert[i]); }
        }
    }


    /**
     * On .NET the support implementation creates the list; on plain Java a new
     * SerializableObjectListImpl is sized by initialCapacity.
     */
    public static ObjectList newSerializableObjectList(final int initialCapacity) {
        ObjectList result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().createObjectList(initialCapacity);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = new SerializableObjectListImpl(initialCapacity);
        }

        return result;
    }


    /**
     * Returns null on plain Java, so callers must accept a null helper there.
     */
    public static Object newCustomJavaSerializationHelper(final NdCustomJavaSerializable forObject) {
        Object result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().serializeCustom(forObject);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = null;
        }
        return result;
    }


    private static final int defaultIndex = 1;


    /**
     * Plain Java calls defaultWriteObject, which works only while the stream is running the
     * writeObject method of the object being serialized and throws NotActiveException otherwise;
     * the .NET path hands forProxy to the support implementation instead.
     */
    public static void defaultWriteObjectHelper(final ObjectOutputStream toWrite, final Object forProxy) throws IOException {
        if (!dotNETEnabled) {
            toWrite.defaultWriteObject();
        } else {
            writeDefaultObjectViaSupport(toWrite, forProxy, defaultIndex);
        }
    }


    private static void writeDefaultObjectViaSupport(final ObjectOutputStream toWrite, final Object forProxy, final int because) throws IOException {
        try {
            // Failure of the support lookup surfaces as NdWrappedIOException, matching the
            // IOException the Java path can throw.
            getDotNETSupportImpl().writeValue(toWrite, forProxy);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedIOException(nex);
        }
    }


    /**
     * Same shape as defaultWriteObjectHelper, but the .NET path goes through the support
     * implementation's writeCustomValue.
     */
    public static void defaultWriteObjectHelperIndirect(final ObjectOutputStream toWrite, final Object forProxy) throws IOException {
        if (!dotNETEnabled) {
            toWrite.defaultWriteObject();
        } else {
            writeDefaultObjectIndirectViaSupport(toWrite, forProxy, defaultIndex);
        }
    }


    private static void writeDefaultObjectIndirectViaSupport(final ObjectOutputStream toWrite, final Object forProxy, final int because) throws IOException {
        try {
            getDotNETSupportImpl().writeCustomValue(toWrite, forProxy);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedIOException(nex);
        }
    }


    /**
     * Plain Java uses defaultReadObject, valid only inside the readObject method of the object
     * being read; the .NET path fills forProxy through the support implementation.
     */
    public static void defaultReadObjectHelper(final ObjectInputStream toRead, final Object forProxy) throws IOException, ClassNotFoundException, NotActiveException {
        if (!dotNETEnabled) {
            toRead.defaultReadObject();
        } else {
            readDefaultObjectViaSupport(toRead, forProxy, defaultIndex);
        }
    }


    private static void readDefaultObjectViaSupport(final ObjectInputStream toRead, final Object forProxy, final int fromIndex) throws IOException, ClassNotFoundException, NotActiveException {
        try {
            // A ClassNotFoundException from the support implementation is rethrown as
            // NdWrappedIOException, so on this path callers see an IOException even though the
            // signature lists ClassNotFoundException.
            getDotNETSupportImpl().readValue(toRead, forProxy);

        } catch (final ClassNotFoundException cnfe) {
            throw new NdWrappedIOException(cnfe);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedIOException(nex);
        }
    }


    /**
     * Same as defaultReadObjectHelper, but the .NET path uses readCustomValue.
     */
    public static void defaultReadObjectHelperIndirect(final ObjectInputStream toRead, final Object forProxy) throws IOException, ClassNotFoundException, NotActiveException {
        if (!dotNETEnabled) {
            toRead.defaultReadObject();
        } else {
            readDefaultObjectIndirectViaSupport(toRead, forProxy, defaultIndex);
        }
    }


    private static void readDefaultObjectIndirectViaSupport(final ObjectInputStream toRead, final Object forProxy, final int fromIndex) throws IOException, ClassNotFoundException, NotActiveException {
        try {
            // As in the direct read, a ClassNotFoundException is turned into NdWrappedIOException
            // here.
            getDotNETSupportImpl().readCustomValue(toRead, forProxy);
        } catch (final ClassNotFoundException cnfe) {
            throw new NdWrappedIOException(cnfe);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedIOException(nex);
        }
    }


    /**
     * Overloads are chosen by the argument's static type at compile time: an ObjectOutputStream
     * reference comes here, while a reference typed only as ObjectOutput goes to the overload
     * below.
     */
    public static void writeObjectHelper(final ObjectOutputStream toWrite, final Object data) throws IOException {
        if (!dotNETEnabled) {
            toWrite.writeObject(data);
        } else {
            try {
                getDotNETSupportImpl().writeObjectData(toWrite, data);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedIOException(nex);
            }
        }
    }


    /**
     * The .NET path uses writeExternalData rather than writeObjectData, so which support call runs
     * depends on the declared type of toWrite.
     */
    public static void writeObjectHelper(final ObjectOutput toWrite, final Object data) throws IOException {
        if (!dotNETEnabled) {
            toWrite.writeObject(data);
        } else {
            try {
                getDotNETSupportImpl().writeExternalData(toWrite, data);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedIOException(nex);
            }
        }
    }


    /**
     * On plain Java ClassNotFoundException propagates as it is; on .NET it becomes
     * NdWrappedIOException.
     */
    public static Object readObjectHelper(final ObjectInputStream toRead) throws IOException, ClassNotFoundException, OptionalDataException {
        Object result;

        if (!dotNETEnabled) {
            result = toRead.readObject();
        } else {
            try {
                result = getDotNETSupportImpl().readObjectData(toRead);
            } catch (final ClassNotFoundException cnfe) {
                throw new NdWrappedIOException(cnfe);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedIOException(nex);
            }
        }

        return result;
    }


    /**
     * Only NdDotNETSupportException is caught and wrapped here; any other exception from
     * readExternalData passes through unchanged.
     */
    public static Object readObjectHelper(final ObjectInput toRead) throws IOException, ClassNotFoundException {
        Object result;

        if (!dotNETEnabled) {
            result = toRead.readObject();
        } else {
            try {
                result = getDotNETSupportImpl().readExternalData(toRead);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedIOException(nex);
            }
        }

        return result;
    }


    /**
     * Returns null on plain Java, so a null result means no assembly information is available.
     */
    public static String getAssemblyName(final Class testClass) {
        String result;

        if (!dotNETEnabled) {
            result = null;
        } else {
            try {
                result = getDotNETSupportImpl().getClassName(testClass);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        }

        return result;
    }


    /**
     * On plain Java this is just Class.getName, for example "java.util.Vector" for Vector.class,
     * with nested classes written using a dollar sign.
     */
    public static String getAssemblyQualifiedName(final Class testClass) {
        String result;

        if (!dotNETEnabled) {
            result = testClass.getName();
        } else {
            try {
                result = getDotNETSupportImpl().getClassDisplayName(testClass);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        }

        return result;
    }


    /**
     * Unlike the Class overload there is no Java branch, so on plain Java this throws
     * NdWrappedRuntimeException.
     */
    public static String getAssemblyQualifiedName(final Object testObject) {
        try {
            return getDotNETSupportImpl().getTypeName(testObject);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedRuntimeException(nex);
        }
    }


    /**
     * No Java branch; the checked exception reaches the caller when .NET is disabled.
     */
    public static AssemblyNameProvider getDotNETProductInfo() throws NdDotNETSupportException {
        return getDotNETSupportImpl().getAssemblyNames();
    }


    /**
     * On plain Java value must be non-null because its class is read; the .NET path returns the
     * support implementation's isValueType answer instead.
     */
    public static boolean isObjectAnArray(final Object value) {
        boolean isArray;

        if (!dotNETEnabled) {
            isArray = value.getClass().isArray();
        } else {
            try {
                isArray = getDotNETSupportImpl().isValueType(value);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        }

        return isArray;
    }


    /**
     * On plain Java this follows Class.isAssignableFrom: isClassAssignableFrom(Object.class,
     * String.class) is true, the reverse is false, and a primitive class is assignable only from
     * itself.
     */
    public static boolean isClassAssignableFrom(final Class target, final Class source) {
        boolean result;

        if (!dotNETEnabled) {
            result = target.isAssignableFrom(source);
        } else {
            try {
                result = getDotNETSupportImpl().isAssignable(target, source);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        }

        return result;
    }


    /**
     * Compares values with equals after reference and null checks, so two separately built String
     * objects holding "ab" count as identical.
     */
    private static final class IdentityComparatorImpl implements NdIdentityComparator {
        public IdentityComparatorImpl() {
            super();
        }


        public boolean areIdentical(final Object value1, final Object value2) {
            boolean result;

            // The reference test also makes two nulls identical, while a single null never matches
            // a non-null value.
            if (value1 == value2) {
                result = true;
            } else if (value1 == null) {
                result = false;
            } else if (value2 == null) {
                result = false;
            } else {
                result = value1.equals(value2);
            }
            return result;
        }

        /**
         * Uses hashCode so the hash agrees with the equals test above; value must be non-null.
         */
        public int identityHashCode(final Object value) {
            return value.hashCode();
        }
    }


    private static NdIdentityComparator identityComparator;


    /**
     * Cached after the first call; the .NET path loads a named comparator class instead of asking
     * RuntimeSupport.
     */
    public static NdIdentityComparator getIdentityComparator() {
        NdIdentityComparator result = identityComparator;

        if (result == null) {
            if (!dotNETEnabled) {
                result = new IdentityComparatorImpl();
            } else {
                try {
                    result = (NdIdentityComparator) instantiateSupportClass("com.quarilix.objects.dotnet.netonly.NdDotNETIdentityComparator");
                } catch (final NdDotNETSupportException nex) {
                    throw new NdWrappedRuntimeException(nex);
                }
            }
            identityComparator = result;
        }
        return result;
    }


    /**
     * No Java branch; on plain Java the failed support lookup becomes NdWrappedRuntimeException.
     */
    public static Object getDotNETType(final Object defuedValue) {
        try {
            return getDotNETSupportImpl().toNative(defuedValue);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedRuntimeException(nex);
        }
    }


    /**
     * Delegates to the support implementation's toTypeObject and fails the same way on plain Java.
     */
    public static Object getDotNETType(final Class valueClass) {
        try {
            return getDotNETSupportImpl().toTypeObject(valueClass);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedRuntimeException(nex);
        }
    }


    /**
     * Delegates to toClassObject; there is no plain Java answer.
     */
    public static Object getDotNETType(final NdExternalJavaClass javaClass) {
        try {
            return getDotNETSupportImpl().toClassObject(javaClass);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedRuntimeException(nex);
        }
    }


    /**
     * The result comes from the support implementation's toExternal for typedArray; there is no
     * plain Java branch.
     */
    public static Object getDotNETElementType(final Object typedArray) {
        try {
            return getDotNETSupportImpl().toExternal(typedArray);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedRuntimeException(nex);
        }
    }


    /**
     * Answered by the support implementation's isEqual on the two arguments; plain Java gets
     * NdWrappedRuntimeException.
     */
    public static boolean isAssignableFrom(final Object testValue, final Object assignableType) {
        try {
            return getDotNETSupportImpl().isEqual(testValue, assignableType);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedRuntimeException(nex);
        }
    }


    /**
     * Answered by the support implementation's isNull for testType; there is no plain Java branch.
     */
    public static boolean isArrayType(final Object testType) {
        try {
            return getDotNETSupportImpl().isNull(testType);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedRuntimeException(nex);
        }
    }


    /**
     * Answered by the support implementation's isUndefined for testValue; plain Java gets
     * NdWrappedRuntimeException.
     */
    public static boolean isRectangularArrayType(final Object testValue) {
        try {
            return getDotNETSupportImpl().isUndefined(testValue);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedRuntimeException(nex);
        }
    }


    /**
     * Passes for int[].class and throws IllegalArgumentException with a formatted message for
     * String.class.
     */
    private static void checkArrayType(final Class arrayType) {
        if (!arrayType.isArray()) {
            throw new IllegalArgumentException(NdStrings.getFormattedString("TypeIsNotArrayType", arrayType.getName()));
        }
    }


    private static ArrayOperations arrayReflector;


    /**
     * Lazy and unsynchronized; one NdJavaArrayReflector is shared by every plain Java caller.
     */
    private static ArrayOperations getDefaultArrayReflector() {
        if (arrayReflector == null) {
            arrayReflector = new NdJavaArrayReflector();
        }
        return arrayReflector;
    }


    /**
     * Plain Java checks that arrayClass is an array type before handing out the shared reflector;
     * the .NET support applies its own rules.
     */
    public static ArrayOperations getArrayReflectorForType(final Class arrayClass) {
        ArrayOperations reflector;

        if (dotNETEnabled) {
            try {
                reflector = getDotNETSupportImpl().getArrayOperationsForArrayType(arrayClass);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            checkArrayType(arrayClass);
            reflector = getDefaultArrayReflector();
        }
        return reflector;
    }


    /**
     * No array check here, because an element type may be any class.
     */
    public static ArrayOperations getArrayReflectorForElementType(final Class elementType) {
        ArrayOperations reflector;

        if (dotNETEnabled) {
            try {
                reflector = getDotNETSupportImpl().getArrayOperationsForType(elementType);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            reflector = getDefaultArrayReflector();
        }
        return reflector;
    }


    /**
     * On plain Java typedArray must be a non-null array, since its runtime class is what gets
     * checked.
     */
    public static ArrayOperations getArrayReflectorForArray(final Object typedArray) {
        ArrayOperations reflector;

        if (dotNETEnabled) {
            try {
                reflector = getDotNETSupportImpl().getArrayOperationsForValue(typedArray);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            checkArrayType(typedArray.getClass());
            reflector = getDefaultArrayReflector();
        }
        return reflector;
    }


    /**
     * Returns null on plain Java, where there is no .NET array reflector.
     */
    public static ArrayOperations getDotNETArrayReflector() {
        ArrayOperations reflector;

        if (dotNETEnabled) {
            try {
                reflector = getDotNETSupportImpl().getDotNETArrayOperations();
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            reflector = null;
        }
        return reflector;
    }


    /**
     * On plain Java elementClass must be a Class, or the cast throws ClassCastException before any
     * array is built.
     */
    public static Object newArray(final Object elementClass, final int size) throws NegativeArraySizeException {
        Object result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().newArray(elementClass, size);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = getDefaultArrayReflector().newInstance((Class) elementClass, size);
        }
        return result;
    }


    /**
     * The minimum and maximum length arrays go unchanged to the support implementation or to the
     * Java reflector.
     */
    public static Object newJaggedArray(final Object elementClass, final int[] expectedMinimumSubArrayLengths, final int[] expectedMaximumSubArrayLengths) throws IllegalArgumentException, NegativeArraySizeException {
        Object result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().newJaggedArray(elementClass, expectedMinimumSubArrayLengths, expectedMaximumSubArrayLengths);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = getDefaultArrayReflector().newJaggedInstance((Class) elementClass, expectedMinimumSubArrayLengths, expectedMaximumSubArrayLengths);
        }
        return result;
    }


    /**
     * No Java branch; on plain Java this throws NdWrappedRuntimeException.
     */
    public static Object getJaggedArrayDotNETType(final String namespace, final String assemblyName, final int reverseSequence, final int[] maximumSubArrayLengths) throws IllegalArgumentException, NegativeArraySizeException {
        try {
            return getDotNETSupportImpl().newArrayOfType(namespace, assemblyName, reverseSequence, maximumSubArrayLengths);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedRuntimeException(nex);
        }
    }


    /**
     * Checked delegation; fails with NdDotNETSupportException when .NET is disabled.
     */
    public static ClassResolver newNativeClassLoadingContext(final NdClassLoadingContext javaContext) throws NdDotNETSupportException {
        return getDotNETSupportImpl().getClassLoaderSupport(javaContext);
    }


    /**
     * Checked delegation that combines the assembly loader with the Java context inside the
     * support implementation.
     */
    public static AssemblyLoadingContext newDotNETExtensibleClassLoadingContext(final AssemblyLoadContext assemblyLoader, final NdClassLoadingContext javaContext) throws NdDotNETSupportException {
        return getDotNETSupportImpl().createAssemblyLoadingContext(assemblyLoader, javaContext);
    }


    /**
     * On plain Java the argument must be an array instance, which is wrapped directly in
     * NdNativeIndexedCollectionBase; ruleLoadingContext is used only on the .NET path.
     */
    public static NdNativeIndexedCollection newNativeIndexedCollectionForArray(final NdClassLoadingContext ruleLoadingContext, final Object dotNETArrayType) {
        NdNativeIndexedCollection result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().createIndexedCollection(ruleLoadingContext, dotNETArrayType);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            checkArrayType(dotNETArrayType.getClass());
            result = new NdNativeIndexedCollectionBase(dotNETArrayType);
        }

        return result;
    }


    /**
     * Cache for the plain Java factory only.
     */
    private static CollectionFactory collectionSupport;


    /**
     * While .NET is enabled the factory is fetched from the support implementation on every call
     * instead of being cached here.
     */
    public static CollectionFactory getCollectionSupport() {
        CollectionFactory result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().getCollectionFactory();
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = collectionSupport;
            if (result == null) {
                result = new NdJavaCollectionSupport();
                collectionSupport = result;
            }
        }

        return result;
    }


    /**
     * Checked delegation with no plain Java answer.
     */
    public static ObjectSerializer getDotNETSerializationSupport() throws NdDotNETSupportException {
        return getDotNETSupportImpl().getObjectSerializer();
    }


    private static ObjectSerializationSupport javaSerializationSupport;


    /**
     * On plain Java a single JavaSerializer is created lazily and reused.
     */
    public static ObjectSerializationSupport getJavaSerializationSupport() {
        ObjectSerializationSupport result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().getSerializationSupport();
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            if (javaSerializationSupport == null) {
                javaSerializationSupport = new JavaSerializer();
            }
            result = javaSerializationSupport;
        }

        return result;
    }


    /**
     * Binds one Method and calls it reflectively; plain Java callers get it through
     * JavaReflectionSupportImpl.
     */
    private static final class JavaMethodReflectorImpl implements NdJavaMethodReflector {

        JavaMethodReflectorImpl(final Method usingMethod) {
            super();
            this.method = usingMethod;
        }


        /**
         * getMethod finds public methods only, inherited ones included; NoSuchMethodException
         * becomes IllegalArgumentException carrying only its message.
         */
        JavaMethodReflectorImpl(final Class instanceType, final String methodName, final Class[] parameterTypes) {
            super();
            try {
                this.method = instanceType.getMethod(methodName, parameterTypes);
            } catch (final NoSuchMethodException nex) {
                throw new IllegalArgumentException(nex.getMessage());
            }
        }


        private final Method method;


        /**
         * For a static method onObject may be null; an exception thrown by the target arrives
         * wrapped in InvocationTargetException.
         */
        public Object invoke(final Object onObject, final Object[] parameters) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            return method.invoke(onObject, parameters);
        }
    }


    /**
     * Binds one public Constructor and calls it reflectively.
     */
    private static final class JavaConstructorReflectorImpl implements NdJavaConstructorReflector {

        JavaConstructorReflectorImpl(final Constructor usingMethod) {
            super();
            this.constructor = usingMethod;
        }


        /**
         * getConstructor finds public constructors only; a missing one becomes
         * IllegalArgumentException with the original message.
         */
        JavaConstructorReflectorImpl(final Class instanceType, final Class[] parameterTypes) {
            super();
            try {
                this.constructor = instanceType.getConstructor(parameterTypes);
            } catch (final NoSuchMethodException nex) {
                throw new IllegalArgumentException(nex.getMessage());
            }
        }


        private final Constructor constructor;


        /**
         * Exceptions thrown by the constructor body arrive wrapped in InvocationTargetException.
         */
        public Object newInstance(final Object[] parameters) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            return constructor.newInstance(parameters);
        }
    }


    /**
     * Reflection factory used on plain Java; the create methods map a null Method or Constructor
     * to a null reflector, while the find methods throw IllegalArgumentException when nothing
     * matches.
     */
    private static final class JavaReflectionSupportImpl implements ReflectorFactory {

        public NdJavaMethodReflector createMethodReflector(final Method method) {
            return (method == null ? null : new JavaMethodReflectorImpl(method));
        }


        public NdJavaMethodReflector findStaticMethodReflector(final Class declaringClass, final String name, final Class[] parameterTypes) {
            // Uses getMethod, which also finds instance methods, so nothing checks that the method
            // found is static.
            return new JavaMethodReflectorImpl(declaringClass, name, parameterTypes);
        }


        public NdJavaMethodReflector createInstanceMethodReflector(final Object instance, final String name, final Class[] parameterTypes) {
            // Looks the method up on the runtime class of instance, so public methods declared
            // only by a subclass are found; instance must be non-null.
            return findStaticMethodReflector(instance.getClass(), name, parameterTypes);
        }


        public NdJavaConstructorReflector createConstructorReflector(final Constructor constructor) {
            return (constructor == null ? null : new JavaConstructorReflectorImpl(constructor));
        }


        public NdJavaConstructorReflector findConstructorReflector(final Class declaringClass, final Class[] parameterTypes) {
            return new JavaConstructorReflectorImpl(declaringClass, parameterTypes);
        }
    }


    private static ReflectorFactory javaReflectionSupport;


    /**
     * On plain Java a single JavaReflectionSupportImpl is created lazily and reused.
     */
    public static ReflectorFactory getJavaReflectionSupport() {
        ReflectorFactory result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().getReflectorFactory();
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            if (javaReflectionSupport == null) {
                javaReflectionSupport = new JavaReflectionSupportImpl();
            }
            result = javaReflectionSupport;
        }

        return result;
    }


    private static NdCalendar.NdNativeDateTimeSupport nativeDateTimeSupport;


    /**
     * Cached after the first call; with .NET disabled the checked exception reaches the caller and
     * nothing is cached.
     */
    public static NdCalendar.NdNativeDateTimeSupport getDotNETNativeDateTimeSupport() throws NdDotNETSupportException {
        NdCalendar.NdNativeDateTimeSupport result = nativeDateTimeSupport;

        if (result == null) {
            result = getDotNETSupportImpl().getDateTimeSupport();
            nativeDateTimeSupport = result;
        }

        return result;
    }


    /**
     * The only delegating method that falls back instead of failing: if the support lookup fails
     * on .NET, MessageFormat still formats the text. For example, "{0} of {1}" with {"3","5"}
     * gives "3 of 5", and a doubled single quote prints one quote.
     */
    public static String formatWithJavaMessageFormat(final String pattern, final String[] arguments) {
        String result;
        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().formatMessage(pattern, arguments);
            } catch (final NdDotNETSupportException nex) {
                result = MessageFormat.format(pattern, arguments);
            }
        } else {
            result = MessageFormat.format(pattern, arguments);
        }
        return result;
    }


    /**
     * Returns null on plain Java, so callers must supply their own caption there.
     */
    public static String getLocaleCaption(final Locale toDisplay) {
        if (dotNETEnabled) {
            try {
                return getDotNETSupportImpl().getLocaleName(toDisplay);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            return null;
        }
    }


    /**
     * Class.getResourceAsStream resolves a relative name against the class's package and a name
     * starting with "/" from the root; the system variant uses the system class loader. Both
     * return null when nothing is found.
     */
    private static final class ResourceManagerImpl implements NdResourceManager {
        public InputStream getResourceAsStream(final Class resourceAccessType, final String name) {
            return resourceAccessType.getResourceAsStream(name);
        }


        public InputStream getSystemResourceAsStream(final String name) {
            return ClassLoader.getSystemResourceAsStream(name);
        }
    }


    private static NdResourceManager resourceManager;


    /**
     * Cached after the first call; the .NET path loads a named resource manager class.
     */
    public static NdResourceManager getResourceManager() {
        NdResourceManager result = resourceManager;

        if (result == null) {
            if (dotNETEnabled) {
                try {
                    result = (NdResourceManager) instantiateSupportClass("com.quarilix.objects.dotnet.netonly.NdDotNETResourceManager");
                } catch (final NdDotNETSupportException nex) {
                    throw new NdWrappedRuntimeException(nex);
                }
            } else {
                result = new ResourceManagerImpl();
            }
            resourceManager = result;
        }

        return result;
    }


    /**
     * Created eagerly and shared; handed out only while .NET is disabled.
     */
    private static final IntrospectionSupport introspectorSupport = new DefaultIntrospectionSupport();


    /**
     * Always false on plain Java; otherwise the support implementation decides.
     */
    public static boolean isExternalDotNETType(final NdExternalJavaType javaType) {
        boolean result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().isJavaTypeSupported(javaType);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = false;
        }

        return result;
    }


    /**
     * Always false on plain Java; on .NET the support implementation's isMemberVisible answers.
     */
    public static boolean isExternalDotNETMember(final NdExternalMember javaMember) {
        boolean result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().isMemberVisible(javaMember);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = false;
        }

        return result;
    }


    /**
     * Always false on plain Java; on .NET the answer comes from isClassVisible.
     */
    public static boolean isExternalDotNETClass(final NdExternalClass javaClass) {
        boolean result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().isClassVisible(javaClass);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = false;
        }

        return result;
    }


    /**
     * No Java branch; plain Java gets NdWrappedRuntimeException.
     */
    public static String getOPSJTypeName(final NdExternalClass javaType) {
        try {
            return getDotNETSupportImpl().getClassAlias(javaType);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedRuntimeException(nex);
        }
    }


    /**
     * Delegates to invokeJavaMethod on the support implementation; there is no plain Java answer.
     */
    public static Object getDotNETImplementationReturnType(final NdExternalJavaMethod javaMethod) {
        try {
            return getDotNETSupportImpl().invokeJavaMethod(javaMethod);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedRuntimeException(nex);
        }
    }


    /**
     * Delegates to getMethodParameters; fails unchecked on plain Java.
     */
    public static Object[] getDotNETImplementationParameterTypes(final NdExternalJavaMethod javaMethod) {
        try {
            return getDotNETSupportImpl().getMethodParameters(javaMethod);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedRuntimeException(nex);
        }
    }


    /**
     * Delegates to getPropertyValue; fails unchecked on plain Java.
     */
    public static Object getDotNETImplementationPropertyType(final NdExternalJavaProperty javaProperty) {
        try {
            return getDotNETSupportImpl().getPropertyValue(javaProperty);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedRuntimeException(nex);
        }
    }


    /**
     * Delegates to getIndexedPropertyValues; fails unchecked on plain Java.
     */
    public static Object[] getDotNETImplementationIndexTypes(final NdExternalJavaIndexedProperty javaProperty) {
        try {
            return getDotNETSupportImpl().getIndexedPropertyValues(javaProperty);
        } catch (final NdDotNETSupportException nex) {
            throw new NdWrappedRuntimeException(nex);
        }
    }


    /**
     * Overload chosen at compile time: a Class-typed argument comes here and any other static type
     * goes to the Object overload below. Always false on plain Java.
     */
    public static boolean isNonJavaValueType(final Class testType) {
        boolean result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().isJavaClassSupported(testType);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = false;
        }

        return result;
    }


    /**
     * On .NET the support implementation's isNonJavaValue answers; plain Java returns false.
     */
    public static boolean isNonJavaValueType(final Object maybeNonJavaValueType) {
        boolean result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().isNonJavaValue(maybeNonJavaValueType);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = false;
        }

        return result;
    }


    /**
     * On .NET the support implementation's isIndexed answers. On plain Java a GenericType is
     * reduced to its raw class, and any other argument must be a Class or the cast throws; the
     * result then comes from Java5Support.isGenericClass.
     */
    public static boolean isEnum(final Object testType) {
        boolean result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().isIndexed(testType);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = Java5Support.isGenericClass(testType instanceof GenericType ? ((GenericType) testType).getRawClass() : (Class) testType);
        }

        return result;
    }


    /**
     * The shared introspectorSupport serves plain Java, so no object is created per call.
     */
    public static IntrospectionSupport getIntrospectorSupport() {
        IntrospectionSupport result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().getIntrospectionSupport();
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = introspectorSupport;
        }

        return result;
    }


    /**
     * Not cached here; plain Java defers to Java2Lib.
     */
    public static NdComparableSupport getComparableSupport() {
        NdComparableSupport result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().getComparableSupport();
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = Java2Lib.getComparableSupport();
        }

        return result;
    }


    /**
     * Always false on plain Java; otherwise the support implementation's isComparable answers.
     */
    public static boolean isIComparableType(final Object testType) {
        boolean result;

        if (dotNETEnabled) {
            try {
                result = getDotNETSupportImpl().isComparable(testType);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            result = false;
        }

        return result;
    }


    /**
     * On plain Java the argument must already be a Throwable, or the cast throws
     * ClassCastException; on .NET the support implementation converts it.
     */
    public static Throwable makeJavaThrowable(final Object exception) {
        if (dotNETEnabled) {
            try {
                return getDotNETSupportImpl().toThrowable(exception);
            } catch (final NdDotNETSupportException nex) {
                throw new NdWrappedRuntimeException(nex);
            }
        } else {
            return (Throwable) exception;
        }
    }
}
