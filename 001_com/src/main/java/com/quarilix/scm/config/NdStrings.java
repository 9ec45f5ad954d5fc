/*
 * Resolves text by key through one shared NdStringsLoader built from this class; the SCM
 * configuration classes call getString for the default configuration name and for the message
 * thrown when a command has no execution set.
 */
package com.quarilix.scm.config;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    static private NdStringsLoader stringsLoader = new NdStringsLoader (NdStrings.class);

    static String getString (String key) {
        return stringsLoader.get (key);
    }

    /**
     * Takes any number of arguments as one array, unlike the fixed-count overloads below.
     */
    static String formatArray (String key, Object[] params) {
        return stringsLoader.format (key, params);
    }


    static String formatOne (String key, Object param0) {
        return stringsLoader.format (key, param0);
    }


    static String formatTwo (String key, Object param0, Object param1) {
        return stringsLoader.format (key, param0, param1);
    }


    static String formatThree (String key, Object param0, Object param1, Object param2) {
        return stringsLoader.format (key, param0, param1, param2);
    }


    static String formatFour (String key, Object param0, Object param1, Object param2, Object param3) {
        return stringsLoader.format (key, param0, param1, param2, param3);
    }

}
