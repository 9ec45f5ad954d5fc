/*
 * Looks up and formats this package's resource strings through one static NdStringsLoader bound to
 * this class; every method forwards straight to the loader's get or format, the fixed-arity
 * variants passing one to four values.
 */
package com.quarilix.objects.java5;

import com.quarilix.util.NdStringsLoader;

/**
 * The NdStrings class is used to access resource string components for this package
 */
public class NdStrings
{
    /**
     * Created once when the class is initialized and shared by all calls.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(String resourceId)
    {
        return loader.get(resourceId);
    }

    static String formatArray(String resourceId, Object[] values)
    {
        return loader.format(resourceId, values);
    }

    static String formatOne(String resourceId, Object value)
    {
        return loader.format(resourceId, value);
    }

    static String formatTwo(String resourceId, Object value1, Object value2)
    {
        return loader.format(resourceId, value1, value2);
    }

    static String formatThree(String resourceId, Object value1, Object value2, Object value3)
    {
        return loader.format(resourceId, value1, value2, value3);
    }

    static String formatFour(String resourceId, Object value1, Object value2, Object value3, Object value4)
    {
        return loader.format(resourceId, value1, value2, value3, value4);
    }
}
