/*
 * Loads the Microsoft JVM's COM classes by reflection on first use and exposes their operations as
 * static wrappers, so this class runs on JVMs where those classes are absent. loadComLibrary fills
 * the Class and Method fields once, guarded by comLoaded. The check and request methods then
 * report comAvailable and unknownToPtrAvailable, and MTS lookups happen separately, only after COM
 * is available. Each COM call goes through invokeComMethod, which turns reflection failures into
 * NdCOMSupportException with a message resolved at class initialization. The type converter and
 * value comparator are loaded by class name on first request and cached in static fields.
 */
package com.quarilix.objects.com;

import com.quarilix.objects.base.NdSupportLibraries;
import com.quarilix.objects.base.NdTypeConverter;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdValueComparator;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Provides support for various Microsoft COM operations.
 */

public class ComSupport
{
	/**
	 * Handles resolved by loadComLibrary and loadMtsContext. They stay null when a lookup fails,
	 * and the wrappers below use them directly, so a wrapper only works after a successful load.
	 */
	private static Class iUnknownClass;
	private static Class cUnknownClass;
	private static Class guidClass;
	private static Class comLibClass;
	private static Class variantClass;
	private static Class comFailExceptionClass;
	private static Class ole32Class;
	private static Method supportsInterfaceMethod;
	private static Method isEqualUnknownMethod;
	private static Method unknownToPtrMethod;
	private static Method ptrReleaseMethod;
	private static Method releaseMethod;
	private static Method guidHashCodeMethod;
	private static Method variantClearMethod;
	private static Method getHResultMethod;
	private static Method coCreateGuidMethod;
	/**
	 * comLoaded records that loading ran, whether or not it succeeded, so later checks read
	 * comAvailable without retrying. mtsLoaded plays the same role for loadMtsContext.
	 */
	private static boolean comLoaded = false;
	private static boolean mtsLoaded = false;
	/**
	 * comAvailable becomes true only when every class and method lookup and both GUID
	 * constructions succeed. unknownToPtrAvailable additionally needs the two pointer methods.
	 */
	private static boolean comAvailable = false;
	private static boolean unknownToPtrAvailable = false;
	private static Class mtsContextClass;
	private static Method createObjectMethod;
	private static Method isInTransactionMethod;
	private static Method getObjectContextMethod;
	private static boolean mtsAvailable = false;

	/**
	 * Cached so that Class.forName for the converter runs at most once.
	 */
	private static Class typeConverterClass = null;

	/**
	 * Resolved once at class initialization and reused as the exception text whenever the matching
	 * wrapper fails.
	 */
	private static final String assignCheckErrorMessage = NdStrings.lookup("ErrorCheckingIfObjectCanBeAssigned");
	private static final String identityCheckErrorMessage = NdStrings.lookup("ErrorCheckingIdentityBetweenTwoCOM");
	private static final String identityHashErrorMessage = NdStrings.lookup("ErrorComputingIdentityHashCodeOfCOMObject");
	private static final String releaseErrorMessage = NdStrings.lookup("ErrorCallingComLibReleaseOnObject");
	private static final String variantClearErrorMessage = NdStrings.lookup("ErrorCallingVariantClearOnObject");
	private static final String enumerationCheckErrorMessage = NdStrings.lookup("ErrorCheckingIfObjectIsEnumeration");
	private static final String createObjectErrorMessage = NdStrings.lookup("ErrorCallingCreateObject");
	private static final String inTransactionErrorMessage = NdStrings.lookup("ErrorCallingIsInTransaction");
	private static final String objectContextErrorMessage = NdStrings.lookup("ErrorCallingGetObjectContext");
	private static final String unknownToPtrErrorMessage = NdStrings.lookup("ErrorCallingComlibUnknownToPtr");
	private static final String ptrReleaseErrorMessage = NdStrings.lookup("ErrorCallingComlibPtrRelease");
	private static final String getHResultErrorMessage = NdStrings.lookup("ErrorCallingGetHResult");
	private static final String createGuidErrorMessage = NdStrings.lookup("ErrorCallingCoCreateGuid");

	/**
	 * Built in loadComLibrary from the string constants at the end of the class and passed to
	 * ComLib as interface IDs.
	 */
	private static Object enumVariantGuid;
	private static Object unknownGuid;

	/**
	 * The HRESULT that getMtsObjectContext treats as "no context" rather than as a failure.
	 */
	private static final int noInterfaceHResult = 0x80004002;

	/**
	 * Named by string and loaded reflectively, so this class does not link against them until a
	 * converter or comparator is first requested.
	 */
	private static final String typeConverterClassName = "com.quarilix.engines.rules.com.NdCOMVariantTypeConverter";
	private static NdTypeConverter typeConverter = null;
	private static final String valueComparatorClassName = "com.quarilix.objects.com.ms.NdComVariantValueComparator";
	private static NdValueComparator valueComparator = null;

	// com module load methods

	private static synchronized void loadComLibrary(boolean isLibraryRequested) throws NdCOMSupportException
	{
		// Together with the synchronized modifier, this early return makes the lookups run at most
		// once, even when first calls race.
		if (comLoaded) {
			return;
		}

		// Only vendor type 1 gets the com.ms classes; on any other JVM comAvailable stays false.
		if (NdSystemProperties.getJavaVendorType() == NdSystemProperties.JAVA_VENDOR_MS) {

			// Any ClassNotFoundException, NoSuchMethodException or SecurityException abandons the
			// remaining lookups silently and leaves comAvailable false.
			try {
				iUnknownClass = Class.forName("com.ms.com.IUnknown");
				cUnknownClass = Class.forName("com.ms.com.CUnknown");
				guidClass = Class.forName("com.ms.com._Guid");
				comLibClass = Class.forName("com.ms.com.ComLib");
				variantClass = Class.forName("com.ms.com.Variant");
				comFailExceptionClass = Class.forName("com.ms.com.ComFailException");

				ole32Class = Class.forName("com.ms.win32.Ole32");
				
				// objectClass and stringClass are filled lazily through loadClass and reused as
				// getMethod parameter types.
				supportsInterfaceMethod = comLibClass.getMethod("supportsInterface", new Class[] {
					(objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))), guidClass
				});
				isEqualUnknownMethod = comLibClass.getMethod("isEqualUnknown", new Class[] {
					(objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))), 
					(objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")))
				});
				releaseMethod = comLibClass.getMethod("release", new Class[] {
					(objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")))
				});
				// A null parameter-type array selects the no-argument overload.
				guidHashCodeMethod = guidClass.getMethod("hashCode", null);

				variantClearMethod = variantClass.getMethod("VariantClear", null);

				getHResultMethod = comFailExceptionClass.getMethod("getHResult", null);

				coCreateGuidMethod = ole32Class.getMethod("CoCreateGuid", null);
				
				Constructor constructor = guidClass.getConstructor (new Class [] { stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) });
				
				// comAvailable becomes true only when both GUID objects are built, because
				// isEnumeration and computeIdentityHash pass them to ComLib.
				try {
					enumVariantGuid = constructor.newInstance((new Object [] {enumVariantGuidString}));
					unknownGuid = constructor.newInstance((new Object [] {unknownGuidString}));

					comAvailable = true;

				}
				catch (InstantiationException e) {
				}
				catch (IllegalAccessException e) {
				}
				catch (IllegalArgumentException e) {
				}
				catch (java.lang.reflect.InvocationTargetException e) {
				}

			}
			catch (ClassNotFoundException e) {
			}
			catch (NoSuchMethodException e) {
			}
			catch (SecurityException e) {
			}

			// The pointer methods are looked up only once core COM is up. If they are missing, COM
			// stays usable, but computeIdentityHash falls back to a constant hash.
			if (comAvailable) {

				try {
					unknownToPtrMethod = comLibClass.getMethod("unknownToPtr", new Class[] { 
						(objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))), 
						guidClass
					});
					ptrReleaseMethod = comLibClass.getMethod("ptrRelease", new Class[] {
						Integer.TYPE
					});
				}
				catch (NoSuchMethodException e) {
				}
				catch (SecurityException e) {
				}

				if (unknownToPtrMethod != null && ptrReleaseMethod != null) {
					unknownToPtrAvailable = true;
				}

			}

		}

		// comLoaded is set before throwing so the load is not retried; later required checks throw
		// from their own else branch instead.
		if (isLibraryRequested && !comAvailable) {
			comLoaded = true;
			throw new NdCOMSupportException(NdStrings.lookup("CouldNotEnableCOM"));
		}

		comLoaded = true;

		if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
			System.out.println("SupportLibs: NdComLib.load - COM = " + comAvailable + " Unknown = " + unknownToPtrAvailable);
		}

	}

	/**
	 * createObject is looked up with guidClass as its parameter type, so this relies on
	 * loadComLibrary having filled that field. isMtsEnabled calls it only after comAvailable is
	 * true.
	 */
	private static synchronized void loadMtsContext()
	{
		if (mtsLoaded) {
			return;
		}

		try {
			mtsContextClass = Class.forName("com.ms.mtx.Context");
			createObjectMethod = mtsContextClass.getMethod("createObject", new Class[] {
				guidClass
			});
			getObjectContextMethod = mtsContextClass.getMethod("getObjectContext", null);
			isInTransactionMethod = mtsContextClass.getMethod("isInTransaction", null);
			mtsAvailable = true;
		}
		catch (ClassNotFoundException e) {
		}
		catch (NoSuchMethodException e) {
		}
		catch (SecurityException e) {
		}
		catch (Error e) {
			// Errors such as linkage failures are swallowed so that a broken MTS install leaves
			// mtsAvailable false. The stack trace is printed only in debug mode.
			if (NdSystemProperties.isDebugModeEnabled()) {
				mtsLoaded = true;
				e.printStackTrace();
			}
		}

		// Set whatever the outcome, so a failed lookup is not repeated on later calls.
		mtsLoaded = true;

		if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
			System.out.println("SupportLibs: NdComLib.loadMts - MTS = " + mtsAvailable);
		}

	}

	// exception wrapping methods

	private static Field getFieldOrThrow(java.lang.Class cls, String name, String exceptionMessage) throws NdCOMSupportException
	{
		try {
			// Finds only public fields. Both failure kinds are wrapped with the caller's message.
			return cls.getField(name);
		}
		catch (NoSuchFieldException e) {
			throw new NdCOMSupportException(exceptionMessage, e);
		}
		catch (SecurityException e) {
			throw new NdCOMSupportException(exceptionMessage, e);
		}
	}

	private static Object getStaticFieldValue(Field field, String exceptionMessage) throws NdCOMSupportException
	{
		try {
			// A null target reads the value of a static field.
			return field.get(null);
		}
		catch (IllegalAccessException e) {
			throw new NdCOMSupportException(exceptionMessage, e);
		}
		catch (IllegalArgumentException e) {
			throw new NdCOMSupportException(exceptionMessage, e);
		}
	}

	private static Object getIidValue(java.lang.Class cls, String exceptionMessage) throws NdCOMSupportException
	{
		// Reads the public static iid field of a COM interface class; checkSupportsInterface
		// passes that ID to supportsInterface.
		return getStaticFieldValue(getFieldOrThrow(cls, "iid", exceptionMessage), exceptionMessage);
	}

	private static Object invokeComMethod(Method method, Object object, Object parameters[], String exceptionMessage)
	throws NdCOMSupportException
	{
		try {
			// The target is null for the static ComLib methods. An InvocationTargetException keeps
			// the COM exception as its cause, which getMtsObjectContext digs out.
			return method.invoke(object, parameters);
		}
		catch (IllegalAccessException e) {
			throw new NdCOMSupportException(exceptionMessage, e);
		}
		catch (IllegalArgumentException e) {
			throw new NdCOMSupportException(exceptionMessage, e);
		}
		catch (java.lang.reflect.InvocationTargetException e) {
			throw new NdCOMSupportException(exceptionMessage, e);
		}
	}

	// com

	/**
	 * Determines whether COM support is available on this system.
	 * 
	 * @return <code>true</code> if COM is available, <code>false</code> otherwise.
	 */
	public static boolean isComEnabled()
	{
		return checkComEnabled(false);
	}

	/**
	 * Determines whether COM support is available on this system and throws an exception if it is not and it was
	 * requested.
	 * 
	 * @param isLibraryRequested determines whether the library should be required.
	 * @return <code>true</code> if COM is available, <code>false</code> otherwise.
	 */
	@SuppressWarnings("hiding")
	public static boolean checkComEnabled(boolean isLibraryRequested)
	{
		// The first call loads the library. loadComLibrary throws only when COM was requested and
		// is unavailable, and that checked exception is wrapped because this method declares none.
		if (!comLoaded) {
			try {
				loadComLibrary(isLibraryRequested);
			}
			catch (NdCOMSupportException e) {
				throw new NdWrappedRuntimeException(e);
			}
		}
		else if (isLibraryRequested && !comAvailable) {
			// After loading, a required request fails again on every call while COM is absent.
			throw (new NdWrappedRuntimeException(new NdCOMSupportException(NdStrings.lookup("CouldNotEnableCOM"))));
		}

		return comAvailable;
	}

	@SuppressWarnings("hiding")
	public static boolean isComRequested(NdSupportLibraries supportLibraries)
	{
		// Slot 0 holds the COM request.
		int request = supportLibraries.getSupportLibraryRequest(0);

		// 2: disabled, 1: required
		if (request == 2) {
			return false;
		}

		// Any value other than 2 or 1 reports availability without throwing.
		return checkComEnabled(request == 1);
	}

	/**
	 * Determines whether MTS is available on this system.
	 * 
	 * @return <code>true</code> if MTS is available, <code>false</code> otherwise.
	 */
	public static boolean isMtsEnabled()
	{
		// This never triggers COM loading. If COM was not loaded yet, or failed to load, the
		// answer is false and the MTS lookups are skipped.
		if (!comAvailable) {
			return false;
		}

		if (!mtsLoaded) {
			loadMtsContext();
		}

		return mtsAvailable;
	}

	/**
	 * Determines whether the IUnknown to pointer and pointer release conversion methods are available.
	 * 
	 * @return <code>true</code> if the conversion methods are available, <code>false</code> otherwise.
	 */
	public static boolean isUnknownToPtrEnabled()
	{
		return checkUnknownToPtrEnabled(false);
	}

	/**
	 * Determines whether the IUnknown to pointer and pointer release conversion methods are available and throws an
	 * exception if they are not and they were requested.
	 * 
	 * @param isLibraryRequested determines whether the library should be required.
	 * @return <code>true</code> if the conversion methods are available, <code>false</code> otherwise.
	 */
	@SuppressWarnings("hiding")
	public static boolean checkUnknownToPtrEnabled(boolean isLibraryRequested)
	{
		// Same flow as checkComEnabled, except that a required request fails when the pointer
		// methods are missing even though COM itself is available.
		if (!comLoaded) {
			try {
				loadComLibrary(isLibraryRequested);
			}
			catch (NdCOMSupportException e) {
				throw new NdWrappedRuntimeException(e);
			}
		}
		else if (isLibraryRequested && !unknownToPtrAvailable) {
			throw (new NdWrappedRuntimeException(new NdCOMSupportException(NdStrings.lookup("CouldNotEnableCOM"))));
		}

		return unknownToPtrAvailable;
	}

	@SuppressWarnings("hiding")
	public static boolean isUnknownToPtrRequested(NdSupportLibraries supportLibraries)
	{

		int request = supportLibraries.getSupportLibraryRequest(0);

		// 2: disabled, 1: required
		if (request == 2) {
			return false;
		}

		// Same request handling as isComRequested, applied to the pointer conversion methods.
		return checkUnknownToPtrEnabled(request == 1);

	}

	// com wrapper services

	public static boolean isComObject(Object obj)
	{
		// obj must be non-null, since getClass is called on it.
		Class cls = obj.getClass();

		return isComClass(cls);
	}

	public static boolean isEnumeration(Object obj) throws NdCOMSupportException
	{
		boolean found = false;

		// Non-COM objects return false without calling ComLib.
		if (isComObject(obj)) {
			// supportsInterface is static, hence the null target.
			found = ((Boolean) invokeComMethod(supportsInterfaceMethod, null, new Object[] {
					          obj, enumVariantGuid }, enumerationCheckErrorMessage)
			).booleanValue();
		}

		return found;
	}

	public static boolean isComClass(java.lang.Class cls)
	{
		boolean isComClass = false;

		// An object counts as COM if its class can be assigned to either the CUnknown or the
		// IUnknown class.
		if (NdBaseObject.isAssignableFrom(cUnknownClass,  cls) || NdBaseObject.isAssignableFrom(iUnknownClass,  cls)) {
			isComClass = true;
		}

		return isComClass;
	}

	public static Class getVariantClass()
	{
		return variantClass;
	}

	public static boolean isVariantClass(java.lang.Class cls)
	{
		boolean isVariantClass = false;

		// Relies on variantClass, which is filled only by a successful loadComLibrary.
		if (NdBaseObject.isAssignableFrom(variantClass,  cls)) {
			isVariantClass = true;
		}

		return isVariantClass;
	}

	public static boolean checkSupportsInterface(Class cls, Object obj, boolean result[]) throws NdCOMSupportException
	{
		// The return value says whether the check applied, that is, whether both cls and obj's
		// class are COM types. Only then is the answer written to result[0], so the caller passes
		// an array of at least one element. For a plain Java cls this returns false and result is
		// left unchanged.
		boolean success = false;

		Class objectClass = obj.getClass();

		if ((NdBaseObject.isAssignableFrom(iUnknownClass,  cls) || NdBaseObject.isAssignableFrom(cUnknownClass, cls)) &&
		        (NdBaseObject.isAssignableFrom(cUnknownClass, objectClass) || NdBaseObject.isAssignableFrom(iUnknownClass,  objectClass))) {

			success = true;

			// The IID comes from cls's static iid field; a missing field raises with the
			// assign-check message.
			Object iid = getIidValue(cls, assignCheckErrorMessage);

			result[0] = ((Boolean) invokeComMethod(supportsInterfaceMethod, null, new Object[] {obj, iid }, assignCheckErrorMessage)
			                    ).booleanValue();

		}

		return success;

	}

	public static boolean checkComIdentity(Object obj1, Object obj2, boolean result[]) throws NdCOMSupportException
	{
		// Same contract as checkSupportsInterface: the return value says both objects are COM
		// objects, and result[0] holds whether isEqualUnknown considers them the same.
		boolean success = false;

		if (isComObject(obj1) && isComObject(obj2)) {

			success = true;

			result[0] = ((Boolean) invokeComMethod(isEqualUnknownMethod, null, new Object[] {obj1, obj2 }, identityCheckErrorMessage))
			            .booleanValue();

		}

		return success;
	}

	public static boolean computeIdentityHash(Object obj, int result[]) throws NdCOMSupportException
	{

		// Returns whether obj is a COM object and, if so, writes its hash to result[0].
		boolean success = false;

		Class cls = obj.getClass();

		if (NdBaseObject.isAssignableFrom(cUnknownClass,  cls) || NdBaseObject.isAssignableFrom(iUnknownClass,  cls)) {

			success = true;

			if (unknownToPtrAvailable) {

				// The hash is the integer pointer that unknownToPtr returns for obj under
				// unknownGuid.
				Integer ptr = (Integer) invokeComMethod(unknownToPtrMethod, null,
				                                        new Object[] {obj, unknownGuid }, identityHashErrorMessage);

				result[0] = ptr.intValue();

				// The pointer is released right after its value is copied, pairing each
				// unknownToPtr with a ptrRelease.
				invokeComMethod(ptrReleaseMethod, null, new Object[] {ptr }, identityHashErrorMessage);

			}
			else {

				// Without the pointer methods, every COM object hashes to 1. A constant hash still
				// agrees with any equality, but all COM objects share one hash value.
				result[0] = 1;

			}
		}

		return success;
	}

	public static int unknownToPointer(Object obj) throws NdCOMSupportException
	{
		// The caller owns the returned pointer and hands it back through releasePointer.
		return ((Integer)invokeComMethod(unknownToPtrMethod, null, new Object [] {obj, unknownGuid }, unknownToPtrErrorMessage)).intValue();
	}

	public static void releasePointer(int pointer) throws NdCOMSupportException
	{
		// Boxed to match the Integer.TYPE parameter; reflection unboxes it on invoke.
		invokeComMethod(ptrReleaseMethod, null, new Object [] { new Integer(pointer) }, ptrReleaseErrorMessage);
	}

	public static void releaseObject(Object obj) throws NdCOMSupportException
	{
		invokeComMethod(releaseMethod, null, new Object[] { obj },  releaseErrorMessage);
	}

	public static void clearVariant(Object obj) throws NdCOMSupportException
	{
		// VariantClear is an instance method, so obj is the invocation target and must be a
		// Variant.
		invokeComMethod(variantClearMethod, obj, null, variantClearErrorMessage);
	}

	public static boolean isMtsInTransaction() throws NdCOMSupportException
	{
		// isInTransaction is static and takes no arguments.
		return ((Boolean)invokeComMethod(isInTransactionMethod, null, null, inTransactionErrorMessage)).booleanValue();
	}

	public static Object getMtsObjectContext() throws NdCOMSupportException
	{
		// Returns the MTS object context, or null when the call fails with the no-interface
		// HRESULT. Any other failure is thrown.
		Object context = null;

		try {
			context = invokeComMethod(getObjectContextMethod, null, null, objectContextErrorMessage);
		}
		catch (NdCOMSupportException e) {

			// Unwraps the chain built by invokeComMethod down to the exception thrown inside the
			// COM call.
			Throwable cause = NdWrappedExceptionSupport.getOriginalSourceThrowable(e);

			if (comFailExceptionClass.isInstance(cause)) {

				try {

					// a failure object occurred - if the HRESULT is NOINTERFACE,
					// there is no context - otherwise, report a failure

					int resultCode = ((Integer) invokeComMethod(getHResultMethod, cause, null, getHResultErrorMessage)).intValue();

					// The throw of e below is caught by the handler that follows. So a
					// non-matching HRESULT surfaces as the ErrorHandlingComFailException
					// exception, whose text includes e and whose cause is e.
					if (resultCode != noInterfaceHResult) {
						throw e;
					}

				}
				catch (NdCOMSupportException ce) {
					throw new NdCOMSupportException(NdStrings.formatOne("ErrorHandlingComFailException", ce.toString()), e);
				}

			}
			else {
				// Failures that are not ComFailException are rethrown unchanged.
				throw e;
			}

		}

		// Still null when the no-interface HRESULT was swallowed.
		return context;

	}

	public static Object createMtsObject(Object guid) throws NdCOMSupportException
	{
		// guid is passed as the single argument to createObject, which was looked up with
		// guidClass as its parameter type.
		return invokeComMethod(createObjectMethod, null, new Object[] {guid }, createObjectErrorMessage);
	}

	public static String newGuidString() throws NdCOMSupportException
	{
		// The string form is whatever the GUID object's toString returns.
		return invokeComMethod(coCreateGuidMethod, null, null, createGuidErrorMessage).toString();
	}

	public static NdTypeConverter getComTypeConverter(NdSupportLibraries supportLibraries)
	{
		NdBaseObject.advAssert(supportLibraries != null);

		// if one already exists, return it

		boolean isCOMSupportEnabled = (typeConverter == null && isComRequested(supportLibraries));

		if (typeConverter == null && NdSystemProperties.isSupportLibDebugModeEnabled()) {
			System.out.println("SupportLibs: NdComLib.getCOMVariantTypeConverter calling isCOMSupportEnabled enabled = "
			                   + isCOMSupportEnabled);
		}

		if (typeConverter == null && isCOMSupportEnabled) {

			// load the type converter class if it has not been loaded yet

			if (typeConverterClass == null) {
				try {
					typeConverterClass = Class.forName(typeConverterClassName);
				}
				catch (ClassNotFoundException e) {
					throw new NdWrappedRuntimeException(NdStrings.formatOne("CouldNotLoad", typeConverterClassName), e);
				}
			}

			if (typeConverterClass != null) {

				try {
					// The converter class needs an accessible no-argument constructor; either
					// failure becomes an unchecked NdWrappedRuntimeException.
					typeConverter = (NdTypeConverter) typeConverterClass.newInstance();
				}
				catch (InstantiationException e) {
					throw new NdWrappedRuntimeException(NdStrings.formatOne("CouldNotCreateInstanceOf", typeConverterClassName), e);
				}
				catch (IllegalAccessException e) {
					throw new NdWrappedRuntimeException(NdStrings.formatOne("CouldNotCreateInstanceOf", typeConverterClassName), e);
				}

			}
		}

		return typeConverter;

	}

	public static NdValueComparator getComValueComparator(NdSupportLibraries supportLibraries)
	{
		boolean isCOMSupportEnabled;
		Class valueComparatorClass;

		// A null supportLibraries is accepted only after a comparator has been cached.
		NdBaseObject.advAssert(valueComparator != null || supportLibraries != null);

		isCOMSupportEnabled = (valueComparator == null && isComRequested(supportLibraries));

		if (valueComparator == null && NdSystemProperties.isSupportLibDebugModeEnabled()) {
			System.out.println("SupportLibs: NdComLib.getCOMVariantValueComparator calling isCOMSupportEnabled enabled = "
			                   + isCOMSupportEnabled);
		}

		// The request is checked again here. On success, the class is loaded and instantiated
		// without caching the Class, and the instance is kept in valueComparator.
		if (valueComparator == null && isComRequested(supportLibraries)) {
			try {
				valueComparatorClass = Class.forName(valueComparatorClassName);
			}
			catch (ClassNotFoundException e) {
				throw new NdWrappedRuntimeException(NdStrings.formatOne("CouldNotLoad", valueComparatorClassName), e);
			}
			try {
				valueComparator = (NdValueComparator) valueComparatorClass.newInstance();
			}
			catch (InstantiationException e) {
				throw new NdWrappedRuntimeException(NdStrings.formatOne("CouldNotCreateInstanceOf", valueComparatorClassName), e);
			}
			catch (IllegalAccessException e) {
				throw new NdWrappedRuntimeException(NdStrings.formatOne("CouldNotCreateInstanceOf", valueComparatorClassName), e);
			}
		}

		return valueComparator;
	}

	static Class loadClass(String className)
	{
		try {
			// Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the inline
			// parameter-type expressions in loadComLibrary need no handler of their own.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	 
	/**
	 * Parsed by the _Guid(String) constructor into enumVariantGuid and unknownGuid.
	 */
	public static final String enumVariantGuidString = "{00020404-0000-0000-C000-000000000046}";
	public static final String unknownGuidString = "{00000000-0000-0000-c000-000000000046}";
	/**
	 * Filled lazily by the inline expressions in loadComLibrary.
	 */
	static Class objectClass;
	static Class stringClass;
	
}
