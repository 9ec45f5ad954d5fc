/*
 * Static front for localized messages; each method passes a key, plus any arguments, straight to
 * one NdStringsLoader built for this class.
 */
package com.quarilix.metaphor.code;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    static Class typeCache;

    /**
     * Runs during class initialization, while typeCache is still null, so loadClass looks this
     * class up by name and stores it before the loader is built.
     */
    private static NdStringsLoader loader = new NdStringsLoader(
            typeCache == null ? (typeCache = loadClass( "com.quarilix.metaphor.code.NdStrings" )) : typeCache);

    static String getString (String key) {
        return loader.get (key);
    }

    static String formatArgs (String key, Object[] args) {
        return loader.format (key, args);
    }

    static String formatOne (String key, Object arg1) {
        return loader.format (key, arg1);
    }

    static String formatTwo (String key, Object arg1, Object arg2) {
        return loader.format (key, arg1, arg2);
    }

    static String formatThree (String key, Object arg1, Object arg2, Object arg3) {
        return loader.format (key, arg1, arg2, arg3);
    }

    static String formatFour (String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format (key, arg1, arg2, arg3, arg4);
    }

    static Class loadClass (String name)
    {
        // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
        // method can be called from a static field initializer.
        try { return Class.forName (name); }
        catch (ClassNotFoundException e) { throw new NoClassDefFoundError (e.getMessage()); }
    }
}
