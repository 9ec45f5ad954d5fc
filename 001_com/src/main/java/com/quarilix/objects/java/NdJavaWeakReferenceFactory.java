/*
 * Implements WeakReferenceFactory with ObjectPair slots and HashtableDictionary maps. Both
 * reference methods build the same ObjectPair from the referent and data, so queued and unqueued
 * slots are identical here. computeAggregate delegates to computeSample, giving the same
 * dictionary type with the given capacity and load factor.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.base.CacheSlot;
import com.quarilix.objects.base.StaleAwareDictionary;
import com.quarilix.objects.base.WeakReferenceFactory;

public class NdJavaWeakReferenceFactory extends WeakReferenceFactory {
    @Override
    public CacheSlot createReferenceWithData(Object referent, Object data) {
        return new ObjectPair(referent, data);
    }

    @Override
    public CacheSlot createQueuedReferenceWithData(Object referent, Object data) {
        return new ObjectPair(referent, data);
    }

    @Override
    public StaleAwareDictionary computeSample(int initialCapacity, float loadFactor) {
        return new HashtableDictionary(initialCapacity, loadFactor);
    }

    @Override
    public StaleAwareDictionary computeAggregate(int initialCapacity, float loadFactor) {
        return computeSample(initialCapacity, loadFactor);
    }
}
