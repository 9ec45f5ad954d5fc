/*
 * Reaches a vendor-specific COM and MTS runtime only through reflection; where those runtime
 * classes are absent, the probes leave COM reported as unavailable. loadCom and loadMts each probe
 * once and cache classes, method reflectors and enabled flags in static fields. The public enable
 * and check methods read those flags. Most COM operations go to a ComBridge implementation that is
 * created by class name on first need. Raw pointer and MTS context calls run through
 * invokeReflector, which turns reflection failures into NdCOMSupportException with a preloaded
 * message; loadMts relies on guidClass from loadCom, and isMtsEnabled answers false until COM has
 * been enabled.
 */
package com.quarilix.objects.com;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdSupportLibraries;
import com.quarilix.objects.base.NdTypeConverter;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdJavaMethodReflector;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdValueComparator;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.InvocationTargetException;

public class ClassChecks {

    /**
     * The runtime classes found by loadCom; every one stays null when the vendor check fails or a
     * lookup throws before it is reached.
     */
    private static Class iUnknownClass;
    private static Class cUnknownClass;
    private static Class guidClass;
    private static Class comLibClass;
    private static Class variantClass;
    private static Class comFailExceptionClass;

    /**
     * Reflectors for static runtime methods, so they are invoked with a null target; they are set
     * only by loadCom and used by the pointer and identity-hash methods.
     */
    private static NdJavaMethodReflector unknownToPtrMethod;
    private static NdJavaMethodReflector ptrReleaseMethod;
    private static NdJavaMethodReflector getHResultMethod;

    /**
     * Created lazily by getComSupport and reused for every later delegated call.
     */
    private static ComBridge comSupport;
    /**
     * Set once the probe has run, even when it found nothing, so the class lookups are not
     * repeated.
     */
    private static boolean comLoaded;
    private static boolean mtsLoaded;

    /**
     * comEnabled needs all five COM classes plus getHResult; unknownEnabled additionally needs
     * both ComLib pointer reflectors; mtsEnabled needs the Context class and its three methods.
     */
    private static boolean comEnabled;
    private static boolean mtsEnabled;
    private static boolean unknownEnabled;

    /**
     * The HResult that getObjectContext treats as having no context, returning null instead of
     * throwing.
     */
    private static final int failHResult = 0x80004002;

    /**
     * Set only by loadMts, so isInTransaction, getObjectContext and createMtsObject need
     * isMtsEnabled to have returned true first.
     */
    private static Class mtsContextClass;

    private static NdJavaMethodReflector createObjectMethod;

    private static NdJavaMethodReflector isInTransactionMethod;

    private static NdJavaMethodReflector getObjectContextMethod;

    /**
     * Loaded by name in getComVariantTypeConverter, so the converter class is needed only when COM
     * is enabled and a converter is asked for.
     */
    private static final String variantTypeConverterClassName = "com.quarilix.engines.rules.com.NdCOMVariantTypeConverter";

    private static Class variantTypeConverterClass = null;

    private static NdTypeConverter variantTypeConverter = null;

    private static final String valueComparatorClassName = "com.quarilix.objects.com.ms.NdComVariantValueComparator";

    private static NdValueComparator valueComparator;

    /**
     * These messages are resolved once, when the class initialises, and are passed to
     * invokeReflector as the description of the failing call.
     */
    private static final String errorIdentityHashCode = NdStrings.lookup("ErrorComputingIdentityHashCodeOfCOMObject");

    private static final String errorCreateObject = NdStrings.lookup("ErrorCallingCreateObject");
    private static final String errorIsInTransaction = NdStrings.lookup("ErrorCallingIsInTransaction");
    private static final String errorGetObjectContext = NdStrings.lookup("ErrorCallingGetObjectContext");
    private static final String errorUnknownToPtr = NdStrings.lookup("ErrorCallingComlibUnknownToPtr");
    private static final String errorPtrRelease = NdStrings.lookup("ErrorCallingComlibPtrRelease");
    private static final String errorGetHResult = NdStrings.lookup("ErrorCallingGetHResult");

    /**
     * Synchronized so that concurrent first callers probe only once; the second caller sees
     * comLoaded and returns.
     */
    private static synchronized void loadCom(boolean throwExceptionIfUnavailable) throws NdCOMSupportException {
        if (comLoaded) {
            return;
        }
        // On any other vendor nothing is looked up and every flag stays false.
        if (NdSystemProperties.getJavaVendorType() == NdSystemProperties.JAVA_VENDOR_MS) {
            try {
                iUnknownClass = Class.forName("com.ms.com.IUnknown");
                cUnknownClass = Class.forName("com.ms.com.CUnknown");
                guidClass = Class.forName("com.ms.com._Guid");
                comLibClass = Class.forName("com.ms.com.ComLib");
                variantClass = Class.forName("com.ms.com.Variant");

                comFailExceptionClass = Class.forName("com.ms.com.ComFailException");
                // A missing getHResult leaves comEnabled false even when the COM classes exist,
                // because the flag is set only after this line succeeds.
                getHResultMethod = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(comFailExceptionClass.getMethod("getHResult", new Class[0]));
                comEnabled = true;
            }
            catch (ClassNotFoundException ignored) { }
            catch (NoSuchMethodException ignored) { }
            catch (SecurityException ignored) { }

            if (comEnabled) {
                try {
                    // The reflected signature is unknownToPtr(Object, _Guid); objectClass is
                    // filled through lookupClass on first use and reused afterwards.
                    unknownToPtrMethod = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(comLibClass.getMethod("unknownToPtr", new Class[] {objectClass != null ? objectClass : (objectClass = lookupClass("java.lang.Object")), guidClass}));
                    ptrReleaseMethod = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(comLibClass.getMethod("ptrRelease", new Class[] {Integer.TYPE}));
                } catch (NoSuchMethodException ignored) {
                } catch (SecurityException ignored) {}
                if (unknownToPtrMethod != null && ptrReleaseMethod != null) unknownEnabled = true;
            }
        }
        if (throwExceptionIfUnavailable) {
            if (!comEnabled) {
                // Marked as loaded before throwing so the failed probe is not retried; ensureCom
                // rethrows from the cached flag on later calls.
                comLoaded = true;
                throw new NdCOMSupportException(NdStrings.lookup("CouldNotEnableCOM"));
            }
        }
        comLoaded = true;
        if (NdSystemProperties.isSupportLibDebugModeEnabled())
            System.out.println("SupportLibs: NdComLib.load - " + "COM = " + comEnabled + " Unknown = " + unknownEnabled);
    }

    /**
     * Ends with mtsLoaded true whether or not the lookups worked; createObject is matched on
     * guidClass, so loadCom must have filled that field first.
     */
    private static synchronized void loadMts() {
        if (mtsLoaded)
            return;
        try {
            mtsContextClass = Class.forName("com.ms.mtx.Context");
            createObjectMethod = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(mtsContextClass.getMethod("createObject", new Class[] {guidClass}));
            getObjectContextMethod = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(mtsContextClass.getMethod("getObjectContext", new Class[0]));
            isInTransactionMethod = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(mtsContextClass.getMethod("isInTransaction", new Class[0]));
            mtsEnabled = true;
        }
        catch (ClassNotFoundException ignored) { }
        catch (NoSuchMethodException ignored) { }
        catch (SecurityException ignored) { }
        catch (Error ignored) {
            // An Error during lookup is swallowed in every mode and is only printed when debug
            // mode is on.
            if (NdSystemProperties.isDebugModeEnabled()) {
                mtsLoaded = true;
                ignored.printStackTrace();
            }
        }
        mtsLoaded = true;
        if (NdSystemProperties.isSupportLibDebugModeEnabled())
            System.out.println("SupportLibs: NdComLib.loadMts - " + "MTS = " + mtsEnabled);
    }

    /**
     * args may be null for methods that take no arguments. All three reflection failures become
     * NdCOMSupportException with errDesc as the message and the original exception as the cause,
     * which getObjectContext later unwraps.
     */
    private static Object invokeReflector(NdJavaMethodReflector ref, Object target, Object args[], String errDesc) throws NdCOMSupportException {
        try {
            return ref.invoke(target, args);
        }
        catch (IllegalAccessException e) {
            throw new NdCOMSupportException(errDesc, e);
        }
        catch (IllegalArgumentException e) {
            throw new NdCOMSupportException(errDesc, e);
        }
        catch (InvocationTargetException e) {
            throw new NdCOMSupportException(errDesc, e);
        }
    }

    /**
     * The first call delegates to loadCom; later calls only recheck the cached flag. Example: with
     * throwExceptionIfUnavailable true and COM absent, the first call and every later call throw
     * CouldNotEnableCOM.
     */
    private static boolean ensureCom(boolean throwExceptionIfUnavailable) throws NdCOMSupportException {
        if (!comLoaded) {
            loadCom(throwExceptionIfUnavailable);
        }
        else if (throwExceptionIfUnavailable) {
            if (!comEnabled)
                throw new NdCOMSupportException(NdStrings.lookup("CouldNotEnableCOM"));
        }
        return comEnabled;
    }

    public static boolean isComEnabled() { return enableCom(false); }

    /**
     * The checked exception is rewrapped as NdWrappedRuntimeException, so callers need no throws
     * clause.
     */
    public static boolean enableCom(boolean throwExceptionIfUnavailable) {
        try {
            ensureCom(throwExceptionIfUnavailable);
        }
        catch (NdCOMSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
        return comEnabled;
    }

    /**
     * Reads the first request slot; any value other than 1 or 2 probes quietly and returns the
     * flag, while 2 answers false without loading anything.
     */
    public static boolean isComEnabled(NdSupportLibraries supportLibraryRequest) {
        boolean enabled;
        // request 1 requires COM support, 2 turns it off
        switch (supportLibraryRequest.getSupportLibraryRequest(0)) {
            default:
                enabled = enableCom(false);
                break;
            case 1:
                enabled = enableCom(true);
                break;
            case 2:
                enabled = false;
                break;
        }
        return enabled;
    }

    /**
     * Does not load COM itself: until enableCom or another loader has set comEnabled, this answers
     * false and never probes MTS.
     */
    public static boolean isMtsEnabled() {
        if (!comEnabled) return false;
        if (!mtsLoaded)
            loadMts();
        return mtsEnabled;
    }

    public static boolean isUnknownEnabled() { return enableUnknown(false); }

    /**
     * On the first call the exception is raised only when COM as a whole is missing, so COM
     * without the pointer reflectors just returns false. On later calls, a requested exception is
     * raised whenever unknownEnabled is false.
     */
    public static boolean enableUnknown(boolean throwExceptionIfUnavailable) {
        if (!comLoaded) {
            try {
                loadCom(throwExceptionIfUnavailable);
            }
            catch (NdCOMSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        else {
            if (throwExceptionIfUnavailable) {
                if (!unknownEnabled) {
                    throw new NdWrappedRuntimeException(new NdCOMSupportException(NdStrings.lookup("CouldNotEnableCOM")));
                }
            }
        }
        return unknownEnabled;
    }

    /**
     * Applies the same request handling as isComEnabled(NdSupportLibraries) to the pointer
     * support.
     */
    public static boolean isUnknownEnabled(NdSupportLibraries supportLibraryRequest) {
        boolean enabled;
        // request 1 requires COM support, 2 turns it off
        switch (supportLibraryRequest.getSupportLibraryRequest(0)) {
            default:
                enabled = enableUnknown(false);
                break;
            case 1:
                enabled = enableUnknown(true);
                break;
            case 2:
                enabled = false;
                break;
        }
        return enabled;
    }

    /***
     * Get the object to implement the COM support
     * @exception NdCOMSupportException if COM is unavailable or the implementation class cannot be loaded or instantiated
     */
    private static ComBridge getComSupport() throws NdCOMSupportException {
        // ensureCom(true) runs first, so no implementation is loaded unless COM is enabled; a
        // failure to load or construct the class is reported with its name.
        if (comSupport == null) {
            ensureCom(true);
            String className = "com.quarilix.objects.com.ms.NdComSupportImpl";
            Class cls;
            try {
                cls = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NdCOMSupportException(NdStrings.formatOne("ErrorLoadingComSupportClass", className) ,e);
            }
            try {
                comSupport = (ComBridge) cls.newInstance();
            } catch (InstantiationException e) {
                throw new NdCOMSupportException(NdStrings.formatOne("ErrorInstantiatingComSupportClass", className), e);
            } catch (IllegalAccessException e) {
                throw new NdCOMSupportException(NdStrings.formatOne("ErrorInstantiatingComSupportClass", className), e);
            }
        }
        return comSupport;
    }

    /***
     * Is the object a COM object
     * @param obj the object to check
     * @return true if it is
     */
    public static boolean isComObject(Object obj) {
        try {
            // Throws NdWrappedRuntimeException rather than the checked exception when COM support
            // cannot be obtained.
            return getComSupport().isComObject(obj);
        }
        catch (NdCOMSupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /***
     * Return the COM information for an object instance
     * @param obj the object to obtain information about
     * @return the information provided by the COM support implementation
     */
    public static ComEnumerator getComObjectInfo(Object obj) throws NdCOMSupportException {
        return  getComSupport().getEnumerator(obj);
    }

    /***
     * Is the class a CUnknown or IUnknown
     * @param cls the class to check
     * @return true if it is
     */
    public static boolean isComClass(Class cls) {
        // The class counts if either runtime class is assignable from cls; both are set by
        // loadCom, so the answer depends on COM having been loaded.
        boolean result = false;
        if (NdBaseObject.isAssignableFrom(cUnknownClass, cls))
            result = true;
        else if (NdBaseObject.isAssignableFrom(iUnknownClass, cls))
            result = true;
        return result;
    }

    public static Class getVariantClass() {
        return variantClass;
    }

    public static boolean isVariantClass(Class cls) {
        boolean result = false;
        if (NdBaseObject.isAssignableFrom(variantClass, cls)) {
            result = true;
        }
        return result;
    }

    /***
     * Does the COM support report the object as enumerable
     * @param obj the object to check
     * @return true if it does
     */
    public static boolean isComObjectInstance(Object obj) throws NdCOMSupportException {
        return getComSupport().isEnumerable(obj);
    }

    /***
     * See if a class instance could be a COM class - if COM support is enabled
     * @param ecls the class to check
     * @return true if it could be
     * @throws NdWrappedRuntimeException if an NdCOMSupportException is thrown while initializing COM class support
     */
    public static boolean isComExternalClass(NdExternalClass ecls) {
        boolean result;
        // Consults the implementation only once COM has been enabled; before that every class
        // answers false without triggering a load.
        if (comEnabled) {
            try {
                result = getComSupport().supportsClass(ecls);
            } catch (NdCOMSupportException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        else
            result = false;
        return result;
    }

    /**
     * The answer goes into result[0], while the return value comes straight from the
     * implementation's queryInterface.
     */
    public static boolean isComInstanceOf(Class clazz, Object obj, boolean[] result) throws NdCOMSupportException {
        return getComSupport().queryInterface(clazz, obj, result);
    }

    public static boolean isComEqual(Object obj1, Object obj2, boolean result[]) throws NdCOMSupportException {
        return getComSupport().checkIdentity(obj1, obj2, result);
    }

    /**
     * Returns whether obj is a COM object and, if it is, writes the hash into hash[0]; for a
     * non-COM object, hash[0] is left untouched.
     */
    public static boolean getComIdentityHash(Object obj, int hash[]) throws NdCOMSupportException {
        boolean result;
        if (isComObject(obj)) {
            result = true;
            if (unknownEnabled) {
                // The pointer from unknownToPtr becomes the hash, and the reference that call
                // obtained is released at once, so no COM reference is kept.
                int pointer = ((Integer) invokeReflector(unknownToPtrMethod, null, new Object[] {obj, getComSupport().getNativeObject()}, errorIdentityHashCode)).intValue();
                hash[0] = pointer;
                invokeReflector(ptrReleaseMethod, null, new Object[] {new Integer(pointer)}, errorIdentityHashCode);
            }
            else {
                // Without pointer support every COM object gets hash 1, so objects that may
                // compare equal still share a hash.
                hash[0] = 1;
            }
        }
        else result = false;
        return result;
    }

    /**
     * The returned pointer holds a reference that the caller passes to releaseComPointer, as
     * getComIdentityHash does.
     */
    public static int getComPointer(Object obj) throws NdCOMSupportException {
        return ((Integer) invokeReflector(unknownToPtrMethod, null, new Object[] {obj, getComSupport().getNativeObject()}, errorUnknownToPtr)).intValue();
    }

    public static void releaseComPointer(int pointer) throws NdCOMSupportException {
        invokeReflector(ptrReleaseMethod, null, new Object[] {new Integer(pointer)}, errorPtrRelease);
    }

    public static void addRefComObject(Object obj) throws NdCOMSupportException  {
        getComSupport().retain(obj);
    }

    public static void releaseComObject(Object obj) throws NdCOMSupportException {
        getComSupport().release(obj);
    }

    /**
     * Reads the Boolean result of the static Context.isInTransaction; the reflector exists only
     * after loadMts has run.
     */
    public static boolean isInTransaction() throws NdCOMSupportException {
        return ((Boolean) invokeReflector(isInTransactionMethod, null, null, errorIsInTransaction)).booleanValue();
    }

    public static Object getObjectContext() throws NdCOMSupportException {
        Object result;
        try {
            result = invokeReflector(getObjectContextMethod, null, null, errorGetObjectContext);
        } catch (NdCOMSupportException e) {
            // Unwraps down to the exception that the MTS call itself threw.
            Throwable targetException = NdWrappedExceptionSupport.getOriginalSourceThrowable(e);
            if (comFailExceptionClass.isInstance(targetException)) {
                try {
                    int hResult = ((Integer) invokeReflector(getHResultMethod, targetException, null, errorGetHResult)).intValue();
                    // Only this HResult maps to null. The rethrow of e for any other value happens
                    // inside the inner try, so it is caught below and wrapped as
                    // ErrorHandlingComFailException, and so is a failure of getHResult itself.
                    if (hResult == failHResult) {
                        result = null;
                    } else {
                        throw e;
                    }
                } catch (NdCOMSupportException e1) {
                    throw new NdCOMSupportException(NdStrings.formatOne("ErrorHandlingComFailException", e1.toString()), e);
                }
            } else {
                // Failures that do not come from ComFailException are passed on unchanged.
                throw e;
            }
        }
        return result;
    }

    /**
     * progId is handed to Context.createObject, whose reflected signature takes a _Guid.
     */
    public static Object createMtsObject(Object progId) throws NdCOMSupportException {
        return invokeReflector(createObjectMethod, null, new Object[] {progId}, errorCreateObject);
    }

    public static String getComLibraryVersion() throws NdCOMSupportException {
        return getComSupport().getTypeName();
    }

    /***
     * Get the NdTypeConverter for converting between COM variants and Java objects if enabled
     * @param forWhom the object that must have NdSupportLibraries access
     * @return a NdCOMVariantTypeConverter object, or null if COM support is not enabled
     */

    public static NdTypeConverter getComVariantTypeConverter(NdSupportLibraries forWhom) {
        // The support-library request is consulted only while no converter is cached; once one
        // exists, it is returned to any caller, including one whose request turns COM off.
        NdBaseObject.advAssert(forWhom != null);
        boolean enabled = (variantTypeConverter == null) && isComEnabled(forWhom);
        if (variantTypeConverter == null && NdSystemProperties.isSupportLibDebugModeEnabled()) {
            System.out.println("SupportLibs: NdComLib.getCOMVariantTypeConverter calling isCOMSupportEnabled enabled = " + enabled);
        }
        if (variantTypeConverter == null && enabled) {
            if (variantTypeConverterClass == null) {
                try {
                    variantTypeConverterClass = Class.forName(variantTypeConverterClassName);
                } catch (ClassNotFoundException e) {
                    throw new NdWrappedRuntimeException(NdStrings.formatOne("CouldNotLoad", variantTypeConverterClassName), e);
                }
            }
            if (variantTypeConverterClass != null) {
                try {
                    variantTypeConverter = (NdTypeConverter) variantTypeConverterClass.newInstance();
                } catch (InstantiationException e) {
                    throw new NdWrappedRuntimeException(NdStrings.formatOne("CouldNotCreateInstanceOf", variantTypeConverterClassName), e);
                } catch (IllegalAccessException e) {
                    throw new NdWrappedRuntimeException(NdStrings.formatOne("CouldNotCreateInstanceOf", variantTypeConverterClassName), e);
                }
            }
        }
        // Null when COM is not enabled for this caller and no converter was created earlier.
        return variantTypeConverter;
    }

    /***
     * Get the NdValueComparator for comparing COM variant objects instances if enabled
     * @param forWhom the object that must have NdSupportLibraries access
     * @return a NdComVariantValueComparator object, or null if COM support is not enabled
     */

    public static NdValueComparator getComVariantValueComparator(NdSupportLibraries forWhom) {
        // A null forWhom passes this assertion only once a comparator is cached, and in that case
        // isComEnabled is never called with it.
        NdBaseObject.advAssert(valueComparator != null || forWhom != null);
        boolean enabled = (valueComparator == null) && isComEnabled(forWhom);
        if (valueComparator == null && NdSystemProperties.isSupportLibDebugModeEnabled()) {
            System.out.println("SupportLibs: NdComLib.getCOMVariantValueComparator calling isCOMSupportEnabled enabled = " + enabled);
        }
        // isComEnabled is evaluated again here, so under request 1 with COM absent, the wrapped
        // exception can come from either check.
        if (valueComparator == null && isComEnabled(forWhom)) {
            Class comparatorClass;
            try {
                comparatorClass = Class.forName(valueComparatorClassName);
            } catch (ClassNotFoundException e) {
                throw new NdWrappedRuntimeException(NdStrings.formatOne("CouldNotLoad", valueComparatorClassName), e);
            }
            try {
                valueComparator = (NdValueComparator) comparatorClass.newInstance();
            } catch (InstantiationException e) {
                throw new NdWrappedRuntimeException(NdStrings.formatOne("CouldNotCreateInstanceOf", valueComparatorClassName), e);
            } catch (IllegalAccessException e) {
                throw new NdWrappedRuntimeException(NdStrings.formatOne("CouldNotCreateInstanceOf", valueComparatorClassName), e);
            }
        }
        return valueComparator;
    }

    public static final String standardGuid = "{00020404-0000-0000-C000-000000000046}";
    public static final String unknownGuid = "{00000000-0000-0000-c000-000000000046}";
    public static final String comSupportGuid = "{C3FCC19E-A970-11D2-8B5A-00A0C9B7C9C4}";

    static Class objectClass;

    /**
     * Turns a missing class into NoClassDefFoundError, which is unchecked, so it can be used
     * inside the expression in loadCom.
     */
    static Class lookupClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
