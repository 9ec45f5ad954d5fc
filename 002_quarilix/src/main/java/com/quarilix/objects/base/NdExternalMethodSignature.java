package com.quarilix.objects.base;

/**
 * Identifies a method by its name and parameters.
 */
public interface NdExternalMethodSignature
{
  /**
   * Together with getParameters this identifies a method, as NdExternalMethodSignatureDescriptor
   * and getPersistentID use it.
   */
  public String getName ();

  public NdExternalParameter [] getParameters ();
}
