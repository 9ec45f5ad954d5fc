/*
 * Decides whether two objects count as the same external object, and computes matching identity
 * hash codes, by asking each enabled support library (COM, EJB, CORBA, Orbix2) in a fixed order
 * and then falling back to value-type rules. The constructor records once which libraries are
 * enabled. When .NET support is on, it also obtains a mutable value comparator.
 * isCustomComparisonClass, areIdentical and identityHashCode all consult those recorded flags.
 * Each library call reports through a one-element array held on the instance and returns true only
 * when it handled the input, so the first library that claims the objects decides the result.
 */
package com.quarilix.objects.base;

import com.quarilix.objects.com.NdCOMSupportException;
import com.quarilix.objects.com.ClassChecks;
import com.quarilix.objects.corba.NdCORBAException;
import com.quarilix.objects.corba.NdCORBALib;
import com.quarilix.objects.corba.orbix2.Orbix2Exception;
import com.quarilix.objects.corba.orbix2.Orbix2Lib;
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
 * A standard implementation of NdIdentityComparator.
 *
 */
public final class StdExternalObjectComparator extends Object implements NdIdentityComparator, NdExternalObjectComparatorTypeInfo, Cloneable {

        /**
         * Stays null until the first CORBA object is hashed, then holds the result of
         * orbInitWithProperties for reuse by later hash calls.
         */
        private Object identityHashHelper;
        /**
         * Null when .NET support was disabled at construction, so every use first checks for null.
         */
        private final NdMutableValueObjectComparator mutableValueComparator;
        private final NdClassLoadingContextProvider classLoadingContextProvider;
        /**
         * Used only as the last fallback in identityHashCode, for objects that no library and no
         * mutable-value rule claimed.
         */
        private final NdIdentityComparator defaultComparator = NdDotNETLib.getIdentityComparator();
        /**
         * These four flags are fixed at construction and gate the matching library check in all
         * three public methods.
         */
        private final boolean comSupportEnabled;
        private final boolean ejbSupportEnabled;
        private final boolean corbaSupportEnabled;
        private final boolean orbix2SupportEnabled;
        /**
         * Out-parameter reused by every library identity check: a library writes element 0, and
         * the method returns it only when the library call itself returned true.
         */
        private final boolean[] identicalResult = new boolean[1];
        /**
         * Same out-parameter pattern as identicalResult, used by the library hash calls.
         */
        private final int[] hashCodeResult = new int[1];

        /**
         * Constructs a StdExternalObjectComparator and records which of the
         * support libraries are enabled.
         */
        public StdExternalObjectComparator(NdSupportLibraries supportLibraries, NdClassLoadingContextProvider classLoadingContextProvider) {
                super();

                // Both arguments are required, since the provider is dereferenced on every
                // areIdentical and identityHashCode call.
                NdBaseObject.advAssert(supportLibraries != null);
                NdBaseObject.advAssert(classLoadingContextProvider != null);

                this.classLoadingContextProvider = classLoadingContextProvider;

                // The .NET check takes no supportLibraries argument, unlike the four library
                // checks below.
                if (NdDotNETLib.isDotNETSupportEnabled()) {
                        try {
                                this.mutableValueComparator = NdDotNETLib.getMutableDotNETValueObjectComparator();
                        } catch (NdDotNETSupportException e) {
                                // Wraps the checked exception so the constructor needs no throws
                                // clause.
                                throw new NdWrappedRuntimeException(e);
                        }
                } else {
                        this.mutableValueComparator = null;
                }

                comSupportEnabled = ClassChecks.isComEnabled(supportLibraries);
                // Each enabled-state line is printed to standard output only while the
                // support-library debug mode property is on.
                if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
                        System.out.println((new StringBuffer()).append("SupportLibs: NdStdExternalObjectComparator.areIdentical").append(" calling isCOMSupportEnabled").append(" enabled = ").append(comSupportEnabled).toString());
                }

                ejbSupportEnabled = NdEJBLib.isEJBSupportEnabled(supportLibraries);
                if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
                        System.out.println((new StringBuffer()).append("SupportLibs: NdStdExternalObjectComparator.areIdentical").append(" calling isEJBSupportEnabled").append(" enabled = ").append(ejbSupportEnabled).toString());
                }

                corbaSupportEnabled = NdCORBALib.isCorbaSupportEnabled(supportLibraries);
                if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
                        System.out.println((new StringBuffer()).append("SupportLibs: NdStdExternalObjectComparator.areIdentical").append(" calling isCORBASupportEnabled").append(" enabled = ").append(corbaSupportEnabled).toString());
                }

                orbix2SupportEnabled = Orbix2Lib.isOrbix2Supported(supportLibraries);
                if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
                        System.out.println((new StringBuffer()).append("SupportLibs: NdStdExternalObjectComparator.areIdentical").append(" calling isOrbix2SupportEnabled").append(" enabled = ").append(orbix2SupportEnabled).toString());
                }
        }

        /**
         * Object.clone makes a shallow copy, so a clone shares the comparator, the result arrays
         * and any CORBA helper already created.
         */
        public Object clone() {
                try {
                    return super.clone();
                } catch (CloneNotSupportedException e) {
                    // The class implements Cloneable, so this branch only converts the checked
                    // exception's signature.
                    throw new InternalError(e.toString());
                }
        }

        private String identityErrorMessage(Object obj0, Object obj1) {
            return NdStrings.formatWith2("ErrorComparingIdentityObjectAndObject", obj0, obj1);
        }

        private String hashCodeErrorMessage(Object obj) {
            return NdStrings.formatWith1("ErrorComputingIdentityHashCodeOfObject", obj);
        }

        /**
         * Checks whether objects of the class could potentially
         * be involved as one of the first two arguments in a call
         * to the areIdentical() method of this
         * NdIdentityComparator below.
         *
         * @param cls The class to check.
         * @return boolean <code>true</code> if objects of the class could
         *         potentially be involved; otherwise <code>false</code>.
         */
        public boolean isCustomComparisonClass(Class cls) {
                boolean result = false;
                // Object.class is accepted outright, because a value typed as Object may hold an
                // instance of any class the checks below recognise.
                if (cls.equals(Object.class)) {
                        result = true;
                } else {
                        // Checks run in order and stop at the first that returns true; each
                        // library check is skipped when that library is disabled. For example, a
                        // class accepted by isMutableJavaValueClass returns true without
                        // consulting COM.
                        if (mutableValueComparator != null) {
                                result = mutableValueComparator.couldBeMutableValueObject(cls);
                        }
                        if (!result) {
                                // Unlike the library checks, this Java value-class test is not
                                // gated by any flag.
                                result = NdMutableJavaValueObjectComparator.isMutableJavaValueClass(cls);
                        }
                        if (!result && comSupportEnabled) {
                                result = ClassChecks.isComClass(cls);
                        }
                        if (!result && ejbSupportEnabled) {
                                result = NdEJBLib.couldBeEJBObject(cls);
                        }
                        if (!result && corbaSupportEnabled) {
                                result = NdCORBALib.isCorbaClass(cls);
                        }
                        if (!result && orbix2SupportEnabled) {
                                result = Orbix2Lib.isOrbix2Type(cls);
                        }
                }
                return result;
        }

        public boolean areIdentical(Object obj0, Object obj1) {
                // The same reference, including both null, counts as identical before any library
                // is consulted.
                if (obj0 == obj1) {
                        return true;
                }
                // Exactly one null means not identical, so the libraries below never receive a
                // null.
                if (obj0 == null) {
                        return false;
                }
                if (obj1 == null) {
                    return false;
                }

                // A library returning false passes the pair on. The order COM, EJB, CORBA, Orbix2
                // decides which verdict wins when several could claim the objects.
                if (comSupportEnabled) {
                    boolean[] identical = identicalResult;
                    try {
                        if (ClassChecks.isComEqual(obj0, obj1, identical)) {
                            return identical[0];
                        }
                    } catch (NdCOMSupportException e) {
                        // Library failures become unchecked exceptions whose message names both
                        // objects.
                        throw new NdWrappedRuntimeException(identityErrorMessage(obj0, obj1), e);
                    }
                }
                if (ejbSupportEnabled) {
                    boolean[] identical = identicalResult;
                    try {
                        if (NdEJBLib.checkIdentity(obj0, obj1, identical)) {
                            return identical[0];
                        }
                    } catch (NdEJBSupportException e) {
                        throw new NdWrappedRuntimeException(identityErrorMessage(obj0, obj1), e);
                    }
                }
                if (corbaSupportEnabled) {
                    boolean[] identical = identicalResult;
                    try {
                        if (NdCORBALib.isEquivalent(obj0,obj1, identical)) {
                            return identical[0];
                        }
                    } catch (NdCORBAException e) {
                        throw new NdWrappedRuntimeException(identityErrorMessage(obj0, obj1), e);
                    }
                }
                if (orbix2SupportEnabled) {
                   boolean[] identical = identicalResult;
                    try {
                        if (Orbix2Lib.sameIdentity(obj0,obj1, identical)) {
                            return identical[0];
                        }
                    } catch (Orbix2Exception e) {
                        throw new NdWrappedRuntimeException(identityErrorMessage(obj0, obj1), e);
                    }
                }

                // The class of obj0 alone chooses the fallback rule, and it is resolved through
                // the provider's current loading context on every call.
                Class objClass = NdDefaultClassLoadingContext.getClassForObject(classLoadingContextProvider.getClassLoadingContext(), obj0);
                // Mutable .NET value types delegate both identity and hashing to the same
                // comparator, keeping the two consistent.
                if (mutableValueComparator != null && mutableValueComparator.isMutableValueType(objClass)) {
                   return mutableValueComparator.areIdentical(obj0, obj1);
                } else if (NdMutableJavaValueObjectComparator.isDeclaredMutableClass(objClass)) {
                        return obj0 == obj1;
                } else {
                        // Any other class falls back to its own equals.
                        return obj0.equals(obj1);
                }
        }

        /**
         * Consults the libraries in the same order as areIdentical, each returning its hash
         * through hashCodeResult when it claims the object.
         */
        public int identityHashCode(Object obj) {

            if (comSupportEnabled) {
                int[] result = hashCodeResult;
                try {
                    if (ClassChecks.getComIdentityHash(obj, result)) {
                        return result[0];
                    }
                } catch (NdCOMSupportException e) {
                    // A library failure is rethrown unchecked, with a message naming the object.
                    throw new NdWrappedRuntimeException(hashCodeErrorMessage(obj), e);
                }
            }
            if (ejbSupportEnabled) {
                int[] result = hashCodeResult;
                try {
                    if (NdEJBLib.computeIdentityHashCode(obj, result)) {
                        return result[0];
                    }
                } catch (NdEJBSupportException e) {
                    throw new NdWrappedRuntimeException(hashCodeErrorMessage(obj), e);
                }
            }
            // CORBA is consulted only when obj is a CORBA object, so the helper is created only
            // when such an object is first hashed.
            if (corbaSupportEnabled && NdCORBALib.isCorbaObject(obj)) {
                int[] result = hashCodeResult;
                try {
                    // The helper is created once per instance and reused by every later CORBA
                    // hash.
                    if (identityHashHelper == null) {
                        identityHashHelper = NdCORBALib.orbInitWithProperties(null, null);
                    }
                    if (NdCORBALib.objectHashCode(identityHashHelper, obj, result) ) {
                        return result[0];
                    }
                } catch (NdCORBAException e) {
                    throw new NdWrappedRuntimeException(hashCodeErrorMessage(obj), e);
                }
            }
            if (orbix2SupportEnabled) {
                int[] result = hashCodeResult;
                try {
                    if (Orbix2Lib.identityHashCode(obj, result)) {
                        return result[0];
                    }
                } catch (Orbix2Exception e) {
                    throw new NdWrappedRuntimeException(hashCodeErrorMessage(obj), e);
                }
            }

            // The fallback order mirrors areIdentical: mutable .NET value type, then declared
            // mutable Java class, then the default.
            Class objClass = NdDefaultClassLoadingContext.getClassForObject(classLoadingContextProvider.getClassLoadingContext(), obj);
            if (mutableValueComparator != null &&  mutableValueComparator.isMutableValueType(objClass)) {
                return mutableValueComparator.identityHashCode(obj);
            } else if (NdMutableJavaValueObjectComparator.isDeclaredMutableClass(objClass)) {
                // Reference identity hashing matches the reference comparison areIdentical uses
                // for these classes.
                return System.identityHashCode(obj);
            } else {
                // All remaining objects use the identity comparator obtained from NdDotNETLib when
                // this instance was built.
                return defaultComparator.identityHashCode(obj);
            }
        }

}
