package com.quarilix.util;

import java.net.URL;

/**
 * A class loader or loading context that can report the URLs it loads from.
 */
public interface NdExtensibleClassLoadingInfo
{
    /**
     * Returns the URLs that classes are loaded from.
     */
    public URL[] getURLs();
}
