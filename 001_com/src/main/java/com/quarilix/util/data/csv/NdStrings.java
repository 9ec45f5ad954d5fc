/*
 * Looks up message text by key through a single loader that is created for this class when the
 * class is initialized. Variants pass one to four arguments or an array for formatting. Every
 * method is package-private and static, so only code in this package calls it.
 */
package com.quarilix.util.data.csv;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    private static NdStringsLoader _loader = new NdStringsLoader(NdStrings.class);
    
    static String get(String key) {
        return _loader.get(key);
    }

    static String formatArray(String key, Object[] args) {
        return _loader.format(key, args);
    }
    
    static String formatOne(String key, Object param) {
        return _loader.format(key, param);
    }
    
    static String formatWithTwo(String key, Object param1, Object param2) {
        return _loader.format(key, param1, param2);
    }

    static String formatThree(String key, Object param1, Object param2, Object param3) {
        return _loader.format(key, param1, param2, param3);
    }
    
    static String formatFour(String key, Object param1, Object param2, Object param3, Object param4) {
        return _loader.format(key, param1, param2, param3, param4);
    }
}
