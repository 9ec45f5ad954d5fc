/*
 * Forwards this package's localized string lookups and message formatting to one NdStringsLoader,
 * passing each key and its arguments through unchanged.
 */
package com.quarilix.dynobj.xml;

import com.quarilix.util.NdStringsLoader;

/**
 * Looks up localized strings for this package through an NdStringsLoader.
 */
public class NdStrings {

    static String get(String key) {
        return loader.get(key);
    }

    static String format(String key, Object[] args) {
        return loader.format(key, args);
    }

    static String format(String key, Object arg1) {
        return loader.format(key, arg1);
    }

    static String format(String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }

    static String format(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String format(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }

    /**
     * Created once when the class loads, from NdStrings.class, and shared by every static method.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
}
