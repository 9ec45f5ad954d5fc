package com.quarilix.objects.base;

import com.quarilix.util.NdIdentityComparator;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This interface defines the external context. The External context
 * is the context where the external object model resides. Typically,
 * the external context is contained within the Objects Business Rule Engine,
 * though this need not always be the case. In any case, an external context
 * must be running locally to whatever process is making the call--e.g.
 * a local RMI call.
 *
 * The external context is very tightly coupled to the ObjectsWrapper object
 * model. It is certainly possible to implement the interface generically,
 * but most of its operations do nothing, etc.
 *
 * This interface is intended solely for internal
 * Objects Business Rule Engine use only. Therefore it is likely to change.
 *
 * @exclude
 */
public interface NdExternalContext 
{
    /**
     * Returns true if the caller is in the external context; false otherwise.
     *
     * @return true if the caller is in the external context
     */
    public boolean isCallerInContext();

    /**
     * Executes a runnable object in the external context.
     *
     * @param runnable the runnable object
     * @throws NdExternalContextRuntimeException if an RuntimeException occurs
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made--e.g.,
     *                        an RMI execution of the runnable on a remote machine
     *                        could not be made
     */
    public void executeInContext(Runnable runnable)
        throws NdExternalContextRuntimeException;

    /**
     * Invokes an external method in the external context.
     *
     * @param methodInvoker the method invoker
     * @param executionContext the execution context for the current method call
     * @param object the target object for the call
     * @param arguments the arguments for the call
     * @return the return value from the method call
     * @throws IllegalAccessException if the caller does not have privileges
     *                                to call this method
     * @throws IllegalArgumentException if any of the call's arguments are
     *                                  invalid
     * @throws InvocationTargetException if the method directly throws some
     *                                   exception
     * @throws NdIllegalReturnValueException if the method returns an invalid value
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made--e.g.,
     *                        an RMI execution of the runnable on a remote machine
     *                        could not be made
     */
    public Object invokeExternalMethod(NdExternalMethodInvoker methodInvoker,
                                       NdExecutionContext executionContext,
                                       NdExternalObject object,
                                       Object[] arguments)
        throws IllegalAccessException,
               IllegalArgumentException,
               InvocationTargetException,
               NdIllegalReturnValueException;

    /**
     * Invokes a converter in the external context.
     *
     * @param converter the converter
     * @param executionContext the execution context for this conversion
     * @param descriptor the type desired for the converted value
     * @param value the value to convert to the desired type
     * @throws WrappedCheckedException if a checked exception occurs, such as a ClassNotFoundException
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public Object invokeConvertTo(NdTypeConverter converter,
                                  NdExecutionContext executionContext,
                                  NdExternalTypeDescriptor descriptor,
                                  Object value)
        throws WrappedCheckedException;


    /**
     * Invokes a createInstance call in the external context.
     * @param boundExternalClass the bound external class for which to create
     *                         an instance
     * @param executionContext the execution context for this method call
     * @param creationScope the creation scope object for this call
     * @param nativeInstance the native object
     * @throws NdObjectModelException if the object had already been
     *                                reflected into the external model
     * @throws InstantiationException if it is an abstract class
     * @throws IllegalAccessException if the creation scope object
     *                                doesn't have appropriate permissions
     * @throws IllegalArgumentException if the native object was not of
     *                                  an appropriate class
     * @throws InvocationTargetException if the method reflection method throws
     *                                   an exception
     * @throws NdIllegalReturnValueException if an illegal value was created
     * @throws IOException if IO failed while deserializing the object
     * @throws ClassNotFoundException if the native class cannot be found
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public NdExternalObject invokeCreateInstance(
                                NdBoundExternalClass boundExternalClass,
                                NdExecutionContext executionContext,
                                Object creationScope,
                                Object nativeInstance)
        throws InstantiationException,
               IllegalAccessException,
               IllegalArgumentException,
               InvocationTargetException,
               NdIllegalReturnValueException,
               IOException,
               ClassNotFoundException;

    /**
     * Invokes an isInstance call in the external context.
     *
     * @param boundExternalClass the bound external class
     * @param object the object for which to check whether the object is an instance
     * @return true if the object is an instance of this class
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public boolean invokeIsInstance(NdBoundExternalClass boundExternalClass,
                                    NdExternalObject object);

    /**
     * Invokes a reset call in the external context.
     *
     * @param object the object to reset
     * @param executionContext the execution context
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public void invokeReset(NdExternalObject object,
                            NdExecutionContext executionContext);

    /**
     * Invokes a mapInstance call in the external context.
     * @param boundExternalClass the bound external class for which to create
     *                         an instance
     * @param executionContext the execution context for this method call
     * @param creationScope the creation scope object for this call
     * @param nativeInstance the native object
     * @throws InvocationTargetException if the method reflection method throws
     *                                   an exception
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public NdExternalObject invokeMapInstance(NdBoundExternalClass boundExternalClass,
                                              NdExecutionContext executionContext,
                                              Object creationScope,
                                              Object nativeInstance)
        throws InvocationTargetException;

    /**
     * Invokes a mapInstance call in the external context.
     * 
     * @param boundExternalClass boundExternalClass the bound external class
     * @param executionContext the execution context
     * @param creationScope the creation scope
     * @param constructorArguments the constructor arguments for this call
     * @param nativeInstance the native instance
     * @return the imported External object
     * @throws InvocationTargetException if the method reflection method throws
     *                                   an exception
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public NdExternalObject invokeMapInstance(NdBoundExternalClass boundExternalClass,
                                              NdExecutionContext executionContext,
                                              Object creationScope,
                                              Object[] constructorArguments,
                                              Object nativeInstance)
        throws InvocationTargetException;

    /**
     * Invokes a mapTransientInstance call in the external context.
     * @param boundExternalClass the bound external class for which to create
     *                         an instance
     * @param executionContext the execution context for this method call
     * @param creationScope the creation scope object for this call
     * @param nativeInstance the native object
     * @throws InvocationTargetException if the method reflection method throws
     *                                   an exception
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public NdExternalObject invokeMapTransientInstance(NdBoundExternalClass boundExternalClass,
                                                       NdExecutionContext executionContext,
                                                       Object creationScope,
                                                       Object nativeInstance)
        throws InvocationTargetException;

    /**
     * Invokes a mapTransientInstance call in the external context.
     * 
     * @param boundExternalClass boundExternalClass the bound external class
     * @param executionContext the execution context
     * @param creationScope the creation scope
     * @param constructorArguments the constructor arguments for this call
     * @param nativeInstance the native instance
     * @return the imported External object
     * @throws InvocationTargetException if the method reflection method throws
     *                                   an exception
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public NdExternalObject invokeMapTransientInstance(NdBoundExternalClass boundExternalClass,
                                                       NdExecutionContext executionContext,
                                                       Object creationScope,
                                                       Object[] constructorArguments,
                                                       Object nativeInstance)
        throws InvocationTargetException;

    /**
     * Invokes a unmapInstance call in the external context.
     *
     * @param boundExternalClass the bound external class for which to create
     *                         an instance
     * @param executionContext the execution context for this method call
     * @param nativeInstance the native object
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public void invokeUnmapInstance(NdBoundExternalClass boundExternalClass,
                                    NdExecutionContext executionContext,
                                    Object nativeInstance);

    /**
     * Invokes a native method.
     *
     * @param method the method
     * @param nativeObject the native object on which to invoked the object
     * @param arguments the arguments for this native method call
     * @throws IllegalAccessException if the caller does not have privileges
     *                                to invoke this method
     * @throws IllegalArgumentException if any of the arguments were invalid
     * @throws InvocationTargetException if the method reflection method throws
     *                                   an exception
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public Object invokeMethod(Method method, Object nativeObject,
                               Object[] arguments) throws
        IllegalAccessException,
        IllegalArgumentException,
        InvocationTargetException;



    /**
     * Invokes an areIdentical call in the external context.
     *
     * @param identityComparator the identity comparator
     * @param object a native object
     * @param otherObject another native object
     * @return true if the two objects are identical
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public boolean invokeAreIdentical(NdIdentityComparator identityComparator,
                                      Object object,
                                      Object otherObject);

    /**
     * Invokes a mapper method in the external context.
     *
     * @param valueMapper the value mapper
     * @param context the execution context
     * @param externalValue the external value
     * @param externalTypeDescriptor the external type descriptor
     * @return the internal value
     * @throws IllegalArgumentException if any of the arguments were invalid
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public Object invokeExternalValueToInternalValue(
                            NdValueMapper valueMapper,
                            NdExecutionContext context,
                            Object externalValue,
                            NdExternalTypeDescriptor externalTypeDescriptor)
            throws NdIllegalReturnValueException, IllegalArgumentException;

    /**
     * Invokes a mapper method in the external context.
     *
     * @param valueMapper the value mapper
     * @param context the execution context
     * @param internalValue the internal value
     * @param hint a hint previously returned by externalValueToInternalValue
     * @return the external value
     * @throws IllegalArgumentException if any of the arguments were invalid
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public Object invokeInternalValueToExternalValue(
                            NdValueMapper valueMapper,
                            NdExecutionContext context,
                            Object internalValue,
                            Object hint)
        throws IllegalArgumentException;

    /**
     * Invokes a mapper method in the external context.
     *
     * @param valueMapper the value mapper
     * @param context the execution context
     * @param hint a hint previously returned by externalValueToInternalValue
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public void invokeReleaseExternalValue(
                            NdValueMapper valueMapper,
                            NdExecutionContext context,
                            Object hint);

    /**
     * Invokes a mapper method in the external context.
     *
     * @param valueMapper the value mapper
     * @param context the execution context
     * @param externalValues an array of external values
     * @return the external value array
     * @throws IllegalArgumentException if any of the arguments were invalid
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public Object invokeExternalValuesToExternalValueArray(
                            NdValueMapper valueMapper,
                            NdExecutionContext context,
                            Object[] externalValues)
        throws IllegalArgumentException;

    /**
     * Invokes a mapper method in the external context.
     *
     * @param valueMapper the value mapper
     * @param context the execution context
     * @param externalValuesArray the associated array of external values
     * @return an array of values
     * @throws IllegalArgumentException if any of the arguments were invalid
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public Object[] invokeExternalValueArrayToExternalValues(
                            NdValueMapper valueMapper,
                            NdExecutionContext context,
                            Object externalValuesArray)
        throws IllegalArgumentException;

    /**
     * Invokes a mapper method in the external context.
     *
     * @param valueMapper the value mapper
     * @param context the execution context
     * @param internalValue an internal value
     * @return the external type descriptor for this internal value
     * @throws IllegalArgumentException if any of the arguments were invalid
     * @throws NdExternalContextCommunicationException if a connection to the
     *                        the external context could not be made
     */
    public NdExternalTypeDescriptor invokeGetInternalTypeDescriptor(
                            NdValueMapper valueMapper,
                            NdExecutionContext context,
                            Object internalValue);

    /**
     * Invokes a method to get the identity hash code of an object.
     *
     * @param identityComparator the identity comparator to use for the hash code
     * @param object the object for which to get the hash code
     * @return the hash code
     */
    public int invokeIdentityHashCode(NdIdentityComparator identityComparator,
                                      Object object);
}
