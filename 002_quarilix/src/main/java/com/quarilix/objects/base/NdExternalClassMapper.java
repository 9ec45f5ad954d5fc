package com.quarilix.objects.base;

/**
 * External class mapper used in conjunction with mapping object models.
 *
 * @see NdDesignExternalProperty
 * @see NdExternalClass
 * @see NdExecutionContext
 * @see NdExternalContext
 */
public interface NdExternalClassMapper
    extends
        NdExternalClassImplementationMapper
{
    /**
     * Gets an external class from a class name string.
     *
     * @param className fully-qualified external class name
     * @return the external class
     */
    public NdExternalClass getExternalClass(String className);
    
    /**
     * Gets internal information associated with the external class.
     *
     * @param externalClass external class to read internal information from
     * @return internal information for the class
     */
    public Object getInternalInfo(NdExternalClass externalClass);
    
    /**
     * Gets the environment for this external class mapper.
     * 
     * @return the environment for this external class mapper
     */
    public NdEnvironment getEnvironment();
    
    /**
     * Gets the type converter used by this external class mapper.
     * 
     * @return the type converter used by this mapper
     */
    public NdTypeConverter getTypeConverter();
}
