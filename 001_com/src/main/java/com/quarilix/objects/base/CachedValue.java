package com.quarilix.objects.base;

// This class caches a computed value by a key. The value is reloaded from the key when it has been cleared.
public abstract class CachedValue
{
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////    Construction/Finalization/Dispose
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public CachedValue(Object value, Object key)
  {
    initSlot(value, key);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////    Private and protected methods
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // Only the constructor or getValue should use this function.
  private void initSlot(Object value, Object key)
  {
    // Use a queued reference with the value being in the reference and the key as its data.
    slot = WeakReferenceFactory.getInstance().createQueuedReferenceWithData(value, key);
  }

  // Gets the value, reloading it from the key if it has been cleared.
  public Object getValue() throws ExternalClassException
  {
    // Get the current value.
    Object value = slot.getValue();
    // Reload the value if it is gone.
    if (value == null)
    {
      // Get the key from the slot to use in reconstructing the data and the slot.
      Object key = slot.getKey();
      // Reconstruct the data.
      value = loadValue(key);
      // Reinitialize the slot to fill it with data.
      initSlot(value, key);
    }
    return value;
  }

  // Gets the key for the cached value.
  public Object getKey()
  {
    return slot.getKey();
  }

  /**
   * Called with the key whenever the cached value has been cleared; the result becomes the new
   * cached value.
   */
  protected abstract Object loadValue(Object key) throws ExternalClassException;

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////    Private and protected types
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // The slot holding the value and its key.
  private CacheSlot slot;
}
