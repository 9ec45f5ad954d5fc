/*
 * Holds class providers in insertion order and answers which provider is an instance of a given
 * class, caching each answer by class. A cache value is either the matching provider or the
 * queried class itself, which marks that nothing matched. Adding and removing evict the entries
 * their change could alter. Both also drop the array snapshot, which getClassProviders rebuilds
 * lazily.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.concurrent.NdConcurrentReaderHashtable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>
 * Base abstract class for registries of class providers which keep an ordered list of them and cache
 * lookups by provider class.
 * </p>
 */

public abstract class ExternalClassProviderRegistry extends BaseExternalClassProvider {
    private Vector classProviders;
    private NdExternalClassProvider[] classProviderArray;
    
    /**
     * provider class -> external class provider lookup cache; a class mapped to itself has no provider
     */
    private NdConcurrentReaderHashtable classProviderCache = new NdConcurrentReaderHashtable();

    /**
     * Creates a new instance of this class.
     */

    public ExternalClassProviderRegistry(NdSetOperationEngineInfo set) {
        this(set, null);
    }

    public ExternalClassProviderRegistry(NdSetOperationEngineInfo set, NdClassLoadingContext loadingContext) {
        super(set, loadingContext);
        classProviders = new Vector();
    }

    /**
     * The lookup below also stores a no-match marker for the provider's class. The loop then
     * evicts that marker together with any cached entry for a superclass or interface of the new
     * provider, so those classes are scanned again. If a provider of that class is already found,
     * the cache is left as is, but the new provider is still appended.
     */
    public void addClassProvider(NdExternalClassProvider classProvider) {
        Class providerClass = classProvider.getClass();

        if (lookupClassProvider(providerClass) == null) {
            Enumeration e = classProviderCache.keys();

            while (e.hasMoreElements()) {
                Class c = (Class) e.nextElement();

                if (c.isInstance(classProvider)) {
                    classProviderCache.remove(c);
                }
            }
            classProviderCache.put(providerClass, classProvider);
        }
        classProviders.addElement(classProvider);
        classProviderArray = null;
    }

    /**
     * Removes the first equal list element, then drops cache entries that point to this exact
     * provider; no-match markers stay, since a removal cannot create a match.
     */
    public void removeClassProvider(NdExternalClassProvider classProvider) {
        classProviders.removeElement(classProvider);

        Enumeration e2 = classProviderCache.keys();

        while (e2.hasMoreElements()) {
            Object key = e2.nextElement();
            Object value = classProviderCache.get(key);

            if (value instanceof NdExternalClassProvider) {
                if (NdBaseObject.areIdentical(classProvider, value)) {
                    classProviderCache.remove(key);
                }
            }
        }
        classProviderArray = null;
    }

    public Vector getClassProviderList() {
        return classProviders;
    }

    public NdExternalClassProvider[] getClassProviders() {
        if (classProviderArray == null) {
            classProviderArray = new NdExternalClassProvider[classProviders.size()];
            classProviders.copyInto(classProviderArray);
        }
        return classProviderArray;
    }

    /**
     * On a miss, scans the list in order, so the earliest added instance of the class wins. A
     * cached class marker fails the instanceof test and yields null without a rescan.
     */
    public NdExternalClassProvider lookupClassProvider(final Class context) {
        NdExternalClassProvider provider = null;
        Object providerObj = classProviderCache.get(context);

        if (providerObj == null) {
            int size = classProviders.size();

            for (int i = 0; i < size; ++i) {
                NdExternalClassProvider cp = (NdExternalClassProvider) classProviders.elementAt(i);

                if (context.isInstance(cp)) {
                    provider = cp;
                    classProviderCache.put(context, provider);
                    break;
                }
            }
            /* if the specified provider does not exist */
            if (provider == null) {
                classProviderCache.put(context, context);/* remember that no provider matches */
            }
        } else {
            if (providerObj instanceof NdExternalClassProvider) {
                provider = (NdExternalClassProvider) providerObj;
            }
        }
        return provider;
    }
}
