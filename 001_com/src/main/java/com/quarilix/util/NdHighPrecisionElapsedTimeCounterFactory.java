/*
 * Chooses, by class name, which elapsed-time counter and counter-info classes the generic factory
 * gets, plus an optional timer name. .NET support wins when enabled; otherwise Java versions below
 * JAVA_VERSION_15 get the native-method counter with a named timer, and later versions get the
 * Java counter with no timer.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

/**
 * Factory for creating the high precision elapsed time counter.
 * 
 */
public class NdHighPrecisionElapsedTimeCounterFactory extends NdGenericCounterFactory {

    /**
     * These three branches must stay in step with counterInfoClassName, so that each counter class
     * is paired with its matching info class.
     */
    private static String counterClassName() {
        if (!NdDotNETLib.isDotNETSupportEnabled()) {
            if (NdSystemProperties.isJavaVersionLessThan(NdSystemProperties.JAVA_VERSION_15)) {
                return "com.quarilix.util.NdHighPrecisionElapsedTimeCounter"; //$NON-NLS-1$
            } else {
                return "com.quarilix.util.NdJavaHighPrecisionElapsedTimeCounter"; //$NON-NLS-1$
            }
        } else {
            return "com.quarilix.util.NdDotNETHighPrecisionElapsedTimeCounter"; //$NON-NLS-1$
        }
    }
    
    private static String counterInfoClassName() {
        if (!NdDotNETLib.isDotNETSupportEnabled()) {
            if (NdSystemProperties.isJavaVersionLessThan(NdSystemProperties.JAVA_VERSION_15)) {
                return "com.quarilix.util.NdHighPrecisionElapsedTimeCounterInfo"; //$NON-NLS-1$
            } else {
                return "com.quarilix.util.NdJavaHighPrecisionElapsedTimeCounterInfo"; //$NON-NLS-1$
            }
        } else {
            return "com.quarilix.util.NdDotNETHighPrecisionElapsedTimeCounterInfo"; //$NON-NLS-1$
        }
    }

    /**
     * Returns a name only in the case where counterClassName picks the native-method counter; the
     * .NET and newer-Java cases give null.
     */
    private static String timerName() {
        if (NdDotNETLib.isDotNETSupportEnabled() || !NdSystemProperties.isJavaVersionLessThan(NdSystemProperties.JAVA_VERSION_15)) {
            return null;
        }
        return "NdHighPrecisionTimer"; //$NON-NLS-1$
    }

    /**
     * All three names come from the same two checks, made when the factory is constructed.
     */
    public NdHighPrecisionElapsedTimeCounterFactory() {
        super(counterClassName(), counterInfoClassName(), timerName());
    }
}
