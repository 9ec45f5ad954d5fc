/*
 * Decides identity, and a matching identity hash, for any pair of objects. It first asks, in a
 * fixed order, the COM, EJB, CORBA and Orbix2 helpers that the support libraries enabled at
 * construction. It then falls back to the .NET mutable value comparator, to reference identity for
 * declared mutable Java classes, or to equals and the .NET identity comparator. Each helper
 * reports whether it decided and writes its answer into a one-element buffer held by the instance.
 * areIdentical and identityHashCode walk the same order.
 */
package com.quarilix.objects.base;

import com.quarilix.objects.com.NdCOMSupportException;
import com.quarilix.objects.com.ComSupport;
import com.quarilix.objects.corba.NdCORBAException;
import com.quarilix.objects.corba.NdCORBALib;
import com.quarilix.objects.corba.orbix2.Orbix2Exception;
import com.quarilix.objects.corba.orbix2.Orbix2Support;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.quarilix.objects.ejb.NdEJBLib;
import com.quarilix.objects.ejb.NdEJBSupportException;
import com.quarilix.objects.java.NdMutableJavaValueObjectComparator;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContextProvider;
import com.quarilix.util.NdIdentityComparator;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * <p>
 * Checks the <em>identity</em> of two external or core Java objects, asking the enabled COM, EJB, CORBA and Orbix2
 * support first and falling back to mutable value comparison or <code>equals()</code>.
 * </p>
 */

public final class ExternalObjectComparator implements NdIdentityComparator, NdExternalObjectComparatorTypeInfo, Cloneable {
    /**
     * Created by the first identityHashCode call that meets a CORBA object, then reused for every
     * later CORBA hash.
     */
    private Object corbaHashHelper;
    /**
     * Null unless .NET support was enabled when this instance was built.
     */
    private final NdMutableValueObjectComparator mutableValueComparator;
    private final NdClassLoadingContextProvider classLoadingContextProvider;
    private final NdIdentityComparator identityComparator = NdDotNETLib.getIdentityComparator();
    /**
     * The four support flags are final and computed once from the libraries given to the
     * constructor, so later changes to those libraries do not affect this instance.
     */
    private final boolean comSupportEnabled;
    private final boolean ejbSupportEnabled;
    private final boolean corbaSupportEnabled;
    private final boolean orbix2SupportEnabled;
    /**
     * One-element out-parameters reused by every call: a helper returns true when it decided and
     * leaves its result in element 0.
     */
    private final boolean[] identityResultBuffer = new boolean[1];
    private final int[] hashCodeBuffer = new int[1];

    ////////////////////////////////////////////////////////////////////////////
    // Construction
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs a new instance of this class.
     * 
     * @param libs
     *            list of support libraries to be checked for COM/EJB/CORBA classes
     * @param contextProvider
     *            provides the class loading context used to resolve object classes
     */
    public ExternalObjectComparator(NdSupportLibraries libs, NdClassLoadingContextProvider contextProvider) {
        super();
        NdBaseObject.advAssert(libs != null);
        NdBaseObject.advAssert(contextProvider != null);
        classLoadingContextProvider = contextProvider;
        // A failure to get the .NET comparator is rethrown unchecked, so construction fails
        // instead of leaving the comparator null while .NET support is on.
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            try {
                mutableValueComparator = NdDotNETLib.getMutableDotNETValueObjectComparator();
            } catch (NdDotNETSupportException dotNetEx) {
                throw new NdWrappedRuntimeException(dotNetEx);
            }
        } else {
            mutableValueComparator = null;
        }
        comSupportEnabled = ComSupport.isComRequested(libs);
        // Each flag is printed to standard output only when the support library debug mode is
        // enabled.
        if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
            System.out
                    .println("SupportLibs: NdStdExternalObjectComparator.areIdentical calling isCOMSupportEnabled enabled = "
                            + comSupportEnabled);
        }
        ejbSupportEnabled = NdEJBLib.isEJBSupportEnabled(libs);
        if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
            System.out
                    .println("SupportLibs: NdStdExternalObjectComparator.areIdentical calling isEJBSupportEnabled enabled = "
                            + ejbSupportEnabled);
        }
        corbaSupportEnabled = NdCORBALib.isCorbaSupportEnabled(libs);
        if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
            System.out
                    .println("SupportLibs: NdStdExternalObjectComparator.areIdentical calling isCORBASupportEnabled enabled = "
                            + corbaSupportEnabled);
        }
        orbix2SupportEnabled = Orbix2Support.isEnabledByLibraries(libs);
        if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
            System.out
                    .println("SupportLibs: NdStdExternalObjectComparator.areIdentical calling isOrbix2SupportEnabled enabled = "
                            + orbix2SupportEnabled);
        }
    }

    /**
     * Object.clone copies fields shallowly, so a clone shares the buffers, the comparators and any
     * CORBA helper with this instance; the catch cannot fire because the class implements
     * Cloneable.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException cloneEx) {
            throw new InternalError(cloneEx.toString());
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Helpers
    ////////////////////////////////////////////////////////////////////////////

    private String identityErrorMessage(Object obj1, Object obj2) {
        // Both messages are built from a resource key and the objects involved, and they become
        // the text of the wrapped runtime exception.
        return NdStrings.formatWith2("ErrorComparingIdentityObjectAndObject", obj1, obj2);
    }

    private String hashCodeErrorMessage(Object object) {
        return NdStrings.formatWith1("ErrorComputingIdentityHashCodeOfObject", object);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Identity Implementation
    ////////////////////////////////////////////////////////////////////////////

    /**
     * <p>
     * Returns <code>true</code> if the class specified is <code>Object</code>, or could be a mutable value class or a
     * class handled by one of the enabled COM, EJB, CORBA or Orbix2 supports. Otherwise it returns <code>false</code>.
     * </p>
     * 
     * @param aClass -
     *            the class to test
     */
    public boolean isCustomComparisonClass(final Class aClass) {
        boolean isCustom;

        // Object is accepted before any other test. Each later test runs only while none before it
        // has matched, and a support test runs only if its flag is on.
        if (aClass.equals(Object.class)) {
            isCustom = true;
        } else {
            if (mutableValueComparator != null) {
                isCustom = mutableValueComparator.couldBeMutableValueObject(aClass);
            } else {
                isCustom = false;
            }
            if (!isCustom) {
                isCustom = NdMutableJavaValueObjectComparator.isMutableJavaValueClass(aClass);
            }
            if (!isCustom && comSupportEnabled) {
                isCustom = ComSupport.isComClass(aClass);
            }
            if (!isCustom && ejbSupportEnabled) {
                isCustom = NdEJBLib.couldBeEJBObject(aClass);
            }
            if (!isCustom && corbaSupportEnabled) {
                isCustom = NdCORBALib.isCorbaClass(aClass);
            }
            if (!isCustom && orbix2SupportEnabled) {
                isCustom = Orbix2Support.isOrbix2Related(aClass);
            }
        }
        return isCustom;
    }

    /**
     * Checks to see if these two objects are <i>identical</i>.
     * 
     * @param obj1
     *            the first object to compare
     * @param obj2
     *            the second object to compare
     * @return <code>true</code> if the objects passed are identical
     * 
     * @see java.lang.Object#equals(Object)
     */
    public boolean areIdentical(Object obj1, Object obj2) {
        // Equal references, including two nulls, are identical; exactly one null is not, so no
        // helper below ever receives a null.
        if (obj1 == obj2) {
            return true;
        } else if (obj1 == null) {
            return false;
        } else if (obj2 == null) {
            return false;
        }
        // The first enabled helper that recognises the pair decides. A helper that declines
        // returns false and the next one is tried. Helper exceptions are wrapped with a message
        // naming both objects.
        if (comSupportEnabled) {
            boolean[] resultBuffer = identityResultBuffer;

            try {
                if (ComSupport.checkComIdentity(obj1, obj2, resultBuffer)) {
                    return resultBuffer[0];
                }
            } catch (NdCOMSupportException comEx) {
                throw new NdWrappedRuntimeException(identityErrorMessage(obj1, obj2), comEx);
            }
        }
        if (ejbSupportEnabled) {
            boolean[] resultBuffer = identityResultBuffer;

            try {
                if (NdEJBLib.checkIdentity(obj1, obj2, resultBuffer)) {
                    return resultBuffer[0];
                }
            } catch (NdEJBSupportException ejbEx) {
                throw new NdWrappedRuntimeException(identityErrorMessage(obj1, obj2), ejbEx);
            }
        }
        if (corbaSupportEnabled) {
            boolean[] resultBuffer = identityResultBuffer;

            try {
                if (NdCORBALib.isEquivalent(obj1, obj2, resultBuffer)) {
                    return resultBuffer[0];
                }
            } catch (NdCORBAException corbaEx) {
                throw new NdWrappedRuntimeException(identityErrorMessage(obj1, obj2), corbaEx);
            }
        }
        if (orbix2SupportEnabled) {
            boolean[] resultBuffer = identityResultBuffer;

            try {
                if (Orbix2Support.sameIdentity(obj1, obj2, resultBuffer)) {
                    return resultBuffer[0];
                }
            } catch (Orbix2Exception corbaEx) {
                throw new NdWrappedRuntimeException(identityErrorMessage(obj1, obj2), corbaEx);
            }
        }
        // The class is resolved for obj1 only, through the current class loading context, and it
        // alone decides which fallback applies.
        Class objClass = NdDefaultClassLoadingContext.getClassForObject(classLoadingContextProvider
                .getClassLoadingContext(), obj1);

        // The .NET comparator is consulted only when it exists and reports the resolved class as a
        // mutable value type; in that case it decides alone.
        if (mutableValueComparator != null && mutableValueComparator.isMutableValueType(objClass)) {
            return mutableValueComparator.areIdentical(obj1, obj2);
        }
        // Because the reference test at the top has already failed, this returns false for every
        // instance of a declared mutable class, so two distinct objects are never identical
        // however equal their state.
        if (NdMutableJavaValueObjectComparator.isDeclaredMutableClass(objClass)) {
            return obj1 == obj2;
        }
        // Plain value objects use equals; for example, two distinct Integer objects holding 5 are
        // identical.
        return obj1.equals(obj2);
    }

    /**
     * Returns a hashCode value that is consistent with areIdentical().
     * 
     * @param object
     *            the object whose hashCode value is desired
     * @return the identity hashCode value of the specified object
     * 
     * @see java.lang.Object#hashCode()
     */
    public int identityHashCode(Object object) {
        // Tries the helpers in the same order as areIdentical and returns the first hash a helper
        // reports in hashCodeBuffer.
        if (comSupportEnabled) {
            int[] resultBuffer = hashCodeBuffer;

            try {
                if (ComSupport.computeIdentityHash(object, resultBuffer)) {
                    return resultBuffer[0];
                }
            } catch (NdCOMSupportException comEx) {
                throw new NdWrappedRuntimeException(hashCodeErrorMessage(object), comEx);
            }
        }
        if (ejbSupportEnabled) {
            int[] resultBuffer = hashCodeBuffer;

            try {
                if (NdEJBLib.computeIdentityHashCode(object, resultBuffer)) {
                    return resultBuffer[0];
                }
            } catch (NdEJBSupportException ejbEx) {
                throw new NdWrappedRuntimeException(hashCodeErrorMessage(object), ejbEx);
            }
        }
        // CORBA is asked only about objects it recognises, and its helper object is created with
        // null arguments the first time such an object is seen.
        if (corbaSupportEnabled) {
            if (NdCORBALib.isCorbaObject(object)) {
                int[] resultBuffer = hashCodeBuffer;

                try {
                    if (corbaHashHelper == null) {
                        corbaHashHelper = NdCORBALib.orbInitWithProperties(null, null);
                    }
                    if (NdCORBALib.objectHashCode(corbaHashHelper, object, resultBuffer)) {
                        return resultBuffer[0];
                    }
                } catch (NdCORBAException corbaEx) {
                    throw new NdWrappedRuntimeException(hashCodeErrorMessage(object), corbaEx);
                }
            }
        }
        if (orbix2SupportEnabled) {
            int[] resultBuffer = hashCodeBuffer;

            try {
                if (Orbix2Support.computeIdentityHash(object, resultBuffer)) {
                    return resultBuffer[0];
                }
            } catch (Orbix2Exception orbix2Ex) {
                throw new NdWrappedRuntimeException(hashCodeErrorMessage(object), orbix2Ex);
            }
        }
        Class objClass = NdDefaultClassLoadingContext.getClassForObject(classLoadingContextProvider
                .getClassLoadingContext(), object);

        if (mutableValueComparator != null && mutableValueComparator.isMutableValueType(objClass)) {
            return mutableValueComparator.identityHashCode(object);
        }
        // System.identityHashCode depends only on the reference, not on the object's state, which
        // matches the reference comparison areIdentical uses for these classes.
        if (NdMutableJavaValueObjectComparator.isDeclaredMutableClass(objClass)) {
            return System.identityHashCode(object);
        }
        // Everything else uses the identity comparator taken from the .NET library when the field
        // was initialised, paired with the equals fallback in areIdentical.
        return identityComparator.identityHashCode(object);
    }
}
