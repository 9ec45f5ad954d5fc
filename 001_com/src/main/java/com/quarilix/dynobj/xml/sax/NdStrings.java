/*
 * Resolves message keys to text for this package's classes, handing every lookup and format call
 * to one shared loader bound to this class.
 */
package com.quarilix.dynobj.xml.sax;

import com.quarilix.util.NdStringsLoader;

/**
 * Generic access to <code>String</code> resources.
 */
public class NdStrings
{
    /**
     * This single loader is built when the class is initialised and serves every call.
     */
    private static NdStringsLoader loader = new NdStringsLoader (NdStrings.class);

    static String lookup (String key)
    {
        return loader.get (key);
    }

    static String formatArray (String key, Object[] args)
    {
        return loader.format (key, args);
    }

    /**
     * formatOne through formatFour differ only in how many values they pass, with the key, to the
     * loader's format.
     */
    static String formatOne (String key, Object value1)
    {
        return loader.format (key, value1);
    }

    static String formatTwo (String key, Object value1, Object value2)
    {
        return loader.format (key, value1, value2);
    }

    static String formatThree (String key, Object value1, Object value2, Object value3)
    {
        return loader.format (key, value1, value2, value3);
    }

    static String formatFour (String key, Object value1, Object value2, Object value3,
                Object value4)
    {
        return loader.format (key, value1, value2, value3, value4);
    }
}
