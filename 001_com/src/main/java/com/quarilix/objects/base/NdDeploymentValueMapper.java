package com.quarilix.objects.base;

import com.quarilix.util.NdClassLoadingContext;

/**
 * This interface defines the behavior for a value mapper for the
 * Deployment module.
 */
public interface NdDeploymentValueMapper
    extends NdValueMapper
{
    /**
     * Gets the deployment Java value type that is
     * the best representation for values of the specified
     * external type.
     *
     * @param context the execution context
     * @param externalTypeDescriptor the external type descriptor; this parameter
     *                          cannot be null
     *
     * @return the Java Class that is the desired deployment type for the specified type.
     *
     * @throws IllegalArgumentException no deployment type exists for the specified
     *                                  external type.
     */
    public Object getDefaultDeploymentType(NdClassLoadingContext context,
                                           NdExternalTypeDescriptor externalTypeDescriptor);

    /**
     * Gets the deployment Java value type that is
     * the best representation for values of the specified
     * external type on the client.
     *
     * @param context the execution context
     * @param externalTypeDescriptor the external type descriptor; this parameter
     *                          cannot be null
     *
     * @return the Java Class that is the desired deployment type for the specified type.
     *
     * @throws IllegalArgumentException no deployment type exists for the specified
     *                                  external type.
     */
    public Object getDefaultClientDeploymentType(NdClassLoadingContext context,
                                                 NdExternalTypeDescriptor externalTypeDescriptor);

    /**
     * Gets the configuration for this deployment value mapper.
     *
     * @return the config
     */
    public NdDeploymentValueMapperConfig getConfiguration();

    /**
     * Gets the deployment Java value type that is
     * the best representation for values of a specified
     * external type name.
     *
     * @param context context that determines how the type name should be
     *                interpreted; does not need to be provided in all
     *                cases, but is mandatory for type references to
     *                User Objects
     * @param externalTypeName the external object type name; this parameter
     *                           cannot be null
     *
     * @return the Java Class that is the deployment type for the specified type.
     */
    public Object getDeploymentType(NdClassLoadingContext context, String externalTypeName);
}
