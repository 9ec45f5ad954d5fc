/*
 * Chooses the counter and counter-info class names, plus an optional legacy timer name, from
 * whether .NET support is enabled and from the Java version, and passes them to the generic
 * counter factory base.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

/**
  *  The counter factory for timing the CPU time used by the 
  *  creating thread.
  */
public class NdThreadTimeCounterFactory extends NdGenericCounterFactory {

    /**
     * Without .NET support, Java below JAVA_VERSION_15 gets the native-backed NdThreadTimeCounter,
     * and newer Java gets NdJavaThreadTimeCounter.
     */
    private static String getCounterClassName() {
        if (!NdDotNETLib.isDotNETSupportEnabled()) {
           if (NdSystemProperties.isJavaVersionLessThan(NdSystemProperties.JAVA_VERSION_15)) {
            return "com.quarilix.util.NdThreadTimeCounter";
           }
           else {
                return "com.quarilix.util.NdJavaThreadTimeCounter";
           }
        }
        else {
    	   return "com.quarilix.util.NdDotNETThreadTimeCounter";
        }
    }

    private static String getCounterInfoClassName() {
	    if (!NdDotNETLib.isDotNETSupportEnabled()) {
        	return "com.quarilix.util.NdJavaThreadTimeCounterInfo";
        }
        else {
           return "com.quarilix.util.NdDotNETThreadTimeCounterInfo";
        }
    }

    /**
     * Only the pre-JAVA_VERSION_15 Java case, which uses the native counter, has a legacy timer
     * name; every other case passes null.
     */
    private static String getLegacyTimerName() {
        if (!NdDotNETLib.isDotNETSupportEnabled()) {
           if (NdSystemProperties.isJavaVersionLessThan(NdSystemProperties.JAVA_VERSION_15)) {
        	return "NdThreadTimer";
           }
           else {
                return null;
           }
        }
        else {
    	   return null;
        }
    }

    /**
      * Constructs an NdThreadTimeCounterFactory that creates the thread
      * time counter suited to the current platform.
      */
    public NdThreadTimeCounterFactory() {
	// The choice is made afresh on each construction.
	super(getCounterClassName(),
              getCounterInfoClassName(),
              getLegacyTimerName());
    }
}
