/*
 * Resolves message keys for this package by delegating every call to an NdStringsLoader built for
 * this class. The format helpers take zero to four arguments, or an array.
 */
package com.quarilix.security.java;

import com.quarilix.util.NdStringsLoader;

class NdStrings {

    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String get(String key) {
        return loader.get(key);
    }

    /**
     * Passes the whole array through, for messages with more arguments than the fixed helpers
     * take.
     */
    static String formatArray(String key, Object[] args) {
        return loader.format(key, args);
    }

    static String formatOne(String key, Object arg1) {
        return loader.format(key, arg1);
    }

    static String formatTwo(String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }

    static String formatThree(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String formatFour(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }

}
