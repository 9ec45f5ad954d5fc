package com.quarilix.objects.base;

/**
 * Specifies a wrapping of an external class.
 *
 */
public interface NdExternalClassWrapper
{
    /**
     * Gets the wrapped external class.
     *
     * @return the wrapped external class
     */
    public NdExternalClass getWrappedClass();
}
