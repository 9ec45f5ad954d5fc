package com.quarilix.objects.base;

/**
 * Represents an identity comparator for external objects.
 */
public interface NdExternalObjectIdentityComparator
{
  /**
   * Compares two objects using this comparator.
   * @param objectA the first object to compare.
   * @param objectB the second object to compare.
   * @param result true if the two objects are the same, false otherwise.
   * @return true if the comparison succeeded.
   */
  public boolean checkIdentity (Object objectA, Object objectB, boolean [] result);

  /**
   * Computes an identity hash-code for the object.
   * @param object the object for which to compute its identity.
   * @param hashCode the identity hash code computed for the object.
   * @return true if the computation succeeded.
   */
  public boolean computeIdentityHashCode (Object object, int [] hashCode);

}
