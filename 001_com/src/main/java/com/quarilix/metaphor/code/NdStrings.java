package com.quarilix.metaphor.code;

import com.quarilix.util.NdStringsLoader;

/**
 * Provides access to localized string resources used by several different classes
 * in this package.
 */
public class NdStrings {
    /**
     * One loader is shared by every class in the package, keyed on this class for resource lookup.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
    
    /**
     * This method is used to access resources from this class.
     */
    static String get(String key) {
        return loader.get(key);
    }
    
    /**
     * This method is used to access resources from this class.
     */
    static String formatWithArray(String key, Object[] args) {
        // Takes an arbitrary argument list for messages with more than four placeholders.
        return loader.format(key, args);
    }

    /**
     * This method is used to access resources from this class.
     */
    static String format(String key, Object arg) {
        return loader.format(key, arg);
    }

    /**
     * This method is used to access resources from this class.
     */
    static String format(String key, Object arg0, Object arg1) {
        return loader.format(key, arg0, arg1);
    }
    
    /**
     * This method is used to access resources from this class.
     */
    static String format(String key, Object arg0, Object arg1, Object arg2) {
        return loader.format(key, arg0, arg1, arg2);
    }
    
    /**
     * This method is used to access resources from this class.
     */
    static String format(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg0, arg1, arg2, arg3);
    }
}
