package com.quarilix.objects.base;

import com.quarilix.util.NdIdentityComparator;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

 /**
 * Represents an external context and provides the means for invoking
 * methods in the context.
 */
public interface NdExternalContext
{
  /** Tests whether the caller is running in this context. */
  public boolean isCallerInContext();

  /** Executes the specified runnable task in the context.  Calling
   * Runnable.run directly may invoke methods in a thread which is different
   * than the context's thread.  This function ensures that it
   * will run in the context's thread.
   */
  public void executeInContext (Runnable runnable)
    throws NdExternalContextRuntimeException;

  /** Invokes a method within the context.
   */
  public Object invokeExternalMethod (NdExternalMethodInvoker invoker,
                                      NdExecutionContext executionContext,
                                      NdExternalObject target,
                                      Object [] parameters)
    throws IllegalAccessException,
           IllegalArgumentException,
           InvocationTargetException, NdIllegalReturnValueException;

  /**
   * Runs the converter inside this context and reports its failures as WrappedException.
   */
  public Object invokeConvertTo (NdTypeConverter converter, 
                                 NdExecutionContext executionContext,
                                 NdExternalTypeDescriptor targetTypeDescriptor, 
                                 Object internalValue)
    throws WrappedException;

    /**
     * Creates an instance of the bound type inside this context; the many checked exceptions come
     * from reflection, IO and class loading.
     */
    public NdExternalObject invokeCreateInstance (NdBoundExternalClass boundType,
                                                  NdExecutionContext executionContext,
                                                  Object keyType,
                                                  Object parameters)
    throws InstantiationException,
           IllegalAccessException,
           IllegalArgumentException,
           InvocationTargetException,
           NdIllegalReturnValueException,
           IOException,
           ClassNotFoundException;

  /**
   * Tests inside this context whether the object is an instance of the bound class.
   */
  public boolean invokeIsInstance (NdBoundExternalClass boundClass,
                                   NdExternalObject object);

  /**
   * Calls reset on the object inside this context.
   */
  public void invokeReset (NdExternalObject object,
                           NdExecutionContext executionContext);

  /**
   * Maps a native value to an external object inside this context.
   */
  public NdExternalObject invokeMapInstance (NdBoundExternalClass boundClass,
                                             NdExecutionContext executionContext,
                                             Object nativeDescriptor,
                                             Object nativeValue)
    throws InvocationTargetException;

  /**
   * Same as the other overload, with extra parameters passed to the mapping.
   */
  public NdExternalObject invokeMapInstance (NdBoundExternalClass boundClass,
                                             NdExecutionContext executionContext,
                                             Object nativeDescriptor,
                                             Object[] params,
                                             Object nativeValue)
    throws InvocationTargetException;


  /**
   * Maps an instance as transient, as opposed to the mappings made by invokeMapInstance.
   */
  public NdExternalObject invokeMapTransientInstance
    (NdBoundExternalClass boundClass,
     NdExecutionContext executionContext,
     Object nativeDescriptor,
     Object instance)
    throws InvocationTargetException;

  /**
   * Transient mapping with extra arguments.
   */
  public NdExternalObject invokeMapTransientInstance
    (NdBoundExternalClass boundClass,
     NdExecutionContext executionContext,
     Object explorer,
     Object[] arguments,
     Object instance)
    throws InvocationTargetException;

  /**
   * Undoes a mapping made by one of the invokeMap methods.
   */
  public void invokeUnmapInstance
    (NdBoundExternalClass boundClass,
     NdExecutionContext executionContext,
     Object instance);

  /**
   * Invoke a method in this context.
   *
   * @param method the method to invoke.
   * @param target the object to invoke the method on.
   * @param parameters the parameters to pass to the method.
   */
  public Object invokeMethod (Method method,
                              Object target,
                              Object [] parameters)
    throws IllegalAccessException,
           IllegalArgumentException,
           InvocationTargetException;

  /**
   * Compares the two objects with the given identity comparator inside this context.
   */
  public boolean invokeAreIdentical (NdIdentityComparator identityCmp,
                                     Object objectA,
                                     Object objectB);

  /**
   * Invoke an identity hash code computation in this context.
   *
   * @param identityCmp the identity comparator to invoke.
   * @param object the object whose identity hash code is computed.
   */
  public int invokeIdentityHashCode (NdIdentityComparator identityCmp,
                                     Object object);

  /**
   * Invoke a method to convert an external value to an internal value.
   *
   * @param executionContext the execution context executing this value mapper
   * @param externalValue the value to convert.
   * @param internalDescriptor the internal type desired.
   */
  public Object invokeExternalValueToInternalValue (NdValueMapper valueMapper,
                                                    NdExecutionContext executionContext,
                                                    Object externalValue,
                                                    NdExternalTypeDescriptor internalDescriptor)
    throws NdIllegalReturnValueException, IllegalArgumentException;

  /**
   * Invoke a method to convert an internal value to an external value.
   *
   * @param executionContext the execution context executing this value mapper
   * @param externalType the native type of the value.
   * @param internalValue the internal value to convert.
   */
  public Object invokeInternalValueToExternalValue
    (NdValueMapper valueMapper, NdExecutionContext executionContext, Object externalType,
     Object internalValue)
    throws IllegalArgumentException;

  /**
   * Lets the value mapper free an external value inside this context.
   */
  public void invokeReleaseExternalValue (NdValueMapper valueMapper, NdExecutionContext executionContext,
                                          Object externalValue);

  /**
   * Packs single external values into one external array value; the reverse of
   * invokeExternalValueArrayToExternalValues.
   */
  public Object invokeExternalValuesToExternalValueArray
    (NdValueMapper valueMapper, NdExecutionContext executionContext,
     Object[] externalValues)
    throws IllegalArgumentException;

  /**
   * Unpacks an external array value into its elements.
   */
  public Object[] invokeExternalValueArrayToExternalValues
    (NdValueMapper valueMapper, NdExecutionContext executionContext,
     Object externalArray)
    throws IllegalArgumentException;

  /**
   * Asks the value mapper for the internal type that matches an external value.
   */
  public NdExternalTypeDescriptor invokeGetInternalTypeDescriptor
    (NdValueMapper valueMapper, NdExecutionContext executionContext,
      Object externalValue);
}
