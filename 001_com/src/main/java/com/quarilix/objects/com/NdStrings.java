package com.quarilix.objects.com;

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
        return stringsLoader.format ( aKey, aA, aB, aC, aD );
    }

}
