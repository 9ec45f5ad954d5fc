package com.quarilix.objects.base;

import com.quarilix.util.NdClassLoadingContext;

/**
 * <p>The public interface <code>NdDeploymentValueMapper</code> is a sub interface of 
 * <code>NdValueMapper</code> used for deployment.</p>
 */
public interface NdDeploymentValueMapper 
    extends 
        NdValueMapper
{
    /**
     * Gets the default internal type to which values having the given external
     * type descriptor are mapped.
     * @return
     * 		The default internal type for <code>descriptor</code>.
     */
    public Object getDefaultDeploymentType
        (
         NdClassLoadingContext context,
         NdExternalTypeDescriptor descriptor
        );
    
    /**
     * Gets the type-mapping configuration of this mapper.
     * @return
     * 	The configuration for type-mapping for this <code>NdDeploymentValueMapper</code>.
     */
    public NdDeploymentValueMapperConfig getConfiguration();
}
