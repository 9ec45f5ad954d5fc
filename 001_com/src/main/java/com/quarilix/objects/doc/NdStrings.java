package com.quarilix.objects.doc;

import com.quarilix.util.NdStringsLoader;

/** This class provides static access to the string resources of this package. */
public class NdStrings
    {
    /** This caches a resource string loader to avoid accessing properties each time. */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    /** Gets the string for the specified key.
     *  @param key - the key to the string to get. */
    static String getString(final String key)
        {
        // Goes through the shared loader, so the properties are not read again on each call.
        return loader.get(key);
        }

    /** Formats the message with the specified string key and array of arguments.
     *  @param key - the key to the string to format.
     *  @param args - the array of arguments for formatting the string. */
    static String formatArray(String key, Object[] args)
        {
        return loader.format(key, args);
        }

    /** Formats the message with the specified string key and one arguments.
     *  @param key - the key to the string to format.
     *  @param arg - the one argument value. */
    static String formatOne(String key, Object arg)
        {
        return loader.format(key, arg);
        }

    /** Formats the message with the specified string key and two arguments.
     *  @param key - the key to the string to format.
     *  @param arg0 - the first argument value.
     *  @param arg1 - the second argument value. */
    static String formatTwo(String key, Object arg0, Object arg1)
        {
        return loader.format(key, arg0, arg1);
        }

    /** Formats the message with the specified string key and three arguments.
     *  @param key - the key to the string to format.
     *  @param arg0 - the first argument value.
     *  @param arg1 - the second argument value.
     *  @param arg2 - the third argument value. */
    static String formatThree(String key, Object arg0, Object arg1, Object arg2)
        {
        return loader.format(key, arg0, arg1, arg2);
        }

    /** Formats the message with the specified string key and four arguments.
     *  @param key - the key to the string to format.
     *  @param arg0 - the first argument value.
     *  @param arg1 - the second argument value.
     *  @param arg2 - the third argument value.
     *  @param arg3 - the fourth argument value. */
    static String formatFour(String key, Object arg0, Object arg1, Object arg2, Object arg3)
        {
        return loader.format(key, arg0, arg1, arg2, arg3);
        }
    }
