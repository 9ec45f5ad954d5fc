/*
 * Supplies weak-reference slots and dictionaries to the base caching layer. Both reference methods
 * return a JavaWeakReference carrying the data, and both dictionary methods build the same
 * HashtableDictionary from capacity and sampling ratio.
 */
package com.quarilix.objects.com.ms;

import com.quarilix.objects.base.CacheSlot;
import com.quarilix.objects.base.StaleAwareDictionary;
import com.quarilix.objects.base.WeakReferenceFactory;
import com.quarilix.objects.java.HashtableDictionary;

/*
 *  A factory for creating instances of a WeakReference-related services.
 *
 */
public class NdMSJavaWeakReferenceFactory
    extends WeakReferenceFactory
{
  @Override
  public CacheSlot createReferenceWithData(Object referant, Object data)
  {
    return new JavaWeakReference(referant, data);
  }

  @Override
  public CacheSlot createQueuedReferenceWithData(Object referant, Object data)
  {
    // The queued request gets the same kind of reference as the unqueued one.
    return new JavaWeakReference(referant, data);
  }

  @Override
  public StaleAwareDictionary computeSample(int capacity, float samplingRatio)
  {
    return new HashtableDictionary(capacity, samplingRatio);
  }

  @Override
  public StaleAwareDictionary computeAggregate(int capacity, float samplingRatio)
  {
    // Aggregates are built exactly like samples.
    return computeSample(capacity, samplingRatio);
  }
}
