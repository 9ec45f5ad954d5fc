package com.quarilix.objects.base;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps class providers in registration order, with a cache from a requested class to its first
 * matching provider.
 */
public abstract class ClassProviderRegistry extends BaseExternalClassProvider  {

  /**
   * The list of registered class providers.
   */
  private Vector providers;
  /**
   * Array copy of providers. Every add or remove resets it to null, and getClassProviders rebuilds
   * it on demand.
   */
  private NdExternalClassProvider[] providersArray;

  /**
   * Maps a class to its matching provider, or to the class itself when
   * no provider matched.
   */
  private Hashtable classCache = new Hashtable();


  public ClassProviderRegistry(NdSetOperationEngineInfo engineInfo) {
    this(engineInfo, null);
  } // ClassProviderRegistry


  public ClassProviderRegistry(NdSetOperationEngineInfo engineInfo, NdClassLoadingContext classLoadingContext) {
    super(engineInfo, classLoadingContext);
    providers = new Vector();
  } // ClassProviderRegistry


  public void addClassProvider(NdExternalClassProvider ndcp) {
    Class classProvClass = ndcp.getClass();
    // This also caches the result. When no registered provider is an instance of ndcp's class,
    // ndcp becomes the cached match. Otherwise the earlier provider stays cached and wins lookups.
    if (lookupClassProvider(classProvClass) == null) {
      // not in cache

      // must remove from cache all entries for classes that ndcp is an instance of
      Enumeration classes = classCache.keys();
      while (classes.hasMoreElements()) {
        Class theClass = (Class) classes.nextElement();
        // Drops stale entries, including "no provider" markers for supertypes of ndcp, so later
        // lookups rescan and can find it.
        if (theClass.isInstance(ndcp))
          classCache.remove(theClass);
      } // while
      classCache.put(classProvClass, ndcp);
    } // if
    // Appended even when a provider of the same class is already registered.
    providers.addElement(ndcp);
    providersArray = null;
  } // addClassProvider


  /**
   * Only the first equal element leaves the list. Cache entries pointing to this exact provider
   * are dropped, so the next lookup rescans.
   */
  public void removeClassProvider(NdExternalClassProvider externalProvider) {
    providers.removeElement(externalProvider);
    Enumeration cachedClasses = classCache.keys();
    while (cachedClasses.hasMoreElements()) {
      Object classOrProvider = cachedClasses.nextElement();
      Object cachedValue = classCache.get(classOrProvider);
      if (cachedValue instanceof NdExternalClassProvider &&
        NdBaseObject.areIdentical(externalProvider, cachedValue)) {
        classCache.remove(classOrProvider);
      } // if
    } // while
    providersArray = null;
  } // removeClassProvider


  /**
   * Returns the live vector; changing it directly skips the cache and array resets.
   */
  public Vector getProviderList() {
    return providers;
  } // getProviderList


  /**
   * The same array is shared by all callers until the next add or remove.
   */
  public NdExternalClassProvider[] getClassProviders() {
    if (providersArray == null) {
      providersArray = new NdExternalClassProvider[providers.size()];
      providers.copyInto(providersArray);
    } // if
    return providersArray;
  } // getClassProviders


  /**
   * @param clientClass Class
   * @return NdExternalClassProvider
   */
  public NdExternalClassProvider lookupClassProvider(Class clientClass) {
    NdExternalClassProvider clsProv = null;
    // A cache value is either a provider, or the class itself as a marker that none matched. The
    // marker yields null without rescanning.
    Object cacheValue = classCache.get(clientClass);
    if (cacheValue == null) {
      // remember length for use in for loop
      int len = providers.size();
      for (int i = 0; i < len; i++) {
        NdExternalClassProvider candidate = (NdExternalClassProvider) providers.elementAt(i);
        if (clientClass.isInstance(candidate)) {
          clsProv = candidate;
          classCache.put(clientClass, clsProv);
          // stop searching: found an appropriate class provider
          break;
        } // if
      } // for
      if (clsProv == null) {
        // found no provider, put a special value into cache
        classCache.put(clientClass, clientClass);
      } // if
    } else if (cacheValue instanceof NdExternalClassProvider) {
      clsProv = (NdExternalClassProvider) cacheValue;
    } // if
    return clsProv;
  } // lookupClassProvider

} // ClassProviderRegistry
