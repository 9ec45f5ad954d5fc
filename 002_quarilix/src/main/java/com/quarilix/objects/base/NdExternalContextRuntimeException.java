package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * This exception indicates that an exception was thrown while attempting to
 * execute the specified context runnable.
 */
public class NdExternalContextRuntimeException
  extends NdWrappedRuntimeException
{
  /**
   * Wraps the failure thrown by a runnable passed to executeInContext.
   */
  public NdExternalContextRuntimeException (Throwable cause)
  {
    super (cause);
  }

}
