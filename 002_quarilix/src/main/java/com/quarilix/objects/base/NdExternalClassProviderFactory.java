package com.quarilix.objects.base;

/**
 * setSpecs comes before newExternalClassProvider; what specs must hold depends on the concrete
 * factory.
 */
public interface NdExternalClassProviderFactory 
{
    /**
     * Sets the specs object that provides create parameters for the provider.
     *
     * @param specs provider factory-dependent specs
     */
    public void setSpecs(Object specs) throws NdExternalClassProviderException;
    
    /**
     * Returns a new class provider based on the specs set.
     *
     * @return new external class provider
     */
    public NdExternalClassProvider newExternalClassProvider() throws NdExternalClassProviderException;

    /** 
     * Creates a provider of system-defined objects.
     */
    public void newExternalSystemProvider() throws NdExternalClassProviderException;
}
