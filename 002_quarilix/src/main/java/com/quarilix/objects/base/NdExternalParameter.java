package com.quarilix.objects.base;

/**
 * Identifies the parameter to a method.
 */
public interface NdExternalParameter
{
  /**
   * Attribute values are bit flags; code tests PARAMETER_OPTIONAL with a mask.
   */
  public static final int PARAMETER_NORMAL   = 0;
  public static final int PARAMETER_OPTIONAL = 1;

  public String getName ();

  public NdExternalTypeDescriptor getType ();

  public int getAttribute ();
}
