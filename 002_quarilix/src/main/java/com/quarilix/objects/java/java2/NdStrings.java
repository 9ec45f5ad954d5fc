/*
 * Looks up and formats named, locale dependent strings for callers in this package; each static
 * method hands its arguments to one shared NdStringsLoader, which is created when the class
 * initializes from this class's own Class object resolved by name.
 */
package com.quarilix.objects.java.java2;

import com.quarilix.util.NdStringsLoader;

/**
 * Used to access locale dependent strings.
 */

public class NdStrings
{
    static String lookup(String name) {
        return loader.get(name);
    }
    
    static String formatArray(String name, Object args[]) {
        return loader.format(name, args);
    }
    
    static String formatOne(String name, Object arg1) {
        return loader.format(name, arg1);
    }
    
    static String formatTwo(String name, Object arg1, Object arg2) {
        return loader.format(name, arg1, arg2);
    }
    
    static String formatThree(String name, Object arg1, Object arg2, Object arg3) {
            return loader.format(name, arg1, arg2, arg3);
    }

    static String formatFour(String name, Object arg1, Object arg2, Object arg3, Object arg4) {
            return loader.format(name, arg1, arg2, arg3, arg4);
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError, an unchecked error, because a static field
     * initializer cannot throw a checked exception.
     */
    private static Class loadClass(String name) {
        try {
            Class result = Class.forName(name);
            return result;
        } catch (ClassNotFoundException exception) {
            NoClassDefFoundError error = new NoClassDefFoundError(exception.getMessage());
            throw(error);
        }
    }
    static Class cachedNdStringsClass;
    /**
     * Reuses cachedNdStringsClass when it is already set, otherwise loads the class and stores it
     * there first.
     */
    private static NdStringsLoader loader = new NdStringsLoader(
            (cachedNdStringsClass == null) ? (cachedNdStringsClass = loadClass("com.quarilix.objects.java.java2.NdStrings")) : cachedNdStringsClass);
}
