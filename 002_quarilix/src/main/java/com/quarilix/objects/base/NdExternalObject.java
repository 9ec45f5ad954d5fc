package com.quarilix.objects.base;

/**
 * Wraps a native object inside the external object model.
 */
public interface NdExternalObject
{
  /**
   * Returns the external class of this object.
   */
  public NdExternalClass getExternalClass ();

  /** Causes an external object to reset itself.
   */
  public void reset (NdExecutionContext executionContext);

  /**
   * Returns the wrapped native object.
   */
  public Object getImplementation ();
}
