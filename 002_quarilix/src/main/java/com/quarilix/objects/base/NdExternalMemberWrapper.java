package com.quarilix.objects.base;

/**
 * Interface for an object that contains (wraps) an external member.
 */
public interface NdExternalMemberWrapper
{
  //========================================================== Public Methods

  /**
   * Returns the wrapped member.
   * @return The wrapped member.
   */
  public NdExternalMember getWrappedMember ();

}
