/*
 * Static helpers for package-internal string lookup and formatting, each delegating to one shared
 * NdStringsLoader built for this class.
 */
package com.quarilix.objects.java5;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

    /**
     * Created once at class initialization and shared by every call.
     */
    private static NdStringsLoader      loader  = new NdStringsLoader(NdStrings.class);

    static String get(String key) {
        return loader.get(key);
    }

    static String format(String format, Object[] parameters) {
        return loader.format(format, parameters);
    }

    static String format(String format, Object parameter1) {
        return loader.format(format, parameter1);
    }

    static String format(String format, Object parameter1, Object parameter2) {
        return loader.format(format, parameter1, parameter2);
    }

    /**
     * Fixed-arity overloads go up to four parameters; for more, use the Object[] form.
     */
    static String format(
        String format,
        Object parameter1,
        Object parameter2,
        Object parameter3
    ) {
        return loader.format(format, parameter1, parameter2, parameter3);
    }

    static String format(
        String format,
        Object parameter1,
        Object parameter2,
        Object parameter3,
        Object parameter4
    ) {
        return loader.format(
            format, parameter1, parameter2, parameter3, parameter4
        );
    }
}
