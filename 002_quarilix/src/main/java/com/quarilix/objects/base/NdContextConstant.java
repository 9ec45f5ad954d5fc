package com.quarilix.objects.base;

import com.quarilix.util.NdSupportJavaClass;

/**
 * Interface implemented by context-specific constant objects.
 */
public interface NdContextConstant
extends NdSupportJavaClass
{
    /** Initializes the constant using the given context constant manager */
    public void initialize(NdContextConstantManager contextManager);

    /**
     * Clones the constant object for use in a script context.
     */
    public Object cloneForScriptContext() throws CloneNotSupportedException;
}
