/*
 * Looks up localized messages by key through one static NdStringsLoader bound to this class.
 * Helpers format a message with one to four arguments or with an array. The methods are
 * package-private, so only classes in this package can call them.
 */
package com.quarilix.web;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(String key) {
        return loader.get(key);
    }

    static String formatWithArray(String key, Object[] args) {
        return loader.format(key, args);
    }

    static String formatWithOne(String key, Object a0) {
        return loader.format(key, a0);
    }

    static String formatWithTwo(String key, Object a0, Object a1) {
        return loader.format(key, a0, a1);
    }

    static String formatWithThree(String key, Object a0, Object a1, Object a2) {
        return loader.format(key, a0, a1, a2);
    }

    static String formatWithFour(String key, Object a0, Object a1, Object a2, Object a3) {
        return loader.format(key, a0, a1, a2, a3);
    }
}
