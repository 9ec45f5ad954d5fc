package com.quarilix.objects.com.registry;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.com.ClassChecks;
import com.quarilix.objects.com.ComBridge;
import com.quarilix.objects.com.ComEnumerator;
import com.quarilix.objects.com.NdCOMSupportException;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.ms.com.ComLib;
import com.ms.com.IEnumVariant;
import com.ms.com.IUnknown;
import com.ms.com.Variant;
import com.ms.com._Guid;

import java.lang.reflect.Field;

/**
	This class is an implementation of an interface holding
	methods which are necessary to support COM objects properly.

	@see com.quarilix.objects.com.ComBridge
*/
public final class NdComSupportImpl implements ComBridge {
	/**
	 * Each IID is parsed once at class load, and all calls on every instance share it.
	 */
	private   static final _Guid enumVariantIid = new _Guid("{00020404-0000-0000-C000-000000000046}");
	private   static final _Guid unknownIid = new _Guid("{00000000-0000-0000-c000-000000000046}");
	private   static final _Guid managedObjectIid = new _Guid("{C3FCC19E-A970-11D2-8B5A-00A0C9B7C9C4}");
	/**
	 * Resolved at class load. The same message wraps every failure in queryInterface, including a
	 * missing or unreadable "iid" field on the class.
	 */
	private   static final String assignCheckErrorKey = NdStrings.getString("ErrorCheckingIfObjectCanBeAssigned");

	public boolean supportsClass(final NdExternalClass nec) { return nec instanceof NdExternalComClass; }

	public boolean isComObject(final Object o) {
		return ((o instanceof IUnknown) || (o instanceof com.ms.com.CUnknown)) ? true : false;
	}

	/**
	 * Returns null for non-COM objects and for native COM objects without IEnumVariant. A failing
	 * interface probe is wrapped in NdCOMSupportException rather than being treated as "not
	 * enumerable".
	 */
	public ComEnumerator getEnumerator(final Object o) throws NdCOMSupportException {
		final ComEnumerator en;
		if (!isComObject(o)) {
			en = null;
		} else {
			final int isNativeCom;
			// Check if the object is a native or dotNET JavaRCW.
			if (NdDotNETLib.isDotNETSupportEnabled()) {
				final boolean supportsManagedObject;
				try { supportsManagedObject = ComLib.supportsInterface(o, managedObjectIid); }
				catch (final RuntimeException e) { throw new NdCOMSupportException(NdStrings.getString("ErrorCheckingIfObjectIsEnumeration"), e); }
				isNativeCom = supportsManagedObject ? 0 : 1;
			} else { isNativeCom = 1; }
			if (isNativeCom == 1) {
				final boolean supportsIEnumVariant;
				try { supportsIEnumVariant = ComLib.supportsInterface(o, enumVariantIid); }
				catch (final RuntimeException e) { throw new NdCOMSupportException(NdStrings.getString("ErrorCheckingIfObjectIsEnumeration"), e); }
				if (supportsIEnumVariant) {
					// The cast relies on the interface probe just above. Skipping the probe would
					// turn a non-enumerable object into a ClassCastException.
					try { en = new NdEnumerationViewOfIEnumVariant((IEnumVariant)o); }
					catch (final RuntimeException e) { throw new NdCOMSupportException(e); }
				} else { en = null; }
			} else { // This is a .NET RCW.
				// The .NET library's exception is rewrapped so that callers only ever see
				// NdCOMSupportException.
				try { en = NdDotNETLib.getJavaEnumerationForJavaRCW(o); }
				catch (final NdDotNETSupportException e) { throw new NdCOMSupportException(e); }
			}
		}
		return en;
	}

	/**
	 * Returns whether the pair was handled at all. The interface answer goes into rtn[0], which is
	 * written only when handled is true, so callers must check the return value first. rtn needs
	 * at least one element.
	 */
	public boolean queryInterface(final Class c, final Object arg, final boolean[] rtn) throws NdCOMSupportException {
		final boolean handled = ClassChecks.isComClass(c) && isComObject(arg);
		if (handled) {
			// The class must carry a public static "iid" field holding a _Guid. Otherwise the
			// lookup fails with the assign-check message.
			final _Guid iid = getIidFromClass(c, assignCheckErrorKey);
			try { rtn[0] = ComLib.supportsInterface(arg, iid); }
			catch (final RuntimeException e) { throw new NdCOMSupportException(assignCheckErrorKey, e); }
		}
		return handled;
	}

	/**
	 * As with queryInterface, rtn[0] is set only when both arguments are COM objects. With any
	 * other pair it keeps whatever value the caller put there.
	 */
	public boolean checkIdentity(final Object o1, final Object o2, final boolean[] rtn) throws NdCOMSupportException {
		final boolean argsAreSupported = isComObject(o1) && isComObject(o2);
		if (argsAreSupported) {
			try { rtn[0] = ComLib.isEqualUnknown(o1, o2); }
			catch (final RuntimeException e) { throw new NdCOMSupportException(NdStrings.getString("ErrorCheckingIdentityBetweenTwoCOM"), e); }
		}
		return argsAreSupported;
	}

	public void release(final Object o) throws NdCOMSupportException {
		try { ComLib.release(o); }
		catch (final RuntimeException e) { throw new NdCOMSupportException(NdStrings.getString("ErrorCallingComLibReleaseOnObject"), e); }
	}

	public void retain(final Object o) throws NdCOMSupportException {
		// Every argument is cast to Variant. A non-Variant argument throws ClassCastException,
		// which is not a RuntimeException caught-and-wrapped case here only in name: it is caught
		// and wrapped like other runtime failures.
		try { ((Variant)o).VariantClear(); }
		catch (final RuntimeException e) { throw new NdCOMSupportException(NdStrings.getString("ErrorCallingVariantClearOnObject"), e); }
	}

	public String getTypeName() throws NdCOMSupportException {
		// A fresh GUID is generated on every call, so two calls never return the same name.
		try { return com.ms.win32.Ole32.CoCreateGuid().toString(); }
		catch (final RuntimeException e) { throw new NdCOMSupportException(NdStrings.getString("ErrorCallingCoCreateGuid"), e); }
	}

	public Object getNativeObject() { return unknownIid; }

	public boolean isEnumerable(final Object o) throws NdCOMSupportException {
		try { return com.ms.com.ComLib.supportsInterface(o, managedObjectIid); }
		catch (final RuntimeException e) { throw new NdCOMSupportException(NdStrings.getString("ErrorCheckingIfObjectIsManaged"), e); }
	}

	/**
		Retrieve the field.

		@param  c           the Class holding the field
		@param  fieldName   the name of the field
		@param  e           the String with which to wrap exceptions

		@return the field

		@throws NdCOMSupportException if an exception occurs
	*/
	private   static Field getStaticField(final Class c, final String fieldName, final String e) throws NdCOMSupportException {
		try { return c.getField(fieldName); }
		catch (final NoSuchFieldException ex) { throw new NdCOMSupportException(e, ex); }
		catch (final SecurityException ex) { throw new NdCOMSupportException(e, ex); }
	}

	/**
		Retrieve the field's value.

		@param  f  the Field

		@return the field's value

		@throws NdCOMSupportException if an exception occurs
	*/
	private   static Object getStaticFieldValue(final Field f, final String e) throws NdCOMSupportException {
		try { return f.get(null); }
		catch (final IllegalAccessException ex) { throw new NdCOMSupportException(e, ex); }
		catch (final IllegalArgumentException ex) { throw new NdCOMSupportException(e, ex); }
	}

	/**
		Retrieve the com.ms.com._Guid value from a Class'
		static "iid" field.

		@param  c        the Class holding the field
		@param  durKey   the String with which to wrap exceptions

		@return the _Guid value

		@throws NdCOMSupportException if an exception occurs
	*/
	private   static _Guid getIidFromClass(final Class c, final String durKey) throws NdCOMSupportException {
		final Field iidField = getStaticField(c, "iid", durKey);
		return (_Guid)getStaticFieldValue(iidField, durKey);
	}
}
