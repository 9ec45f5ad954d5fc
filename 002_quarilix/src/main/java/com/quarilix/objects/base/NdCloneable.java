package com.quarilix.objects.base;

import com.quarilix.util.NdSupportJavaClass;

/**
 * Interface implemented by values that support cloning within an
 * execution context.
 *
 */
public interface NdCloneable
extends NdSupportJavaClass
{
    /** Clones the implementing object within the indicated context */
    public Object clone(NdExecutionContext context) throws CloneNotSupportedException;
}
