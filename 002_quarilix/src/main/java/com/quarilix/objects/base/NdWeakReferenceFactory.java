/*
 * Picks one of four platform-specific factory classes, loads it by name through reflection on
 * first use, and caches that single instance in a static field. Subclasses create weak reference
 * slots and maps.
 */
package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.Java2Lib;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Creates weak references and maps through a platform-specific factory,
 * loaded by class name on first use.
 */
public abstract class NdWeakReferenceFactory {

  private static final String DOTNET_FACTORY_CLASS = "com.quarilix.objects.dotnet.NdDotNETWeakReferenceFactory";
  private static final String JAVA2_FACTORY_CLASS = "com.quarilix.objects.java2.NdJava2WeakReferenceFactory";
  private static final String MS_FACTORY_CLASS = "com.quarilix.objects.com.ms.NdMSJavaWeakReferenceFactory";
  private static final String JAVA_FACTORY_CLASS = "com.quarilix.objects.java.NdJavaWeakReferenceFactory";

  private static NdWeakReferenceFactory instance;

  /**
   * Synchronization makes racing threads share the one instance created.
   */
  public static synchronized NdWeakReferenceFactory getInstance() {
    if (instance == null) {
      String factoryClassName;
      // .NET support wins over the MS vendor check, which wins over Java2; the plain Java factory
      // is the fallback.
      if (NdDotNETLib.isDotNETSupportEnabled()) {
        factoryClassName = DOTNET_FACTORY_CLASS;
      } else if (NdSystemProperties.getJavaVendorType() == NdSystemProperties.JAVA_VENDOR_MS) {
        factoryClassName = MS_FACTORY_CLASS;
      } else if (Java2Lib.isJava2Enabled()) {
        factoryClassName = JAVA2_FACTORY_CLASS;
      } else {
        factoryClassName = JAVA_FACTORY_CLASS;
      }
      try {
        // The chosen class needs a public no-argument constructor. On failure the instance stays
        // null, so a later call tries again.
        instance = (NdWeakReferenceFactory)Class.forName(factoryClassName).newInstance();
      } catch (Exception e) {
        throw new NdWrappedRuntimeException(NdStrings.formatWith1("UnableToLoadWeakReferenceFactory", factoryClassName), e);
      }
    }
    return instance;
  } // getInstance

  /**
   * A plain weak reference is a pair whose strong referent is null.
   */
  public CacheSlot createWeakReference(Object referent) {
    return createWeakReferencePair(referent, null);
  } // createWeakReference

  public abstract CacheSlot createWeakReferencePair(Object referent, Object strongReferent);

  public abstract ObjectMap createMap (int initialCapacity, float loadFactor);

  public abstract ObjectMap createSyncMap (int initialCapacity, float loadFactor);

} // NdWeakReferenceFactory
