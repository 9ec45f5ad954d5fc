/*
 * Static access to text through one shared loader created from this class. lookup returns the
 * string for a key, and the format methods pass one to four arguments, or an array, to the
 * loader's format for that key.
 */
package com.quarilix.objects.jdbc;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    /**
     * Created once, when the class is loaded.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    public NdStrings() {
        super();
    }

    static String lookup(String key) {
        return loader.get(key);
    }

    static String formatArgs(String key, Object[] values) {
        return loader.format(key, values);
    }

    static String formatOne(String key, Object first) {
        return loader.format(key, first);
    }

    static String formatTwo(String key, Object first, Object second) {
        return loader.format(key, first, second);
    }

    static String formatThree(String key, Object first, Object second,
        Object third) {
        return loader.format(key, first, second, third);
    }

    static String formatFour(String key, Object first, Object second,
        Object third, Object fourth) {
        return loader.format(key, first, second, third, fourth);
    }
}
