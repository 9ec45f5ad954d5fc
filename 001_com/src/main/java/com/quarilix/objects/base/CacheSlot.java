package com.quarilix.objects.base;

// A slot that holds a value together with its key.
public interface CacheSlot
{
  // Gets the cached value.
  public Object getValue();

  // Gets the key associated with this data.
  public Object getKey();
}
