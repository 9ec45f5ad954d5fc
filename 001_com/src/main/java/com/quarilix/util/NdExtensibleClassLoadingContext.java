package com.quarilix.util;

import java.io.IOException;

/**
 * Class loading context whose class path can be extended.
 */
public interface NdExtensibleClassLoadingContext extends NdExtensibleClassLoadingContextBase, NdNativeExtensibleClassLoadingContext, NdExtensibleClassLoadingInfo {


    /**
     * Adds entries to the class path.
     */
    public void addClasspathEntries(String[] classes) throws IOException;
    public void resetClasspathEntries();

}
