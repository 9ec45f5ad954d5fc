package com.quarilix.objects.base;

/**
 * Provides the methods used to iterate over an external enumeration.
 */
public interface NdExternalEnumerationClass
{
  /**
   * @return An external method that will be invoked to fetch the next
   * enumeration item.
   */
  public NdExternalMethod getNextMethod ();

  /**
   * @return An external method that will be invoked to determine if there
   * are more enumeration items.
   */
  public NdExternalMethod getHasNextMethod ();

}
