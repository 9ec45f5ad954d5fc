package com.quarilix.metaphor.scoremodel;

import com.quarilix.util.NdStringsLoader;

/** Gets and formats private string resources for the score model package.
  *
  */

public class NdStrings {
    /**
     * One loader per class, shared by all callers; resources are found relative to this class.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class); 

    /** Internal string getter, which simply calls loader.get(key) */

    static String getString(String key)
    {
        return loader.get(key);
    }

    /** Internal string formatter, which simply calls loader.format(key, args) */

    static String formatArray(String key, Object[] args)
    {
        return loader.format(key, args);
    }

    /** Internal string formatter for 1 argument, which simply calls loader.format(key, arg) */

    static String formatOne(String key, Object arg)
    {
        // Arguments are boxed by callers, for example new Integer(n), so they fit the Object
        // parameters.
        return loader.format(key, arg);
    }

    /** Internal string formatter for 2 arguments, which simply calls loader.format(key, arg1, arg2) */

    static String formatTwo(String key, Object arg1, Object arg2)
    {
        return loader.format(key, arg1, arg2);
    }

    /** Internal string formatter for 3 arguments, which simply calls loader.format(key, arg1, arg2, arg3) */

    static String formatThree(String key, Object arg1, Object arg2, Object arg3)
    {
        return loader.format(key, arg1, arg2, arg3);
    }

    /** Internal string formatter for 4 arguments, which simply calls loader.format(key, arg1, arg2, arg3, arg4) */

    static String formatFour(String key, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }

}
