package com.quarilix.objects.base;

/**
 * Specifies a provider of external class providers.
 *
 */
public interface NdExternalClassProviderProvider
{    
    /**
     * Gets all of the external class providers.
     *
     * @return external class providers
     */
    public NdExternalClassProvider[] getClassProviders();

    /** 
     * Finds the provider for the class provider type.
     *
     * @param providerClass the class of the class provider to look for
     *
     * @return the provider
     */
    public NdExternalClassProvider lookupClassProvider(Class providerClass);

    /**
     * Gets the implementation type mapper.
     *
     * @return the implementation type mapper
     */
    public NdImplementationTypeMapper getImplementationTypeMapper();
}
