/*
 * Loads thread settings once, during class initialization, from a non-localized resource bundle.
 * It also chooses, by platform, the classes that create native threads and thread-local variables.
 * The blocking code, such as NdSynchronousChannel, reads the interrupt-poll settings through the
 * static accessors, and the setters can overwrite them at run time. Thread locals are created by
 * delegating to the factory instantiated during initialization.
 */
package com.quarilix.system;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.ResourceBundle;

/**
 * Thread settings read from a resource bundle, and access to the native thread
 * factory and the thread-local factory of the current platform.
 */
  
public
class NdThreadUtil
{
    // --------------- Attributes --------------

    private static boolean isInterruptPollEnabled;
    /**
     * When true, the waits in NdSynchronousChannel are split into periods of
     * getInterruptPollPeriodMs, and the interrupt flag is checked between them.
     */
    public static boolean isInterruptPollEnabled() { return isInterruptPollEnabled; }
    public static void setInterruptPollEnabled(boolean isInterruptPollEnabled_) {
        NdThreadUtil.isInterruptPollEnabled = isInterruptPollEnabled_;
    }

    /**
     * The length of each of those waits in milliseconds. It is passed to Object.wait, where zero
     * means wait without limit.
     */
    private static long interruptPollPeriodMs;
    public static long getInterruptPollPeriodMs() { return interruptPollPeriodMs; }
    public static void setInterruptPollPeriodMs(long interruptPollPeriodMs_) {
        NdThreadUtil.interruptPollPeriodMs = interruptPollPeriodMs_;
    }

    /**
     * Read from the bundle like the other settings, but only stored and returned here.
     */
    private static long interruptRetryPeriodMs;
    public static long getInterruptRetryPeriodMs() { return interruptRetryPeriodMs; }
    public static void setInterruptRetryPeriodMs(long interruptRetryPeriodMs_) {
        NdThreadUtil.interruptRetryPeriodMs = interruptRetryPeriodMs_;
    }

    private static NdNativeThreadFactory nativeThreadFactory;
    public static final NdNativeThreadFactory getNativeThreadFactory() { return NdThreadUtil.nativeThreadFactory; }
    
    /**
     * The static block either sets this or fails class initialization, so it is set whenever
     * newThreadLocal can run.
     */
    private static NdThreadLocalFactory threadLocalFactory;
    
    public static final NdThreadLocal newThreadLocal() {
        return NdThreadUtil.threadLocalFactory.newThreadLocal();
    }
    
    public static final NdThreadLocal newThreadLocal(NdThreadLocalInitializer initializer_) {
        return NdThreadUtil.threadLocalFactory.newThreadLocal(initializer_);
    }

    private static final String resourceBundleName =
        "NdThreadUtilResources";

    static {
        // A missing key or an unparsable number aborts class initialization. The error is printed
        // and rethrown wrapped, so the class cannot be used. Boolean.valueOf gives false for any
        // text other than true, ignoring case, instead of failing.
        try {
            // The class object is cached in ndThreadUtilClass and used to locate the bundle.
            ResourceBundle bndl_ = NdIOUtil.getNonLocalizedResourceBundle(
                NdThreadUtil.ndThreadUtilClass == null 
                ? (NdThreadUtil.ndThreadUtilClass =
                    classForName("com.quarilix.system.NdThreadUtil") )
                :  NdThreadUtil.ndThreadUtilClass,
                resourceBundleName,
                NdProductInfo.getProductExternalResourceDirs("NdAdvisorCommon"));
            
            NdThreadUtil.isInterruptPollEnabled = 
                Boolean.valueOf(bndl_.getString("isInterruptPollEnabled")).booleanValue();
            NdThreadUtil.interruptPollPeriodMs =
                Long.valueOf(bndl_.getString("interruptPollPeriodMs")).longValue();
            NdThreadUtil.interruptRetryPeriodMs =
                Long.valueOf(bndl_.getString("interruptRetryPeriodMs")).longValue();
        } catch (Exception e_) {
            System.err.println(
                    NdStrings.formatWithArg("ExceptionReadThreadUtilResourceFile", resourceBundleName));
            System.err.println(e_.toString());
            throw new NdWrappedRuntimeException(
                    NdStrings.formatWithArg("ExceptionReadThreadUtilResourceFile", resourceBundleName),
                    e_);
        }

        String nativeThreadFactoryClassName = null;
        String threadLocalFactoryClassName = null;

        // With .NET support enabled, both factories are .NET ones. Otherwise, the Java version
        // picks between two native thread factories, and thread locals come from
        // NdThreadLocalJavaFactory, which is backed by ThreadLocal.
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            nativeThreadFactoryClassName = "com.quarilix.system.NdNativeDotNETThreadFactory";
            threadLocalFactoryClassName = "com.quarilix.system.NdThreadLocalDotNETFactory";
        } else {
            if (NdSystemProperties.isJavaVersionGreaterThan(NdSystemProperties.JAVA_VERSION_14))
                nativeThreadFactoryClassName = "com.quarilix.system.NdNativeJava5ThreadFactory";
            else
                nativeThreadFactoryClassName = "com.quarilix.system.NdNativeJavaThreadFactory";
            
            threadLocalFactoryClassName = "com.quarilix.system.NdThreadLocalJavaFactory";
        }

        // Factories are loaded by name, so only the chosen classes are loaded. A missing class, or
        // one without an accessible no-argument constructor, fails initialization.
        Class nativeThreadFactoryClass;
        try {
            nativeThreadFactoryClass = Class.forName(nativeThreadFactoryClassName);
        } catch (ClassNotFoundException e) {
            throw new NdWrappedRuntimeException(e);
        }

        try {
            nativeThreadFactory = (NdNativeThreadFactory)nativeThreadFactoryClass.newInstance();
        } catch (InstantiationException e) {
            throw new NdWrappedRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new NdWrappedRuntimeException(e);
        }

        Class threadLocalClass;
        try {
            threadLocalClass = Class.forName(threadLocalFactoryClassName);
        } catch (ClassNotFoundException e) {
            throw new NdWrappedRuntimeException(e);
        }

        try {
            threadLocalFactory = (NdThreadLocalFactory)threadLocalClass.newInstance();
        } catch (InstantiationException e) {
            throw new NdWrappedRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    // -------------------------------- Helper ----------------------------
    static Class ndThreadUtilClass;
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the lookup can be used
     * inside an expression.
     */
    static Class classForName(String className) {
        Class sclass_;
        try {
            sclass_ = Class.forName(className);
        } catch(ClassNotFoundException e_) {
            throw new NoClassDefFoundError(e_.getMessage());
        }
        return sclass_;
    }

} // public class NdThreadUtil
