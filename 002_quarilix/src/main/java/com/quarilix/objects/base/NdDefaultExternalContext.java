package com.quarilix.objects.base;

import com.quarilix.util.NdIdentityComparator;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Default external context that performs every invocation directly on the
 * calling thread.
 *
 */
public final class NdDefaultExternalContext
    implements
        NdExternalContext
{
    // Constructor
    public NdDefaultExternalContext()
    {}

    // Methods
    /**
     * Tests if the caller is within the execution context of the object model.
     */
    public boolean isCallerInContext()
    {
        // Every thread counts as in context, because this context runs all work on the caller's
        // own thread.
        return true;
    }

    /**
     * Runs the indicated executable object within the execution context of the
     * object model.
     */
    public void executeInContext(Runnable executable)
        throws NdExternalContextRuntimeException
    {
        // Runs synchronously: this returns only after the executable has finished.
        try
        {
            executable.run();
        }
        catch (RuntimeException exception)
        {
            // Unchecked exceptions are rethrown wrapped, so callers get one exception type; Errors
            // pass through unwrapped.
            throw new NdExternalContextRuntimeException(exception);
        }
    }

    /**
     * Invokes a method in an object of the external model.
     */
    public Object invokeExternalMethod
            (
                NdExternalMethodInvoker invoker,
                NdExecutionContext context,
                NdExternalObject modelObject,
                Object[] arguments
            )
        throws IllegalAccessException, IllegalArgumentException,
               InvocationTargetException, NdIllegalReturnValueException
    {
        // No thread switch or value conversion; the invoker's result and exceptions reach the
        // caller unchanged.
        return invoker.invoke(context, modelObject, arguments);
    }

    /**
     * Invokes the type converter to convert a value to a given type.
     */
    public Object invokeConvertTo
        (
         NdTypeConverter converter,
         NdExecutionContext context,
         NdExternalTypeDescriptor type,
         Object value
        ) throws NdTypeConversionException
    {
        // Conversion failures propagate as the converter's own NdTypeConversionException.
        return converter.convertTo(context, type, value);

}
    /**
     * Invoke the external object factory to create an instance of an external class.
     */
    public NdExternalObject invokeCreateInstance
        (
         NdBoundExternalClass externalClass,
         NdExecutionContext context,
         Object constructionData,
         Object internalObjectArgs
        ) throws InstantiationException, IllegalAccessException,
                 IllegalArgumentException, InvocationTargetException,
                 NdIllegalReturnValueException, IOException, ClassNotFoundException
    {
        // Every checked exception from the factory propagates unchanged.
        return externalClass.createInstance(context, constructionData, internalObjectArgs);
    }

    /**
     * Invoke the external object factory to check if an object is an instance of an
     * external class.
     */
    public boolean invokeIsInstance
        (
         NdBoundExternalClass externalClass,
         NdExternalObject externalObject
        )
    {
        // Answered on the calling thread, with no context switch.
        return externalClass.isInstance(externalObject);
    }

    /**
     * Invoke the reset method on an external object.
     */
    public void invokeReset
        (
         NdExternalObject externalObject,
         NdExecutionContext context
        )
    {
        // Reset runs right away on the calling thread.
        externalObject.reset(context);
    }

    /**
     * Invoke the external object factory to map an instance of an external class to an object.
     */
    public NdExternalObject invokeMapInstance
        (
         NdBoundExternalClass externalClass,
         NdExecutionContext context,
         Object internalObject,
         Object constructionData
        ) throws InvocationTargetException
    {
        // Mapping is done entirely by the class; this context keeps no record of mapped objects.
        return externalClass.mapInstance(context, internalObject, constructionData);
    }

    /**
     * Invoke the external object factory to map an instance of an external class
     * to an object with an argument array.
     */
    public NdExternalObject invokeMapInstance
        (
         NdBoundExternalClass externalClass,
         NdExecutionContext context,
         Object internalObject,
         Object[] args,
         Object constructionData
        ) throws InvocationTargetException
    {
        // The argument array is passed on as given, with no copy.
        return externalClass.mapInstance(context, internalObject, args, constructionData);
    }

    /**
     * Invoke the external object factory to map a transient instance of an external class to an object.
     */
    public NdExternalObject invokeMapTransientInstance
        (
         NdBoundExternalClass externalClass,
         NdExecutionContext context,
         Object internalInstance,
         Object constructionData
        ) throws InvocationTargetException

    {
        // Transient and non-transient mappings are told apart only by the class; here both are
        // plain forwards.
        return externalClass.mapTransientInstance(context, internalInstance, constructionData);
    }

    /**
     * Invoke the external object factory to map a transient instance of an external class 
     * to an object with an argument array.
     */
    public NdExternalObject invokeMapTransientInstance
        (
         NdBoundExternalClass externalClass,
         NdExecutionContext context,
         Object internalInstance,
         Object[] args,
         Object constructionData
        ) throws InvocationTargetException
    {
        // Same as the overload above, with the argument array passed on as given.
        return externalClass.mapTransientInstance(context, internalInstance, args, constructionData);
    }

    /**
     * Invoke the external object factory to unmap an instance of an external class
     * from an object.
     */
    public void invokeUnmapInstance
        (
         NdBoundExternalClass externalClass,
         NdExecutionContext context,
         Object internalObject
        )
    {
        // Unmapping returns nothing and declares no checked exception, so failures can only
        // surface as unchecked exceptions.
        externalClass.unmapInstance(context, internalObject);
    }

    /**
     * Forward the invoke method on a java method.
     */
    public Object invokeMethod
        (
         Method javaMethod,
         Object internalObject,
         Object[] parameters
        ) throws IllegalAccessException, IllegalArgumentException, 
                 InvocationTargetException
    {
        // Plain reflection: a null internalObject works only for static methods, and exceptions
        // thrown by the method arrive wrapped in InvocationTargetException.
        return javaMethod.invoke(internalObject, parameters);
    }

    /**
     * (Forward) Compares two objects for identity. 
     */
    public boolean invokeAreIdentical
        (
         NdIdentityComparator comparator,
         Object internalObject1,
         Object internalValue2
        )
    {
        // Identity rules come from the comparator, not from equals or ==.
        return comparator.areIdentical(internalObject1, internalValue2);
    }

    /**
    * (Forward) Returns a hash code value based on the identity of an object.
    */
    public int invokeIdentityHashCode
        (
         NdIdentityComparator comparator,
         Object internalObject
        )
    {
        // Must agree with invokeAreIdentical for the same comparator, so that identical objects
        // hash alike.
        return comparator.identityHashCode(internalObject);
    }

    /**
     * Invokes the valueMapper's externalValueToInternalValue method.
     */
    public Object invokeExternalValueToInternalValue
        (
         NdValueMapper mapper,
         NdExecutionContext context,
         Object externalObject,
         NdExternalTypeDescriptor neededType
        ) throws NdIllegalReturnValueException, IllegalArgumentException
    {
        // The mapper reports a value it cannot map to neededType with its own exception; no
        // fallback is tried here.
        return mapper.externalValueToInternalValue(context, externalObject, neededType);
    }

    /**
     * Invokes the valueMapper's internalValueToExternalValue method.
     */
    public Object invokeInternalValueToExternalValue
        (
         NdValueMapper mapper,
         NdExecutionContext context,
         Object internalObject,
         Object mapperInfo
        ) throws IllegalArgumentException
    {
        // mapperInfo is opaque here and reaches the mapper unchanged.
        return mapper.internalValueToExternalValue(context, internalObject, mapperInfo);
    }

    /**
     * Invokes the valueMapper's releaseExternalValue method.
     */
    public void invokeReleaseExternalValue
        (
         NdValueMapper mapper,
         NdExecutionContext context,
         Object externalValue
        )
    {
        // Release runs at once; calling it twice for the same value is left to the mapper.
        mapper.releaseExternalValue(context, externalValue);
    }

    /**
     * Invokes the valueMapper's externalValuesToExternalValueArray method.
     */
    public Object invokeExternalValuesToExternalValueArray
        (
         NdValueMapper mapper,
         NdExecutionContext context,
         Object[] externalValues
        ) throws IllegalArgumentException
    {
        // Packs separate external values into one array value via the mapper.
        return mapper.externalValuesToExternalValueArray(context, externalValues);
    }

    /**
     * Invokes the valueMapper's externalValueArrayToExternalValues method.
     */
    public Object[] invokeExternalValueArrayToExternalValues
        (
         NdValueMapper mapper,
         NdExecutionContext context,
         Object externalValueArray
        )  throws IllegalArgumentException
    {
        // Inverse of invokeExternalValuesToExternalValueArray.
        return mapper.externalValueArrayToExternalValues(context, externalValueArray);
    }

    /**
     * Invokes the valueMapper's getInternalTypeDescriptor method
     */
    public NdExternalTypeDescriptor invokeGetInternalTypeDescriptor
        (
         NdValueMapper mapper,
         NdExecutionContext context,
         Object internalObject
        )
    {
        // Declares no checked exception; the descriptor comes straight from the mapper.
        return mapper.getInternalTypeDescriptor(context, internalObject);
    }
}
