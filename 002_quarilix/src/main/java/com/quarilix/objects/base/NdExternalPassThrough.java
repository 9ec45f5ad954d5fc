package com.quarilix.objects.base;

/**
 * Represents an object that wraps a single object.
 */
public interface NdExternalPassThrough
{
  //========================================================== Public Methods

  /**
   * Returns the wrapped object.
   * @return The wrapped object.
   */
  public Object getObject ();

}
