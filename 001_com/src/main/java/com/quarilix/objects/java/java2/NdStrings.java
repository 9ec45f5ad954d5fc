/*
 * Package-private helpers that look up and format messages through one shared NdStringsLoader
 * created for this class. Each method forwards a key and zero to four arguments to the loader's
 * get or format.
 */
package com.quarilix.objects.java.java2;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    static String getString(String s) {
        return loader.get(s);
    }

    static String formatWithArgs(String s, Object[] o) {
        return loader.format(s, o);
    }

    static String formatWithArg(String s, Object o) {
        return loader.format(s, o);
    }

    static String formatWithTwoArgs(String s, Object o1, Object o2) {
        return loader.format(s, o1, o2);
    }

    static String formatWithThreeArgs(String s, Object o1, Object o2, Object o3) {
        return loader.format(s, o1, o2, o3);
    }

    static String formatWithFourArgs(String s, Object o1, Object o2, Object o3, Object o4) {
        return loader.format(s, o1, o2, o3, o4);
    }

    /**
     * Created once, when the class is first initialized, and bound to NdStrings.class.
     */
    static private NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
}
