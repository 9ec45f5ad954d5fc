package com.quarilix.util;

/**
 * Resolves classes by name.
 */
public interface NdClassLoadingContext extends NdSupportJavaClass
{
     /**
     * Returns the class with the given name.
     *
     * @exception ClassNotFoundException if the class cannot be found
     */
    Class classForName(String className) throws ClassNotFoundException;

    /**
     * Returns the URL of the named resource, or null if it cannot be found.
     */
    java.net.URL getResource(String resourceName);

    /**
     * Returns a stream on the named resource, or null if it cannot be found.
     */
    java.io.InputStream getResourceAsStream(String resourceName);

}
