/*
 * Runs every external-model operation directly on the calling thread in the current process. Each
 * invoke method forwards its arguments unchanged to the delegate it is given (an invoker,
 * converter, bound class, external object, value mapper, identity comparator or reflective Method)
 * and returns that call's result as is. The class has no fields and shares no state, so calls need
 * no particular order. Checked exceptions declared by the delegates pass straight through. Only
 * executeInContext converts a failure, and only a RuntimeException thrown by its runnable.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdIdentityComparator;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class defines the default external context--i.e., the context when
 * execution is occurring on the same machine as the caller.
 *
 * @exclude
 */
public final class NdDefaultExternalContext implements NdExternalContext
{
    /**
     * There are no fields, so construction has nothing to set up and any instance behaves the same
     * as any other.
     */
    public NdDefaultExternalContext()
    {
    }

    public boolean isCallerInContext()
    {
        // Work always runs locally here, so the caller counts as already inside the context.
        return true;
    }

    public void executeInContext(Runnable runnable)
        throws NdExternalContextRuntimeException
    {
        try
        {
            // The runnable runs synchronously on the caller's thread, so it has finished when this
            // method returns normally.
            runnable.run();
        }
        catch(RuntimeException re)
        {
            // Only RuntimeException is wrapped. An Error from the runnable propagates unchanged,
            // and Runnable.run cannot throw checked exceptions.
            throw new NdExternalContextRuntimeException(re);
        }
    }

    public Object invokeExternalMethod(NdExternalMethodInvoker invoker,
                                       NdExecutionContext executionContext,
                                       NdExternalObject target,
                                       Object[] arguments)
        throws IllegalAccessException,
               IllegalArgumentException,
               InvocationTargetException,
               NdIllegalReturnValueException
    {
        // IllegalAccessException, InvocationTargetException and NdIllegalReturnValueException
        // raised by the invoker reach the caller unchanged.
        return invoker.invoke(executionContext, target, arguments);
    }

    public Object invokeConvertTo(NdTypeConverter converter,
                                  NdExecutionContext executionContext,
                                  NdExternalTypeDescriptor typeDescriptor,
                                  Object value)
        throws WrappedCheckedException
    {
        // A WrappedCheckedException from the converter is rethrown to the caller without being
        // unwrapped.
        return converter.convertTo(executionContext, typeDescriptor,
                                   value);
    }    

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
               ClassNotFoundException
    {
        // Every checked exception in the throws list, including IOException and
        // ClassNotFoundException, can only come from this delegated call, since nothing else here
        // throws.
        return boundExternalClass.createInstance(
                executionContext,
                creationScope,
                nativeInstance);
    }

    public boolean invokeIsInstance(NdBoundExternalClass boundExternalClass,
                                    NdExternalObject object)
    {
        // The bound class alone decides membership; the answer is returned without further checks.
        return boundExternalClass.isInstance(object);

    }

    public void invokeReset(NdExternalObject object,
                            NdExecutionContext executionContext)
    {
        // The object is reset in place, and this method adds nothing before or after the call.
        object.reset(executionContext);
    }

    public NdExternalObject invokeMapInstance(NdBoundExternalClass boundExternalClass,
                                              NdExecutionContext executionContext,
                                              Object creationScope,
                                              Object nativeInstance)
        throws InvocationTargetException
    {
        // Forwards to the matching four-argument mapInstance overload, with no constructor
        // arguments involved.
        return boundExternalClass.mapInstance(executionContext,
                                              creationScope,
                                              nativeInstance);
    }

    public NdExternalObject invokeMapInstance(NdBoundExternalClass boundExternalClass,
                                              NdExecutionContext executionContext,
                                              Object creationScope,
                                              Object[] constructorArguments,
                                              Object nativeInstance)
        throws InvocationTargetException
    {
        // The constructorArguments array is passed to the matching mapInstance overload as is,
        // neither copied nor checked.
        return boundExternalClass.mapInstance(executionContext,
                                              creationScope,
                                              constructorArguments,
                                              nativeInstance);
    }

    public NdExternalObject invokeMapTransientInstance(NdBoundExternalClass boundExternalClass,
                                                       NdExecutionContext executionContext,
                                                       Object creationScope,
                                                       Object nativeInstance)
        throws InvocationTargetException
    {
        // Mirrors invokeMapInstance but calls mapTransientInstance on the bound class.
        return boundExternalClass.mapTransientInstance(executionContext,
                creationScope,
                nativeInstance);
    }

    public NdExternalObject invokeMapTransientInstance(NdBoundExternalClass boundExternalClass,
                                                       NdExecutionContext executionContext,
                                                       Object creationScope,
                                                       Object[] constructorArguments,
                                                       Object nativeInstance)
        throws InvocationTargetException
    {
        // Transient counterpart of the five-argument invokeMapInstance; the arguments are
        // forwarded in the same order.
        return boundExternalClass.mapTransientInstance(executionContext,
                                                       creationScope,
                                                       constructorArguments,
                                                       nativeInstance);
    }

    public void invokeUnmapInstance(NdBoundExternalClass boundExternalClass,
                                    NdExecutionContext executionContext,
                                    Object nativeInstance)
    {
        // Nothing is returned, so the caller sees the unmapping only through the bound class's
        // later state.
        boundExternalClass.unmapInstance(executionContext, nativeInstance);
    }

    public Object invokeMethod(Method method, Object nativeObject,
                               Object[] arguments) throws
        IllegalAccessException,
        IllegalArgumentException,
        InvocationTargetException
    {
        // Standard reflection rules apply: nativeObject is ignored for a static method, a null
        // arguments array is accepted when the method takes no parameters, and an exception thrown
        // by the method arrives wrapped in InvocationTargetException.
        return method.invoke(nativeObject, arguments);
    }

    public boolean invokeAreIdentical(NdIdentityComparator comparator,
                                      Object object,
                                      Object other)
    {
        // Identity is whatever the supplied comparator says, not Java reference equality.
        return comparator.areIdentical(object, other);
    }

    public int invokeIdentityHashCode(NdIdentityComparator comparator,
                                      Object object)
    {
        // Uses the same comparator type as invokeAreIdentical, so hashing and identity agree only
        // as far as that comparator's two methods agree.
        return comparator.identityHashCode(object);
    }

    public Object invokeExternalValueToInternalValue(
                        NdValueMapper valueMapper,
                        NdExecutionContext context,
                        Object objExternalValue,
                        NdExternalTypeDescriptor outputType)
        throws
            NdIllegalReturnValueException,
            IllegalArgumentException
    {
        // The requested outputType goes to the mapper unchanged, and an
        // NdIllegalReturnValueException from the mapper reaches the caller.
        return valueMapper.externalValueToInternalValue(
                        context,
                        objExternalValue,
                        outputType);
    }

    public Object invokeInternalValueToExternalValue(
                        NdValueMapper valueMapper,
                        NdExecutionContext context,
                        Object objInternalValue,
                        Object hint)
        throws IllegalArgumentException
    {
        // The hint is handed back to the mapper unchanged. Any meaning it carries comes from the
        // mapper's earlier externalValueToInternalValue call.
        return valueMapper.internalValueToExternalValue(context,
                        objInternalValue,
                        hint);
    }

    public void invokeReleaseExternalValue(
                        NdValueMapper valueMapper,
                        NdExecutionContext context,
                        Object objExternalValue)
    {
        // Release happens immediately and synchronously, so the value must not be used through
        // this mapper afterwards.
        valueMapper.releaseExternalValue(context, objExternalValue);
    }

    public Object invokeExternalValuesToExternalValueArray(
                            NdValueMapper valueMapper,
                            NdExecutionContext context,
                            Object[] objExternalValues)
        throws IllegalArgumentException
    {
        // The mapper builds the array object from the element values. This is the inverse
        // direction of invokeExternalValueArrayToExternalValues.
        return valueMapper.externalValuesToExternalValueArray(
                        context, objExternalValues);
    }

    public Object[] invokeExternalValueArrayToExternalValues(
                        NdValueMapper valueMapper,
                        NdExecutionContext context,
                        Object objExternalValueArray)
        throws IllegalArgumentException
    {
        // Splits an external array value back into individual element values, using the same
        // mapper.
        return valueMapper.externalValueArrayToExternalValues(context,
                        objExternalValueArray);
    }

    public NdExternalTypeDescriptor invokeGetInternalTypeDescriptor(NdValueMapper valueMapper,
                                                                    NdExecutionContext context,
                                                                    Object objValue)
    {
        // The descriptor comes straight from the mapper; no IllegalArgumentException handling is
        // added here.
        return valueMapper.getInternalTypeDescriptor(context, objValue);
    }
}
