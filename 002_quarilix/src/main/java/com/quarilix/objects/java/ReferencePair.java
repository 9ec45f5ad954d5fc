package com.quarilix.objects.java;

import com.quarilix.objects.base.NdWeakReference;

/**
 * Holds two plain references. getReferent returns the first and getStrongReferent the second;
 * neither is weak here.
 */
public class ReferencePair implements NdWeakReference {
  
  private Object first, second;

  ReferencePair (Object first, Object second) {
    this.first = first;
    this.second = second;
  }

  public Object getReferent() { return first; }
  public Object getStrongReferent() { return second; }  
}
