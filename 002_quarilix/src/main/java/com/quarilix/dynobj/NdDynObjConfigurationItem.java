package com.quarilix.dynobj;

import java.io.Serializable;

/**
 * Classes that implement this interface assume responsibility for
 * reading in their dynamic object resources.
 */
public interface NdDynObjConfigurationItem extends Serializable
{

    /**
     * Prompts the configuration item class to read its own
     * resources, using the supplied reader, from the supplied
     * resource record.
     */
    public void readResource(NdDynObjConfigLoader reader,
        NdDynObjObject resource);


    /**
     * Prompts the configuration item to return its own
     * resources as a dynamic object.
     */
    public NdDynObjObject writeResource(NdDynObjConfigWriter writer);


    /**
     * Chooses which properties of the configuration class are
     * included when its resource is written.
     * <p>
     * @param name The name of the property in the config class.
     *
     * @return Whether or not the property should be saved in the
     * configuration.
     */
    public boolean useInConfig(String name);
}
