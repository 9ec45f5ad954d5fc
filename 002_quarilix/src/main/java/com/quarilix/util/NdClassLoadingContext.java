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

}
