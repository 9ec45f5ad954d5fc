package com.quarilix.objects.base;

/**
 * Specifies an external method that is also a method invoker and whose
 * invoker can be set.
 *
 */
public interface NdBoundExternalMethod
extends NdExternalMethod,NdExternalMethodInvoker
{
    /** Sets the method's invoker. */
    public void setInvoker(NdExternalMethodInvoker newInvoker);
}
