package com.quarilix.objects.base;

import java.lang.reflect.InvocationTargetException;

/**
 * Carries out one call of an external method; run through NdExternalContext.invokeExternalMethod.
 */
public interface NdExternalMethodInvoker
 {
  /**
   * Invoke a method
   * @param executionContext the execution context invoking this method
   * @param object the instance on which this method is activated.  Note that
   * this is an <code>NdExternalObject</code> instance, <i>not</i> the
   * native object itself.  To get the native object, use
   * getImplementation.
   * @param parameters the parameters of the call.
   * @return the value returned by the method.
   */
  public Object invoke (NdExecutionContext executionContext, NdExternalObject object,
                        Object[] parameters) 
    throws IllegalAccessException,
           IllegalArgumentException,
           InvocationTargetException, NdIllegalReturnValueException;

  /**
   * The native descriptor of the method's signature.
   */
  public Object getNativeSignatureDescriptor ();
}
