package com.quarilix.objects.base;

/**
 * Describes a member of an enumerated set.
 */
public interface NdExternalEnumerationItem
  extends NdExternalProperty
{
  /**
   * Returns the runtime binding for this member.
   * @return The runtime binding.
   * @throws NdObjectModelNotBoundException if the member is not bound
   */
  public NdBoundExternalEnumerationItem getRuntimeBinding ()
    throws NdObjectModelNotBoundException;


}
