/*
 * Gives package code static access to message strings through one shared NdStringsLoader, built
 * from this class's Class object when the class initialises. Each method forwards a key, and for
 * the format variants its arguments, to the loader.
 */
package com.quarilix.objects.doc;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
    /**
     * classLiteral is still null during class initialisation, so it is resolved by name here and
     * cached.
     */
    private static NdStringsLoader loader = new NdStringsLoader(
            NdStrings.classLiteral == null ? (NdStrings.classLiteral = classForName( "com.quarilix.objects.doc.NdStrings")):NdStrings.classLiteral);

    static String getString(String key)
    {
        return loader.get(key);
    }

    static String formatWithArray(String key, Object args[])
    {
        return loader.format(key, args);
    }

    static String formatWithArg(String key, Object arg1)
    {
        return loader.format(key, arg1);
    }

    static String formatWithTwoArgs(String key, Object arg1, Object arg2)
    {
        return loader.format(key, arg1, arg2);
    }

    static String formatWithThreeArgs(String key, Object arg1, Object arg2, Object arg3)
    {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String formatWithFourArgs(String key, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }
    static java.lang.Class classLiteral;

    /**
     * A missing class is rethrown as NoClassDefFoundError, which is unchecked, so the static
     * initialiser needs no checked-exception handling.
     */
    static Class classForName( String name )
    {
        try
        {
            return Class.forName( name );
        }
        catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
