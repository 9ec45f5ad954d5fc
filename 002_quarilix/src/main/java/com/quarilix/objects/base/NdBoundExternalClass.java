/*
 * Declares the runtime-bound side of an external class. It tests whether an external object
 * belongs to the class and maps an internal object to an external object, either persistently or
 * transiently and with or without an argument array. It also creates a new instance and unmaps an
 * internal object again. Every operation except the instance test takes the execution context as
 * its first argument.
 */
package com.quarilix.objects.base;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * External class bound to an implementation.
 */
public interface NdBoundExternalClass
extends NdExternalClass
{
    //--Class methods
    public boolean isInstance(NdExternalObject ndObject);

    public NdExternalObject mapInstance
        (NdExecutionContext context, Object internalObject, Object constructionData)
        throws InvocationTargetException;
    public NdExternalObject mapInstance
        (NdExecutionContext context, Object internalObject, Object[] args, Object constructionData)
        throws InvocationTargetException;

    public NdExternalObject mapTransientInstance
        (NdExecutionContext context, Object internalObject, Object constructionData)
        throws InvocationTargetException;
    public NdExternalObject mapTransientInstance
        (NdExecutionContext context, Object internalObject, Object[] args, Object constructionData)
        throws InvocationTargetException;
    
    /**
     * Unlike the map methods, which declare only InvocationTargetException, creation declares
     * reflective instantiation, I/O and class-loading failures as checked exceptions, so callers
     * must handle each of them.
     */
    public NdExternalObject createInstance
        (NdExecutionContext context, Object constructionData, Object internalObjectArgs)
        throws InstantiationException, IllegalAccessException, IllegalArgumentException,
               InvocationTargetException, NdIllegalReturnValueException, IOException,
               ClassNotFoundException;

    public void unmapInstance(NdExecutionContext context, Object internalObject);

}
