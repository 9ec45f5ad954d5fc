package com.quarilix.objects.base;

/**
 * A type descriptor of the internal object model that may stand for an external type.
 */
public interface NdInternalTypeDescriptor
{
    /**
     * @return the external type this internal type stands for, or null if none
     */
    public NdExternalTypeDescriptor getExternalType();
}
