/*
 * Declares the basic key/value operations that the maps built by the weak reference factories must
 * provide.
 */
package com.quarilix.objects.base;

/**
 * Minimal map interface.
 */
public interface ObjectMap {

  public int size();
  public boolean isEmpty();
  public boolean containsKey(Object key);
  public boolean containsValue(Object value);
  public Object get(Object key);
  public Object put(Object key, Object value);
  public Object remove(Object key);
  public void clear();

} // ObjectMap
