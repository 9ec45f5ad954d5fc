package com.quarilix.util.license;

import com.quarilix.util.NdStringsLoader;

/**
 * Provides access to text in the NdStrings properties file.
 */
public class NdStrings {
    /**
     * Created once when the class loads and shared by every call; all message keys used in this
     * package are looked up through it.
     */
    private static NdStringsLoader messages = new NdStringsLoader(NdStrings.class);

    /**
     * Get the message from this string table.
     */
    static String getString(String key) {
        return messages.get(key);
    }

    /**
     * Format a message with an array of parameters.
     */
    static String formatArray(String key, Object parameters[]) {
        // These methods and the format overloads below pass the key and parameters straight to the
        // loader's matching method.
        return messages.format(key, parameters);
    }

    /**
     * Get the message from this string table.
     */
    static String format(String key, Object parameter1) {
        return messages.format(key, parameter1);
    }

    /**
     * Get the message from this string table.
     */
    static String format(String key, Object parameter1, Object parameter2) {
        return messages.format(key, parameter1, parameter2);
    }

    /**
     * Get the message from this string table.
     */
    static String format(String key, Object parameter1, Object parameter2, Object parameter3) {
        return messages.format(key, parameter1, parameter2, parameter3);
    }

    /**
     * Get the message from this string table.
     */
    static String format(String key, Object parameter1, Object parameter2, Object parameter3, Object parameter4) {
        return messages.format(key, parameter1, parameter2, parameter3, parameter4);
    }
}
