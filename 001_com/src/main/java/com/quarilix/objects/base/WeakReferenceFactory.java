/*
 * Picks one weak reference factory subclass for the running platform, loads it by name once and
 * hands the same instance to every caller. The create methods without data delegate to their
 * counterparts with null data, which subclasses implement.
 */
package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.Java2Support;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * <p>
 * Creates weak references, loading the factory implementation that fits the running platform.
 * </p>
 */

public abstract class WeakReferenceFactory {
    private static final String dotNetFactoryClassName = "com.quarilix.objects.dotnet.NdDotNETWeakReferenceFactory";
    private static final String java2FactoryClassName = "com.quarilix.objects.java2.NdJava2WeakReferenceFactory";
    private static final String msJavaFactoryClassName = "com.quarilix.objects.com.ms.NdMSJavaWeakReferenceFactory";
    private static final String javaFactoryClassName = "com.quarilix.objects.java.NdJavaWeakReferenceFactory";
    /**
     * Set only by a successful load in getInstance, and guarded by the class lock of the
     * synchronized getter.
     */
    private static WeakReferenceFactory instance;

    public static synchronized WeakReferenceFactory getInstance() {
        if (instance == null) {
            String factoryClassName;

            // Checks run in priority order: .NET support, then a Microsoft Java vendor, then Java
            // 2 support, otherwise the plain Java factory.
            if (NdDotNETLib.isDotNETSupportEnabled()) {
                factoryClassName = dotNetFactoryClassName;
            } else if (NdSystemProperties.getJavaVendorType() == NdSystemProperties.JAVA_VENDOR_MS) {
                factoryClassName = msJavaFactoryClassName;
            } else if (Java2Support.isEnabled()) {
                factoryClassName = java2FactoryClassName;
            } else {
                factoryClassName = javaFactoryClassName;
            }
            try {
                // Loaded reflectively through its no-argument constructor, so the chosen class
                // must be loadable and extend this class. Any failure, including a failed cast, is
                // wrapped with the class name and leaves instance null, so the next call tries
                // again.
                instance = (WeakReferenceFactory) Class.forName(factoryClassName).newInstance();
            } catch (Exception factoryEx) {
                throw new NdWrappedRuntimeException(NdStrings.formatWith1("UnableToLoadWeakReferenceFactory",
                        factoryClassName), factoryEx);
            }
        }
        return instance;
    }

    public CacheSlot createReference(Object value) {
        return createReferenceWithData(value, null);
    }

    public abstract CacheSlot createReferenceWithData(Object value, Object data);

    public CacheSlot createQueuedReference(Object value) {
        return createQueuedReferenceWithData(value, null);
    }

    public abstract CacheSlot createQueuedReferenceWithData(Object value, Object data);

    public abstract StaleAwareDictionary computeSample(int minSize, float minHitRatio);

    public abstract StaleAwareDictionary computeAggregate(int minSize, float minHitRatio);
}
