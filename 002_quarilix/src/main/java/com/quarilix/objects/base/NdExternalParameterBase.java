/*
 * Holds a parameter's name and type descriptor as given and reports the parameter as normal, never
 * optional.
 */
package com.quarilix.objects.base;

public class NdExternalParameterBase
  implements NdExternalParameter
{

  private String name;
  private NdExternalTypeDescriptor type;

  public NdExternalParameterBase (String name, NdExternalTypeDescriptor type)
  {
    this.name = name;
    this.type = type;
  }

  public String getName ()
  {
    return this.name;
  }

  public NdExternalTypeDescriptor getType ()
  {
    return this.type;
  }

  /**
   * Always 0, so trailing-optional counts find none here.
   */
  public int getAttribute ()
  {
    return NdExternalParameter.PARAMETER_NORMAL;
  }
}
