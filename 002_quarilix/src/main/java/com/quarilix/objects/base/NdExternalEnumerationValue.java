package com.quarilix.objects.base;

/**
 * Represents a value of an <code>NdExternalEnumerationItem</code>.
 */
public interface NdExternalEnumerationValue
  extends NdExternalObject
{
  //========================================================== Public Methods

  public NdExternalEnumerationItem getExternalEnumerationItem ();

  /**
   * The numeric value of the enumeration item.
   */
  public long getLongValue ();

  /**
   * The native value that backs this enumeration value.
   */
  public Object getImplementation () ;
}
