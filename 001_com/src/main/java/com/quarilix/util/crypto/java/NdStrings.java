package com.quarilix.util.crypto.java;

import com.quarilix.util.NdStringsLoader;

/**
 * This class shares its name with the one in credentials, but its loader is built from this class.
 * Keys used here resolve only through this package's loader.
 */
public class NdStrings
{
    /**
     * the loader
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    /**
     * Get the string.  Without a parameter.
     */
    static String getString(String key)
    {
        return loader.get(key);
    }
    
    /**
     * Let loader format things
     */
    static String formatWithArray(String key, Object[] values)
    {
        return loader.format(key, values);
    }
    
    /**
     * Let loader format things
     */
    static String formatWithArg(String key, Object value1)
    {
        return loader.format(key, value1);
    }
    
    /**
     * Let loader format things
     */
    static String formatWithTwoArgs(String key, Object value1, Object value2)
    {
        return loader.format(key, value1, value2);
    }
    
    /**
     * Let loader format things
     */
    static String formatWithThreeArgs(String key, Object value1, Object value2, Object value3)
    {
        return loader.format(key, value1, value2, value3);
    }
    
    /**
     * Let loader format things
     */
    static String formatWithFourArgs(String key, Object value1, Object value2, Object value3, Object value4)
    {
        return loader.format(key, value1, value2, value3, value4);
    }
    
    
}
