package com.quarilix.codegen;

import com.quarilix.util.NdStringsLoader;

/**
 * Strings class for this package.
 * This class provides services for retrieving localized string resources.
 */
public class NdStrings
{
    /**
     * Returns the String resource (without formatting) whose identifier is
     * specified.
     * If the string contains zero placeholders ({0}, {1}, etc), the value
     * returned is the value of the resource, exactly as specified.
     * @param identifier is the name of the target resource.
     * @return The String resource value.
     */
    static String getString (String identifier) {
        // The loader is bound to this class, so identifiers are looked up in this package's
        // resources.
        return loader.get (identifier);
    }


    /**
     * Returns formatted String resource.
     */
    static String formatWithArray (String identifier, Object[] args) {
        return loader.format (identifier, args);
    }


    /**
     * Returns formatted String resource.
     */
    static String formatWithObject (String identifier, Object arg) {
        return loader.format (identifier, arg);
    }


    /**
     * Returns formatted String resource.
     */
    static String formatWith2Objects (String identifier, Object arg0,
        Object arg1)
    {
        return loader.format (identifier, arg0, arg1);
    }


    /**
     * Returns formatted String resource.
     */
    static String formatWith3Objects (String identifier, Object arg0,
        Object arg1, Object arg2)
    {
        return loader.format (identifier, arg0, arg1, arg2);
    }


    /**
     * Returns formatted String resource.
     */
    static String formatWith4Objects (String identifier, Object arg0,
        Object arg1, Object arg2, Object arg3)
    {
        return loader.format (identifier, arg0, arg1, arg2, arg3);
    }


    /** The loader for all String data. */
    private static NdStringsLoader  loader = new NdStringsLoader (
        NdStrings.class);
}
