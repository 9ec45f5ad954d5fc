package com.quarilix.objects.dotnet;

import java.util.Properties;

/**
 * Properties providing interface.
 * This interface provides access to a {@link Properties} object.
 */
public interface PropertiesProvider {

    /**
     * Get the {@link Properties} object.
     *
     * @return the requested {@link Properties} object.
     */
    Properties getProperties();
}
