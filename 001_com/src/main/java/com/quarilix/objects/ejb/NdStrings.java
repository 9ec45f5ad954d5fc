/*
 * Gives this package static, package-private access to its messages. Each call forwards to one
 * shared NdStringsLoader built for this class: get looks up a key, and the format variants pass an
 * array or one to four arguments.
 */
package com.quarilix.objects.ejb;

import com.quarilix.util.NdStringsLoader;

/**
 * Looks up messages by key through an NdStringsLoader.
 * 
 */
public class NdStrings
{
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String get(String key)
    {
        return loader.get(key);
    }

    static String formatArgs(String key, Object[] args)
    {
        return loader.format(key, args);
    }

    static String formatOne(String key, Object a)
    {
        return loader.format(key, a);
    }

    static String formatTwo(String key, Object a, Object b)
    {
        return loader.format(key, a, b);
    }

    static String formatThree(String key, Object a, Object b, Object c)
    {
        return loader.format(key, a, b, c);
    }

    static String formatFour(String key, Object a, Object b, Object c, Object d)
    {
        return loader.format(key, a, b, c, d);
    }
}
