/*
 * Supplies this package's messages: each method looks up a message by key through one shared
 * NdStringsLoader bound to this class, and the format variants fill in the given arguments.
 */
package com.quarilix.dynobj.xml.sax;

import com.quarilix.util.NdStringsLoader;

/**
 * String Accessor for module.
 */
public class NdStrings
{
    /**
     * Our loader used to load strings.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    /**
     * Returns the message for the key without filling in any arguments.
     */
    static String getString(String _s)
    {
        return loader.get(_s);
    }

    static String formatArray(String _s, Object[] _args)
    {
        return loader.format(_s, _args);
    }

    static String format1(String _s, Object _arg1)
    {
        return loader.format(_s, _arg1);
    }

    static String format2(String _s, Object _arg1, Object _arg2)
    {
        return loader.format(_s, _arg1, _arg2);
    }

    static String format3(String _s, Object _arg1, Object _arg2, Object _arg3)
    {
        return loader.format(_s, _arg1, _arg2, _arg3);
    }

    static String format4(String _s, Object _arg1, Object _arg2, Object _arg3, Object _arg4)
    {
        return loader.format(_s, _arg1, _arg2, _arg3, _arg4);
    }
}
