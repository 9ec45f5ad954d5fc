package com.quarilix.dynobj;

/**
 * Implements the behavior of a method on a dynamic object. An instance is
 * attached to a <code>NdDynObjMethod</code> when it is constructed and is
 * called with the dynamic object and the method's argument, so the method
 * runs without reflection and its behavior can easily be changed.
 */
public interface NdDynObjMethodInvoker
{
    /**
     * Receives the target dynamic object and the single argument of the call.
     */
    public Object invoke(NdDynObjObject ndo, Object arg);
}
