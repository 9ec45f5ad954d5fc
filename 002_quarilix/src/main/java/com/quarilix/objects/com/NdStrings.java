/*
 * Looks up message text by key through a single NdStringsLoader made for this package's class when
 * it initializes. The format variants pass an argument array or one to four arguments along with
 * the key.
 */
package com.quarilix.objects.com;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    /**
     * Runs before classCache is assigned, and static fields default to null, so this ternary
     * always calls loadClass and caches the result.
     */
    private static NdStringsLoader bundle = new NdStringsLoader(
        NdStrings.classCache == null ? (NdStrings.classCache = loadClass("com.quarilix.objects.com.NdStrings")) : NdStrings.classCache);
    static Class classCache;

    static String lookup(String key) {
        return bundle.get(key);
    }

    static String formatArgs(String key, Object[] arguments) {
        return bundle.format(key, arguments);
    }

    static String formatOne(String key, Object argument) {
        return bundle.format(key, argument);
    }

    static String formatTwo(String key, Object argument1, Object argument2) {
        return bundle.format(key, argument1, argument2);
    }

    static String formatThree(String key, Object argument1, Object argument2, Object argument3) {
        return bundle.format(key, argument1, argument2, argument3);
    }

    static String formatFour(String key, Object argument1, Object argument2, Object argument3, Object argument4) {
        return bundle.format(key, argument1, argument2, argument3, argument4);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
