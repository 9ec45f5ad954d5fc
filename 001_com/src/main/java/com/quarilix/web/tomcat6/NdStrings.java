package com.quarilix.web.tomcat6;

import com.quarilix.util.NdStringsLoader;

/**
 * Package-private lookups of localised messages by key.
 */
public class NdStrings
{
    private static NdStringsLoader messageLoader = new NdStringsLoader(NdStrings.class);

    /**
     * Package-private, so only classes of this package look messages up through it.
     */
    static String getMessage(String message)
    {
        return messageLoader.get(message);
    }
}
