/*
 * Supplies WeakReferenceFactory with its cache slots and stale-aware dictionaries. Each override
 * builds a new object on every call and keeps no state of its own.
 */
package com.quarilix.objects.java2;

import com.quarilix.objects.base.CacheSlot;
import com.quarilix.objects.base.StaleAwareDictionary;
import com.quarilix.objects.base.WeakReferenceFactory;

public class NdJava2WeakReferenceFactory extends WeakReferenceFactory {
		
    @Override
    public CacheSlot createReferenceWithData(Object key, Object value) {
        return new ValueWeakReference(key, value);
    }

    @Override
    public CacheSlot createQueuedReferenceWithData(Object key, Object value) {
        // Same as above, but the key is held softly, so it is kept until memory runs short.
        return new SoftValueReference(key, value);
    }

    /**
     * Both dictionary factories pass capacity and load factor through unchanged. They differ only
     * in which table class they build.
     */
    @Override
    public StaleAwareDictionary computeSample(int initialCapacity, float loadFactor) {
        return new WeakHashtable(initialCapacity,loadFactor);
    }

    @Override
    public StaleAwareDictionary computeAggregate(int initialCapacity, float loadFactor) {
        return new SoftHashtable(initialCapacity,loadFactor);
    }
}
