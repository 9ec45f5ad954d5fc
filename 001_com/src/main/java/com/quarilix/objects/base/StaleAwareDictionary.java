package com.quarilix.objects.base;

import java.util.Enumeration;

// A dictionary that can hold stale entries and can clear them.
public interface StaleAwareDictionary
{
  public int size();

  public boolean isEmpty();

  public boolean containsKey(Object key);

  public boolean containsValue(Object value);

  public Object get(Object key);

  public Enumeration keys();

  public Enumeration elements();

  public Object put(Object key, Object value);

  public Object remove(Object key);

  public void clear();

  // Clears any stale entries.
  public void clearStaleEntries();
}
