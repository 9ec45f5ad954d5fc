/*
 * Looks up and formats this package's external message strings through a single loader built for
 * this class. Each helper passes a key and zero to four arguments straight to that loader.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.util.NdStringsLoader;

/**
 * External strings for the Proxy RPC package.
 */

public class NdStrings {
    /**
     * The qualified name lets this initializer read a field declared further down. That field is
     * still null here, so it is assigned here and keeps the value because its declaration has no
     * initializer.
     */
    private static NdStringsLoader loader =
            new NdStringsLoader(
                    NdStrings.remoteStringsClass == null ? NdStrings.remoteStringsClass = loadClass("com.quarilix.proxy.rpc.NdStrings") : NdStrings.remoteStringsClass
            );

    /**
     * Finds a class.
     *
     * @param p_name Name of class.
     * @return The named class.
     */
    static Class loadClass(String p_name) {
        try {
            return Class.forName(p_name);
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an error so that the static initializer can
            // call this method without declaring an exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static String getString(String msg) {
        return loader.get(msg);
    }

    static String formatArray(String msg, Object[] args) {
        return loader.format(msg, args);
    }

    static String formatOne(String msg, Object arg1) {
        return loader.format(msg, arg1);
    }

    static String formatTwo(String msg, Object arg1, Object arg2) {
        return loader.format(msg, arg1, arg2);
    }

    static String formatThree(String msg, Object arg1, Object arg2, Object arg3) {
        return loader.format(msg, arg1, arg2, arg3);
    }

    static String formatFour(String msg, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(msg, arg1, arg2, arg3, arg4);
    }

    static Class remoteStringsClass;
}
