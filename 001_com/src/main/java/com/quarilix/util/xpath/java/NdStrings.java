package com.quarilix.util.xpath.java;

import com.quarilix.util.NdStringsLoader;

/**
 * Utility class that loads strings from resource properties files.
 */
public class NdStrings
{

    /**
     * One loader per class, shared by every call; lookups resolve relative to this package, so
     * keys here are separate from those of the parent package's NdStrings.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    /**
     * Get a String from our resource properties files.
     * 
     * @param key
     *            The resource key for the String to return.
     * @return The String resource with the key "key."
     */
    static String getMessage(String key)
    {
        return loader.get(key);
    }

    /**
     * Get a formatted String from our resource properties files.
     * 
     * @param key
     *            The resource key for the String to return.
     * @param args
     *            The arguments to be inserted into this resource.
     * @return The String resource with the key "key."
     */
    static String formatMessage(String key, Object[] args)
    {
        return loader.format(key, args);
    }

    /**
     * Fixed-arity overloads spare callers from building an Object array for one to four arguments;
     * each forwards unchanged to the loader.
     */
    static String formatMessage(String key, Object arg)
    {
        return loader.format(key, arg);
    }

    static String formatMessage(String key, Object arg, Object arg2)
    {
        return loader.format(key, arg, arg2);
    }

    static String formatMessage(String key, Object arg, Object arg2, Object arg3)
    {
        return loader.format(key, arg, arg2, arg3);
    }

    static String formatMessage(String key, Object arg, Object arg2, Object arg3, Object arg4)
    {
        return loader.format(key, arg, arg2, arg3, arg4);
    }

}
