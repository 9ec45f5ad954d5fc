/*
 * Shares one NdStringsLoader, created for this class when the class initializes, and offers
 * package-private static helpers that pass a key, plus up to four arguments or an argument array,
 * directly to the loader's get or format.
 */
package com.quarilix.util;

public class NdStrings 
{
    static private NdStringsLoader loader;

    static {
        loader = new NdStringsLoader(NdStrings.class);
    }

    static String getString(String key)
    {
        return loader.get(key);
    }
    
    static String formatWithArray(String key, Object [] args)
    {
        return loader.format(key, args);
    }
    
    static String formatWithArg(String key, Object arg)
    {
        return loader.format(key, arg);
    }
    
    static String formatWithTwoArgs(String key, Object arg1, Object arg2)
    {
        return loader.format(key, arg1, arg2);
    }

    static String formatWithThreeArgs(String key, Object arg1, Object arg2, Object arg3)
    {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String formatWithFourArgs(String key, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }        
}
