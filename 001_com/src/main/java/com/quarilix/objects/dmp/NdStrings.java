/*
 * Looks up message text by id for this package only. Every call goes to one NdStringsLoader tied
 * to this class, and the overloads with one to four arguments pass them through unchanged.
 */
package com.quarilix.objects.dmp;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

    /**
     * Built once when the class initializes and shared by every lookup.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String get(String messageId) {
        return loader.get(messageId);
    }

    /**
     * The array form handles any number of arguments beyond the fixed overloads.
     */
    static String format(String messageId, Object[] args) {
        return loader.format(messageId, args);
    }

    static String format(String messageId, Object arg) {
        return loader.format(messageId, arg);
    }

    static String format(String messageId, Object arg1, Object arg2) {
        return loader.format(messageId, arg1, arg2);
    }

    static String format(String messageId, Object arg1, Object arg2, Object arg3) {
        return loader.format(messageId, arg1, arg2, arg3);
    }

    static String format(String messageId, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(messageId, arg1, arg2, arg3, arg4);
    }
}
