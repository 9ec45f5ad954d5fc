package com.quarilix.objects.java;

import com.quarilix.objects.base.CacheSlot;

/**
 * Holds two plain references. getValue returns the first and getKey the second;
 * neither is weak here.
 */
public class ReferencePair implements CacheSlot {
  
  private Object first, second;

  ReferencePair (Object first, Object second) {
    this.first = first;
    this.second = second;
  }

  public Object getValue() { return first; }
  public Object getKey() { return second; }  
}
