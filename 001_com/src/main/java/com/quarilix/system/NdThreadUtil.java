package com.quarilix.system;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.PropertyResourceBundle;

/**
 * Multithreading utility class, supplementing the Java Thread class.
 */
public class NdThreadUtil {

    /**
     * Check if interrupt polling is enabled.
     *
     * @return the value of the interrupt poll enabled flag.
     */
    public static boolean isInterruptPollEnabled() {
        return NdThreadUtil.interruptPollEnabled;
    }

    /**
     * Set (override) the interrupt polling enabled flag.
     */
    public static void setInterruptPollEnabled(boolean isEnabled) {
        NdThreadUtil.interruptPollEnabled = isEnabled;
    }

    /**
     * Get the interrupt poll period. The interrupt poll period is the period of time in
     * milliseconds that poll-capable methods will allow to elapse before polling for interrupts when interrupt polling
     * is enabled.
     *
     * @return the interrupt poll period in milliseconds.
     */
    public static long getInterruptPollPeriodMs() {
        return NdThreadUtil.interruptPollPeriodMs;
    }

    /**
     * Set (override) the interrupt polling period. The interrupt poll period is the period of
     * time in milliseconds that poll-capable methods will allow to elapse before polling for interrupts when interrupt
     * polling is enabled. This method does not enable/disable interrupt polling.
     *
     * @param pollPeriodMs poll period in milliseconds.
     */
    public static void setInterruptPollPeriodMs(long pollPeriodMs) {
        NdThreadUtil.interruptPollPeriodMs = pollPeriodMs;
    }

    /**
     * Get the interrupt retry period in milliseconds.
     *
     * @return the interrupt retry period read from the resource bundle or set later.
     */
    public static long getInterruptRetryPeriodMs() {
        return NdThreadUtil.interruptRetryPeriodMs;
    }

    /**
     * Set (override) the interrupt retry period in milliseconds.
     *
     * @param retryPeriodMs retry period in milliseconds.
     */
    public static void setInterruptRetryPeriodMs(long retryPeriodMs) {
        NdThreadUtil.interruptRetryPeriodMs = retryPeriodMs;
    }


    /**
     * Returns a native thread factory that is appropriate for the current platform.
     *
     * @return the native thread factory appropriate for the current platform.
     */
    public static final NdNativeThreadFactory getNativeThreadFactory() {
        return NdThreadUtil.nativeThreadFactory;
    }


    /**
     * Returns a new thread local that is appropriate for the current platform.
     *
     * @return a thread local appropriate for the current platform.
     */
    public static final NdThreadLocal newThreadLocal() {
        return NdThreadUtil.threadLocalFactory.newThreadLocal();
    }


    /**
     * Returns a new thread local for a given initializer that is appropriate for the current platform.
     *
     * @param initializer Initialization method for the internal value of thread local objects.
     * @return a thread local for the given initializer, appropriate for the current platform.
     */
    public static final NdThreadLocal newThreadLocal(NdThreadLocalInitializer initializer) {
        return NdThreadUtil.threadLocalFactory.newThreadLocal(initializer);
    }


    
    // Whether interrupt polling is enabled.
    private static boolean interruptPollEnabled;
    
    // Interrupt poll period.
    private static long interruptPollPeriodMs;
    
    // Interrupt retry period.
    private static long interruptRetryPeriodMs;
    
    // Native thread factory, which creates Java environment native threads
    private static NdNativeThreadFactory nativeThreadFactory;
    
    // Thread local factory. This factory returns thread local objects that work in the appropriate context in the current environment.
    private static NdThreadLocalFactory threadLocalFactory;
    
    // Static constructor initializes the interrupt polling settings, native thread factory, thread local factory,
    // and enables thread local Locale.
    static {
        
        // Read the interrupt polling flag, poll period and retry period from the resource bundle.
        try {
            // All three properties have to be present and parse correctly. Any failure makes class
            // initialisation fail, so any later use of this class fails too.
            PropertyResourceBundle resourceBundle = NdIOUtil.getNonLocalizedResourceBundle(
                    NdThreadUtil.class, NdThreadUtil.resourceBundleName, NdProductInfo.getProductExternalResourceDirs("NdAdvisorCommon"));
            // Boolean.valueOf is false for any text other than "true", ignoring case, so a value
            // with a typo turns polling off instead of failing.
            interruptPollEnabled = (Boolean.valueOf(resourceBundle.getString(NdThreadUtil.PROPERTYNAME_INTERRUPT_POLL_ENABLED))).booleanValue();
            interruptPollPeriodMs = (Long.valueOf(resourceBundle.getString(NdThreadUtil.PROPERTYNAME_INTERRUPT_POLL_PERIOD_MS))).longValue();
            interruptRetryPeriodMs = (Long.valueOf(resourceBundle.getString(NdThreadUtil.PROPERTYNAME_INTERRUPT_RETRY_PERIOD_MS))).longValue();
        } catch (Exception e) {
            System.err.println(NdStrings.formatWithArg("ExceptionReadThreadUtilResourceFile", NdThreadUtil.resourceBundleName));
            System.err.println(e.toString());
            // The message is printed before it is thrown, because an error during static
            // initialisation reaches callers only as a wrapped initializer error.
            throw new NdWrappedRuntimeException(NdStrings.formatWithArg("ExceptionReadThreadUtilResourceFile", NdThreadUtil.resourceBundleName), e);
        }

        // Set the native thread factory, and thread local factory.
        String currNativeThreadFactoryClassName = null;
        String currThreadLocalFactoryClassName = null;
        // Factories are picked by class name and loaded by reflection, so classes for the platform
        // not in use are never referenced directly.
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            currNativeThreadFactoryClassName = "com.quarilix.system.NdNativeDotNETThreadFactory";
            currThreadLocalFactoryClassName = "com.quarilix.system.NdThreadLocalDotNETFactory";
        } else {
            // Any Java version above 1.4 gets the Java 5 native thread factory, and older ones get
            // the plain one.
            if (NdSystemProperties.isJavaVersionGreaterThan(NdSystemProperties.JAVA_VERSION_14)) {
                currNativeThreadFactoryClassName = "com.quarilix.system.NdNativeJava5ThreadFactory";
            } else {
                currNativeThreadFactoryClassName = "com.quarilix.system.NdNativeJavaThreadFactory";
            }
            currThreadLocalFactoryClassName = "com.quarilix.system.NdThreadLocalJavaFactory";
        }
        // Instantiate the native thread factory by reflection.
        Class currNativeThreadFactoryClass = null;
        try {
            currNativeThreadFactoryClass = Class.forName(currNativeThreadFactoryClassName);
        } catch (ClassNotFoundException e) {
            throw new NdWrappedRuntimeException(e);
        }
        try {
            NdThreadUtil.nativeThreadFactory =
                (NdNativeThreadFactory)currNativeThreadFactoryClass.newInstance();
        } catch (InstantiationException e) {
            throw new NdWrappedRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new NdWrappedRuntimeException(e);
        }

        //     Instantiate the thread local factory.
        Class currThreadLocalFactoryClass = null;
        try {
            currThreadLocalFactoryClass = Class.forName(currThreadLocalFactoryClassName);
        } catch (ClassNotFoundException e) {
            throw new NdWrappedRuntimeException(e);
        }
        try {
            NdThreadUtil.threadLocalFactory =
                (NdThreadLocalFactory)currThreadLocalFactoryClass.newInstance();
        } catch (InstantiationException e) {
            throw new NdWrappedRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new NdWrappedRuntimeException(e);
        }
        // Thread local Locale is enabled at the time of initialization of this class.
        NdThreadLocalLocale.enableLocaleThreadLocal();
    }
    
    private static final String resourceBundleName = "NdThreadUtilResources";
    private static final String PROPERTYNAME_INTERRUPT_POLL_ENABLED = "isInterruptPollEnabled";
    private static final String PROPERTYNAME_INTERRUPT_POLL_PERIOD_MS = "interruptPollPeriodMs";
    private static final String PROPERTYNAME_INTERRUPT_RETRY_PERIOD_MS = "interruptRetryPeriodMs";

}
