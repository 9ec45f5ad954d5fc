package com.quarilix.objects.base;

/**
 * This class stores a value object as a weak reference and can compute the
 * value on demand using the logic defined by the subclass.  At any time,
 * the value may be cleared by the garbage collector.  When an attempt is
 * made to access the value, it is recomputed using the computeValue()
 * method and the key object supplied to the constructor.  The key object
 * is strongly referenced.
 */
public abstract class WeakCachedValue {

  /**
   * Weak value paired with a strong key. Replaced by a new pair each time the value is recomputed.
   */
  private CacheSlot reference;
 
  /**
   * Create a WeakCachedValue using the specified value and key objects.
   * The value is held weakly, the key strongly.
   */
  public WeakCachedValue(Object value, Object key) {
    storeReference(value, key);
  } // WeakCachedValue


  private void storeReference(Object value, Object key) {
    reference = 
        WeakReferenceFactory.getInstance().createReferenceWithData(value, key);
  } // storeReference


  /**
   * Return the cached value, recomputed from the key if it is no longer
   * available.
   */
  public Object getValue() throws WrappedObjectException {
    // Read once into a local, so the value cannot be collected between the null check and the
    // return.
    Object value = reference.getValue();
    if (value == null) {
      // value was collected: recompute it from the key and cache it again
      Object key = reference.getKey();
      // If computeValue throws, the old pair stays. If it returns null, every call recomputes.
      value = computeValue(key);
      storeReference(value, key);
    } // if
    return value;
  } // getValue

  /**
   * Accessor to key object.  This object together with the 
   * computeValue() method must be able to produce the value again.
   */
  public Object getKey() {
    // The key stays reachable even after the value has been collected.
    return reference.getKey();
  } // getKey


  /**
   * Subclass responsibility: compute the value from the key.
   */
  protected abstract Object computeValue(Object key) throws WrappedObjectException;

} // WeakCachedValue
