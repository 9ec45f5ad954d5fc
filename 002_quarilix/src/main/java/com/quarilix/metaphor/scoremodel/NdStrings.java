/*
 * Gives this package a localized message lookup: one static NdStringsLoader, built from this
 * class, serves getString for plain text. The format methods pass one to four values or an array
 * into the message pattern, and the callers here turn error keys into exception messages.
 */
package com.quarilix.metaphor.scoremodel;

import com.quarilix.util.NdStringsLoader;

/**
 * Provides the localized strings of this package.
 *
 */
public class NdStrings {
    /**
     * stringsClass has no initializer, so it is null here, and the class is loaded by name and
     * stored before the loader is built.
     */
    private static NdStringsLoader stringsLoader =
        new NdStringsLoader(NdStrings.stringsClass == null ?
      (NdStrings.stringsClass = loadClass("com.quarilix.metaphor.scoremodel.NdStrings")) :
      NdStrings.stringsClass);

    static String getString(String key) {
        return stringsLoader.get(key);
    }

    static String formatArray(String key, Object[] params) {
        return stringsLoader.format(key, params);
    }

    static String formatValue(String key, Object param) {
        return stringsLoader.format(key, param);
    }

    static String formatTwoValues(String key, Object param1, Object param2) {
        return stringsLoader.format(key, param1, param2);
    }

    static String formatThreeValues(
        String key, Object param1, Object param2, Object param3) {
        return stringsLoader.format(key, param1, param2, param3);
    }

    static String formatFourValues(String key, Object param1, Object param2,
                            Object param3, Object param4) {
        return stringsLoader.format(key, param1, param2, param3, param4);
    }
    /**
     * ClassNotFoundException becomes NoClassDefFoundError, an Error, so a failure during static
     * setup aborts class initialization.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static Class stringsClass;
}
