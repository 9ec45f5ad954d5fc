package com.quarilix.objects.com.ms;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.com.CloseableEnumeration;
import com.quarilix.objects.com.COMSupport;
import com.quarilix.objects.com.ComSupportEngine;
import com.quarilix.objects.com.NdCOMSupportException;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.ms.com.CUnknown;
import com.ms.com.ComLib;
import com.ms.com.IEnumVariant;
import com.ms.com.IUnknown;
import com.ms.com.Variant;
import com.ms.com._Guid;
import com.ms.win32.Ole32;

import java.lang.reflect.Field;

/**
 * Implementation of the support interface to the Java COM infrastructure
 */
public final class NdComSupportImpl
    implements ComSupportEngine {

/**
 * IID for IEnumVariant.
 */
private static final _Guid IID_ENUM_VARIANT = new _Guid
           ("{00020404-0000-0000-C000-000000000046}");

/**
 * IID for IUnknown.
 */
private static final _Guid IID_IUNKNOWN = new _Guid
           ("{00000000-0000-0000-c000-000000000046}");

/**
 * This is the IID that indicates it supports managed code to the extent we care about.
 */
private static final _Guid IID_MANAGED = new _Guid
           ("{C3FCC19E-A970-11D2-8B5A-00A0C9B7C9C4}");

/**
 * Error message for check for assignability.
 */
private static final String ASSIGNMENT_CHECK_ERROR = NdStrings.getString
       ("ErrorCheckingIfObjectCanBeAssigned");


/**
 * {@inheritDoc}
 */
@Override
public Object getNativeObject() {
    // Returns the IUnknown IID object.
    return IID_IUNKNOWN;
}


/**
 * {@inheritDoc}
 */
@Override
public boolean isComObject(Object comObject) {
    // Both the interface and the class form count as COM objects.
    return ((comObject instanceof IUnknown) || (comObject instanceof CUnknown));
}


/**
 * {@inheritDoc}
 */
@Override
public CloseableEnumeration getComObjectType(Object comObject)
    throws NdCOMSupportException {
    CloseableEnumeration retVal;

    if (!isComObject(comObject)) {
        retVal = null;
    } else {
        boolean isEnum, canHandleDotNET;

        // With .NET support on, managed objects are handed
        // to the .NET bridge
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            try {
                // With .NET support on, the object is checked for the managed interface first;
                // only when it lacks it does it go on to the IEnumVariant check, and otherwise it
                // goes to the .NET bridge.
                isEnum = !ComLib.supportsInterface
                             (comObject, IID_MANAGED);
            } catch (RuntimeException re) {
                throw new NdCOMSupportException
                      (NdStrings.getString
                           ("ErrorCheckingIfObjectIsEnumeration"), re);
            }
            canHandleDotNET = isEnum;
        } else {
            // Without .NET support, every COM object goes straight to the IEnumVariant check.
            canHandleDotNET = true;
        }

        if (canHandleDotNET) {
            // Now see if it is an IEnumVariant
            try {
                isEnum = ComLib.supportsInterface
                             (comObject, IID_ENUM_VARIANT);
            } catch (RuntimeException re) {
                throw new NdCOMSupportException
                      (NdStrings.getString
                           ("ErrorCheckingIfObjectIsEnumeration"), re);
            }

            if (isEnum) {
                try {
                    retVal = new NdEnumerationViewOfIEnumVariant
                                 ((IEnumVariant) comObject);
                } catch (RuntimeException re) {
                    throw new NdCOMSupportException(re);
                }
            } else {
                // A COM object that is not an enumeration gives null, the same result as a non-COM
                // object.
                retVal = null;
            }
        } else {
            // Delegate
            try {
                retVal = NdDotNETLib.getJavaEnumerationForJavaRCW(comObject);
            } catch (NdDotNETSupportException de) {
                throw new NdCOMSupportException(de);
            }
        }
    }

    return retVal;
}


/**
 * {@inheritDoc}
 */
@Override
public boolean isComDispatch(Object comObject)
    throws NdCOMSupportException {
    try {
        // Throws only when the interface query fails; an object without the interface simply gives
        // false.
        return ComLib.supportsInterface(comObject, IID_MANAGED);
    } catch (RuntimeException re) {
        throw new NdCOMSupportException
              (NdStrings.getString
                   ("ErrorCheckingIfObjectIsManaged"), re);
    }
}


/**
 * {@inheritDoc}
 */
@Override
public boolean isExternalClassSupported(NdExternalClass externalClass) {
    return externalClass instanceof NdExternalComClass;
}


/**
 *
 * @param c the class on which we get the field
 * @param fname the field name to get
 * @param errMsg the message to use if an exception is thrown
 * @return the field requested
 * @throws NdCOMSupportException if field retrieval fails
 */
private static Field getFieldOrThrow(final Class c, final String fname, final
        String errMsg) throws NdCOMSupportException {

    Field f;
    try {
        // getField finds only public fields, including inherited ones.
        f = c.getField(fname);
    } catch (NoSuchFieldException nsfe) {
        throw new NdCOMSupportException(errMsg, nsfe);
    } catch (SecurityException se) {
        throw new NdCOMSupportException(errMsg, se);
    }

    return f;
}

/**
 * @param f the Field whose value you want
 * @param errmsg the msg to use for any exceptions
 * @return the value of the field
 * @throws com.quarilix.objects.com.NdCOMSupportException if value retrieval fails
 */
private static Object getStaticFieldValue(final Field f, final String errmsg)
        throws NdCOMSupportException {
    Object v;

    try {

	// A null target works only for static fields; an instance field makes get throw, which is then
	// wrapped.
	v = f.get(null);

    } catch (IllegalAccessException iae) {
	throw new NdCOMSupportException(errmsg, iae);
    } catch (IllegalArgumentException iare) {
	throw new NdCOMSupportException(errmsg, iare);
    }
    return v;
}

private static _Guid getIidFromClass(final Class c, final String errmsg) throws
        NdCOMSupportException {

     _Guid iid;
     Field f = getFieldOrThrow(c, "iid", errmsg);
     iid = (_Guid) getStaticFieldValue(f, errmsg);

     return iid;
 }


/**
 * {@inheritDoc}
 */
@Override
public boolean castTo(Class clazz, Object comObject, boolean[] success)
    throws NdCOMSupportException {
    final boolean isHandled;

    // False means this engine did not handle the request, and success[0] is then left untouched.
    // True means success[0] holds the answer, so the caller must pass an array of at least one
    // element.
    if (!COMSupport.isComClass(clazz) || !isComObject(comObject)) {
        isHandled = false;
    } else {
        isHandled = true;
        // The interface ID comes from a public static field named "iid" on the class; a missing or
        // unreadable field becomes NdCOMSupportException.
        final _Guid iid = getIidFromClass(clazz, ASSIGNMENT_CHECK_ERROR);

        try {
            success[0] = ComLib.supportsInterface(comObject, iid);
        } catch (RuntimeException re) {
            throw new NdCOMSupportException
                  (ASSIGNMENT_CHECK_ERROR, re);
        }
    }

    return isHandled;
}


/**
 * {@inheritDoc}
 */
@Override
public boolean isIdentical(Object comObject1, Object comObject2,
    							boolean[] success)
    throws NdCOMSupportException {
    final boolean isHandled;

    // Both objects must be COM objects; otherwise the call is not handled and success[0] is left
    // untouched.
    if (!isComObject(comObject1) || !isComObject(comObject2)) {
        isHandled = false;
    } else {
        isHandled = true;

        try {
            // COM identity is decided by comparing IUnknown pointers, not Java references.
            success[0] = ComLib.isEqualUnknown(comObject1, comObject2);
        } catch (RuntimeException re) {
            throw new NdCOMSupportException
                  (NdStrings.getString
                       ("ErrorCheckingIdentityBetweenTwoCOM"), re);
        }
    }

    return isHandled;
}


/**
 * {@inheritDoc}
 */
@Override
public void addRef(Object comObject)
    throws NdCOMSupportException {
    try {
        // This method calls ComLib.release on the object.
        ComLib.release(comObject);
    } catch (RuntimeException re) {
        throw new NdCOMSupportException
              (NdStrings.getString
                   ("ErrorCallingComLibReleaseOnObject"), re);
    }
}


/**
 * {@inheritDoc}
 */
@Override
public void release(Object comObject)
    throws NdCOMSupportException {
    try {
        ((Variant) comObject).VariantClear();
    } catch (RuntimeException re) {
        throw new NdCOMSupportException
              (NdStrings.getString
                   ("ErrorCallingVariantClearOnObject"), re);
    }
}


/**
 * {@inheritDoc}
 */
@Override
public String getVersionString()
    throws NdCOMSupportException {
    try {
        // A fresh GUID is created on each call, so two calls never return the same string.
        return Ole32.CoCreateGuid().toString();
    } catch (RuntimeException re) {
        throw new NdCOMSupportException
              (NdStrings.getString
                   ("ErrorCallingCoCreateGuid"), re);
    }
}
}
