/*
 * Looks up localized message text by key through one loader bound to this class, and formats it
 * with zero to four arguments. Every method delegates directly to the loader, and visibility is
 * limited to this package.
 */
package com.quarilix.security;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(String key) {
        return loader.get(key);
    }

    /**
     * The array form serves messages that need more arguments than the fixed-count variants take.
     */
    static String formatWithArray(String key, Object[] argArray) {
        return loader.format(key, argArray);
    }

    static String formatWithArg(String key, Object arg) {
        return loader.format(key, arg);
    }

    static String formatWithTwoArgs(String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }

    static String formatWithThreeArgs(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String formatWithFourArgs(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }
}
