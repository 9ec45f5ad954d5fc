/*
 * Resolves this package's message keys through one NdStringsLoader bound to this class. lookup
 * returns the text for a key, and the formatWith variants pass one to four arguments, or an array,
 * to the loader's format.
 */
package com.quarilix.objects.corba;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    static Class ndStringsClass;
    /**
     * The class is resolved by name and cached in ndStringsClass. If it cannot be found during
     * static initialization, loadClass raises NoClassDefFoundError.
     */
    private static NdStringsLoader loader = new NdStringsLoader((ndStringsClass == null ? (ndStringsClass = loadClass("com.quarilix.objects.corba.NdStrings")) : ndStringsClass));

    static String lookup(String key) {
        return loader.get(key);
    }

    static String formatWithArray(String key, Object[] arguments) {
        return loader.format(key, arguments);
    }

    static String formatWithOne(String key, Object arg1) {
        return loader.format(key, arg1);
    }

    static String formatWithTwo(String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }

    static String formatWithThree(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String formatWithFour(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
