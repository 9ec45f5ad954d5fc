package com.quarilix.objects.base;

/**
 * Describes a native nullable type: its underlying type and the methods that test for and read the
 * value.
 */
public interface NdExternalNullableValueType
{
  /**
   * The type of the value held when one is present.
   */
  public NdExternalTypeDescriptor getUnderlyingType ();

  /** Gets a method indicating if the native type has a value. */
  public NdExternalMethod getHasValueMethod ();

  /** Gets a method to fetch the value for this object.
   */
  public NdExternalMethod getGetValueMethod ();
}
