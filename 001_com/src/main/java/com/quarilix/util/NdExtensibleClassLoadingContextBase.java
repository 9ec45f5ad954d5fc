package com.quarilix.util;

/**
 * Class loading context that exposes its class path entries.
 */
 
public interface NdExtensibleClassLoadingContextBase extends NdClassLoadingContext {

    /**
     * Returns the class path entries.
     */
    public String[] getClasspathEntries();

}
