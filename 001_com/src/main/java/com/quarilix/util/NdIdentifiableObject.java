/*
 * Contract for objects that can return an ObjectUniqueID.
 */
package com.quarilix.util;

public interface NdIdentifiableObject {
  public ObjectUniqueID getUniqueID();
}
