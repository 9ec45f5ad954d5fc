/*
 * Gives optional access to CORBA by resolving org.omg.CORBA.Object and ORB members through
 * reflection on first use and exposing them as static helpers. enableCorba and
 * isCorbaSupportEnabled trigger the one-time initCorba, whose result is kept in the shared flags
 * initAttempted and corbaEnabled. The other helpers read the Method fields that run filled in. The
 * reflective calls here go through invokeMethod, which turns any failure into NdCORBAException
 * with a prepared message. It also loads and caches an Any type converter by name once CORBA
 * support is confirmed.
 */
package com.quarilix.objects.corba;

import com.quarilix.objects.base.NdSupportLibraries;
import com.quarilix.objects.base.NdTypeConverter;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

public class NdCORBALib {
    private static Class corbaObjectClass;
    private static Method orbInitMethod;
    private static Method orbInitWithPropertiesMethod;
    private static Method objectToStringMethod;
    private static Method isEquivalentMethod;
    private static Method isAMethod;
    private static Method releaseMethod;
    /**
     * initCorba sets this on each path it handles, so later calls skip the reflective lookup.
     */
    private static boolean initAttempted = false;
    /**
     * True only when every class and method lookup in initCorba succeeded.
     */
    private static boolean corbaEnabled = false;
    /**
     * Becomes true the first time an ORB init call returns a non-null ORB, and is never reset.
     */
    private static boolean orbInitialized = false;
    private static Class anyTypeConverterClass = null;
    private static NdTypeConverter anyTypeConverter = null;
    private static final String anyTypeConverterClassName = "com.quarilix.engines.rules.corba.NdAnyTypeConverter";
    private static final String identityCheckError = NdStrings.lookup("ErrorCheckingIdentityBetweenTwo");
    private static final String identityHashError = NdStrings.lookup("ErrorComputingIdentityHashCodeOfCORBAObject");
    private static final String orbInitError = NdStrings.lookup("ErrorInitializingCORBAORB");
    private static final String releaseError = NdStrings.lookup("ErrorReleasingCORBAObject");
    static Class propertiesClass;
    static Class stringClass;

    // Resolves the CORBA classes and methods reflectively, so CORBA support is optional at runtime
    private static synchronized void initCorba(boolean checkForCorba) throws NdCORBAException {
        if (!initAttempted) {
            try {
                corbaObjectClass = Class.forName("org.omg.CORBA.Object");
                Class orbClass = Class.forName("org.omg.CORBA.ORB");
                orbInitMethod = orbClass.getMethod("init", new Class[0]);
                Class[] orbclasses = {new String[0].getClass(), propertiesClass == null ? (propertiesClass = loadClass("java.util.Properties")) : propertiesClass};
                orbInitWithPropertiesMethod = orbClass.getMethod("init", orbclasses);
                objectToStringMethod = orbClass.getMethod("object_to_string", corbaObjectClass);
                isEquivalentMethod = corbaObjectClass.getMethod("_is_equivalent", corbaObjectClass);
                isAMethod = corbaObjectClass.getMethod("_is_a", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                releaseMethod = corbaObjectClass.getMethod("_release", new Class[0]);
                // Reached only if every lookup above succeeded; any caught failure skips this line
                // and leaves CORBA disabled.
                corbaEnabled = true;
            } catch (ClassNotFoundException e) {
                // CORBA not available; corbaEnabled stays false
            } catch (ExceptionInInitializerError eie) {
                // For vendor types other than JAVA_VENDOR_OTHER the initializer error is rethrown
                // after the attempt is marked. For JAVA_VENDOR_OTHER it is swallowed and CORBA
                // stays disabled.
                if (NdSystemProperties.getJavaVendorType() != NdSystemProperties.JAVA_VENDOR_OTHER) {
                    initAttempted = true;
                    throw eie;
                }
            } catch (NoSuchMethodException e2) {
            } catch (SecurityException e3) {
            }
            // When the caller requires CORBA, the failure becomes a checked exception. The attempt
            // is marked first, so later callers get the stored result instead of a second lookup.
            if (checkForCorba && !corbaEnabled) {
                initAttempted = true;
                throw new NdCORBAException(NdStrings.lookup("CouldNotEnableCORBA"));
            }
            initAttempted = true;
            if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
                System.out.println(new StringBuffer().append("SupportLibs: NdCORBALib.load - CORBA = ").append(corbaEnabled).toString());
            }
        }
    }

    static Method getIsAMethod() {
        return isAMethod;
    }

    /**
     * obj is null for static methods, and args may be null for methods without parameters. The
     * NullPointerException catch also covers a null method, so a call made before a successful
     * initCorba reports the given error. Exceptions thrown by the target method arrive wrapped in
     * InvocationTargetException.
     */
    static Object invokeMethod(Method method, Object obj, Object[] args, String error) throws NdCORBAException {
        try {
            return method.invoke(obj, args);
        } catch (NullPointerException e) {
            throw new NdCORBAException(error, e);
        } catch (SecurityException e2) {
            throw new NdCORBAException(error, e2);
        } catch (IllegalAccessException e3) {
            throw new NdCORBAException(error, e3);
        } catch (IllegalArgumentException e4) {
            throw new NdCORBAException(error, e4);
        } catch (InvocationTargetException e5) {
            throw new NdCORBAException(error, e5);
        }
    }

    static Class getCorbaObjectClass() {
        return corbaObjectClass;
    }

    public static boolean isCorbaEnabled() {
        return enableCorba(false);
    }

    /**
     * Returns false at once while .NET support is enabled. The first call runs initCorba with
     * enable as the requirement flag and wraps its checked failure in NdWrappedRuntimeException.
     * Example: a probe with false on a JVM without org.omg.CORBA returns false, and a later call
     * with true throws.
     */
    public static boolean enableCorba(boolean enable) {
        boolean enabled;
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            return false;
        }
        if (!initAttempted) {
            try {
                initCorba(enable);
            } catch (NdCORBAException e) {
                throw new NdWrappedRuntimeException(e);
            }
        } else if (enable && !corbaEnabled) {
            throw new NdWrappedRuntimeException(new NdCORBAException(NdStrings.lookup("CouldNotEnableCORBA")));
        }
        enabled = corbaEnabled;
        return enabled;
    }

    /**
     * Reads the request in slot 1. A value of 2 returns false without initializing CORBA, 1
     * requires CORBA and throws if it is unavailable, and any other value only probes.
     */
    public static boolean isCorbaSupportEnabled(NdSupportLibraries supportLibraryRequests) {
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            return false;
        }
        int request = supportLibraryRequests.getSupportLibraryRequest(1);
        if (request == 2) {
            return false;
        }
        return enableCorba(request == 1);
    }

    public static boolean isOrbInitialized() {
        return orbInitialized;
    }

    /**
     * obj must be non-null because its runtime class is tested.
     */
    public static boolean isCorbaObject(Object obj) {
        return isCorbaInterface(obj.getClass());
    }

    /**
     * Accepts clazz when assignability holds in either direction with the CORBA object type,
     * unlike isCorbaInterface, which tests only one direction.
     */
    public static boolean isCorbaClass(Class clazz) {
        return NdBaseObject.isAssignableFrom(corbaObjectClass, clazz) || NdBaseObject.isAssignableFrom(clazz, corbaObjectClass);
    }

    public static boolean isCorbaInterface(Class interfaceClass) {
        boolean isCorba = false;
        if (NdBaseObject.isAssignableFrom(corbaObjectClass, interfaceClass)) {
            isCorba = true;
        }
        return isCorba;
    }

    /**
     * Invokes the static ORB.init that takes no arguments; reflection accepts null args for such a
     * method. A null ORB leaves orbInitialized unchanged.
     */
    public static Object orbInit() throws NdCORBAException {
        Object orb = invokeMethod(orbInitMethod, null, null, orbInitError);
        if (!orbInitialized && orb != null) {
            orbInitialized = true;
        }
        return orb;
    }

    public static Object orbInitWithProperties(String[] arguments, Properties nvpairs) throws NdCORBAException {
        Object orb = invokeMethod(orbInitWithPropertiesMethod, null, new Object[]{arguments, nvpairs}, orbInitError);
        if (!orbInitialized && orb != null) {
            orbInitialized = true;
        }
        return orb;
    }

    /**
     * Objects that are not CORBA objects are rejected before any reflective call, with a message
     * naming their string form and class.
     */
    public static void releaseObject(Object object) throws NdCORBAException {
        if (!isCorbaObject(object)) {
            throw new NdCORBAException(NdStrings.formatWithTwo("ObjectIsNotCORBAObject", object.toString(), object.getClass().getName()));
        }
        invokeMethod(releaseMethod, object, null, releaseError);
    }

    /**
     * result is an out-parameter that needs at least one slot. If either object is not a CORBA
     * object, the method returns false and leaves result[0] unchanged, so callers must check the
     * return value first.
     */
    public static boolean isEquivalent(Object object1, Object object2, boolean[] result) throws NdCORBAException {
        boolean called = false;
        if (isCorbaObject(object1) && isCorbaObject(object2)) {
            called = true;
            Object isEquivalent = invokeMethod(isEquivalentMethod, object1, new Object[]{object2}, identityCheckError);
            result[0] = ((Boolean) isEquivalent).booleanValue();
        }
        return called;
    }

    /**
     * object1 receives ORB.object_to_string, so it must be the ORB; object2 is the reference to
     * turn into a string, and only object2 is type-checked. References with the same string form
     * get equal codes in hashCode[0].
     */
    public static boolean objectHashCode(Object object1, Object object2, int[] hashCode) throws NdCORBAException {
        boolean called = false;
        if (isCorbaObject(object2)) {
            called = true;
            String corbaString = (String) invokeMethod(objectToStringMethod, object1, new Object[]{object2}, identityHashError);
            hashCode[0] = stringHashCode(corbaString);
        }
        return called;
    }

    public static int stringHashCode(String s) {
        return NdBaseObject.stringJava2HashCode(s);
    }

    public static NdTypeConverter getAnyTypeConverter(NdSupportLibraries supportLibraryRequests) {
        boolean corbaSupportEnabled;
        // A caller must pass the support-library requests unless a converter is already cached.
        NdBaseObject.advAssert(anyTypeConverter == null ? supportLibraryRequests != null : true);
        boolean supportEnabled = false;
        if (anyTypeConverter == null) {
            // supportEnabled is computed only while nothing is cached; once a converter exists,
            // creation is skipped and the cached converter is returned.
            supportEnabled = isCorbaSupportEnabled(supportLibraryRequests);
        }
        if (anyTypeConverter == null && NdSystemProperties.isSupportLibDebugModeEnabled()) {
            PrintStream printStream = System.out;
            StringBuffer debugMessage = new StringBuffer().append("SupportLibs: NdCORBALib.getAnyTypeConverter calling isCORBASupportEnabled enabled = ");
            corbaSupportEnabled = supportEnabled;
            printStream.println(debugMessage.append(corbaSupportEnabled).toString());
        }
        // When support is off, no converter exists yet, so the method returns null.
        if (supportEnabled) {
            if (anyTypeConverterClass == null) {
                try {
                    // The class is loaded by name, so it only has to be present once support is
                    // on. A missing class, or one that cannot be instantiated, raises
                    // NdWrappedRuntimeException.
                    anyTypeConverterClass = Class.forName(anyTypeConverterClassName);
                } catch (ClassNotFoundException cnfe) {
                    throw new NdWrappedRuntimeException(NdStrings.formatWithOne("CouldNotLoad", anyTypeConverterClassName), cnfe);
                }
            }
            if (anyTypeConverterClass != null) {
                try {
                    anyTypeConverter = (NdTypeConverter) anyTypeConverterClass.newInstance();
                } catch (InstantiationException ie) {
                    throw new NdWrappedRuntimeException(NdStrings.formatWithOne("CouldNotCreateInstanceOf", anyTypeConverterClassName), ie);
                } catch (IllegalAccessException iae) {
                    throw new NdWrappedRuntimeException(NdStrings.formatWithOne("CouldNotCreateInstanceOf", anyTypeConverterClassName), iae);
                }
            }
        }
        return anyTypeConverter;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so this can
     * be called inside the field and parameter-type expressions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
