package com.quarilix.objects.base;

/**
 * Interface for the client of an external class provider that requires the 
 * provider provider to be set.
 *
 */
public interface NdExternalClassProviderConsumer
{
    /**
     * Sets the provider provider to be used.
     *
     * @param providerProvider the provider provider
     */
    public void setClassProviderProvider(NdExternalClassProviderProvider providerProvider);
}
