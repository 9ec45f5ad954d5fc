/*
 * Static helpers that look up localized messages by key through one NdStringsLoader tied to this
 * class. The fixed-arity variants pass one to four parameters to the loader's format. All of them
 * are package-private, for message keys used in this package.
 */
package com.quarilix.proxy;

import com.quarilix.util.NdStringsLoader;

/**
 * <p/> The NdStrings is a utility class used to retrieve localized strings.
 */
public class NdStrings {

    /**
     * Created once when the class loads and shared by every helper.
     */
    private static final NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getMessage(String key) {
        return loader.get(key);
    }

    static String formatMessageWithArray(String key, Object[] params) {
        return loader.format(key, params);
    }

    static String formatMessageWith1(String key, Object param1) {
        return loader.format(key, param1);
    }

    static String formatMessageWith2(String key, Object param1, Object param2) {
        return loader.format(key, param1, param2);
    }

    static String formatMessageWith3(String key, Object param1, Object param2, Object param3) {
        return loader.format(key, param1, param2, param3);

    }

    static String formatMessageWith4(String key, Object param1, Object param2, Object param3, Object param4) {
        return loader.format(key, param1, param2, param3, param4);
    }

}
