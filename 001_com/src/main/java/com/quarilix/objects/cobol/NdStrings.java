package com.quarilix.objects.cobol;

import com.quarilix.util.NdStringsLoader;

/**
 * <p>
 * A wrapper class producing strings for this package.
 */
public class NdStrings {

    /**
     * Shared NdStringsLoader instance used for all string operations within this package.
     */
    private static NdStringsLoader stringsLoader;

    /*
     * Static initialization block creating the shared string loader instance.
     */
    static {
        // One loader is shared by all calls and bound to this class, so lookups resolve against
        // resources that sit beside it in this package.
        stringsLoader = new NdStringsLoader ( NdStrings.class );
    }

    /**
     * <p>
     * Package level entry point used for string loading in this package.
     *
     * @param aKey the key to lookup.
     * @return the looked up string.
     */
    static String lookup ( String aKey ) {
        // Keys resolve only against this package's resources, so a key that is defined in another
        // package's strings is not found here.
        return stringsLoader.get ( aKey );
    }

    /**
     * <p>
     * Package level entry point used for string formatting operations in this package.
     *
     * @param aKey the key to lookup.
     * @param aArgs arguments to use when formatting the looked up message.
     * @return the string with all arguments inserted.
     */
    static String formatArray ( String aKey, Object[] aArgs ) {
        // The array is handed over whole as the argument list, so its elements fill the message
        // placeholders in index order.
        return stringsLoader.format ( aKey, aArgs );
    }

    /**
     * <p>
     * Package level entry point used for string formatting operations in this package.
     *
     * @param aKey the key to lookup.
     * @param aA an argument to use when formatting the looked up message.
     * @return the string with all arguments inserted.
     */
    static String formatOne ( String aKey, Object aA ) {
        // The single-argument variant is used for messages with one placeholder.
        return stringsLoader.format ( aKey, aA );
    }

    /**
     * <p>
     * Package level entry point used for string formatting operations in this package.
     *
     * @param aKey the key to lookup.
     * @param aA an argument to use when formatting the looked up message.
     * @param aB an argument to use when formatting the looked up message.
     * @return the string with all arguments inserted.
     */
    static String formatTwo ( String aKey, Object aA, Object aB ) {
        // Arguments fill the message placeholders in the order they are given.
        return stringsLoader.format ( aKey, aA, aB );
    }

    /**
     * <p>
     * Package level entry point used for string formatting operations in this package.
     *
     * @param aKey the key to lookup.
     * @param aA an argument to use when formatting the looked up message.
     * @param aB an argument to use when formatting the looked up message.
     * @param aC an argument to use when formatting the looked up message.
     * @return the string with all arguments inserted.
     */
    static String formatThree ( String aKey, Object aA, Object aB, Object aC ) {
        // Arguments fill the message placeholders in the order they are given.
        return stringsLoader.format ( aKey, aA, aB, aC );
    }

    /**
     * <p>
     * Package level entry point used for string formatting operations in this package.
     *
     * @param aKey the key to lookup.
     * @param aA an argument to use when formatting the looked up message.
     * @param aB an argument to use when formatting the looked up message.
     * @param aC an argument to use when formatting the looked up message.
     * @param aD an argument to use when formatting the looked up message.
     * @return the string with all arguments inserted.
     */
    static String formatFour ( String aKey, Object aA, Object aB, Object aC, Object aD ) {
        // Arguments fill the message placeholders in the order they are given.
        return stringsLoader.format ( aKey, aA, aB, aC, aD );
    }

}
