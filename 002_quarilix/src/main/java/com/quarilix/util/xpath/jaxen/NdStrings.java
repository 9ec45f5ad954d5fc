/*
 * Supplies localized message text for the Jaxen XPath classes in this package, keyed by names such
 * as "ErrorCompilingXPath". One static NdStringsLoader, built from this class, serves every call.
 * get returns the plain text for a key, and each formatX variant hands one to four arguments to
 * the loader's format for substitution into that text.
 */
package com.quarilix.util.xpath.jaxen;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
    //***********************************************************************
    //  Class Variables
    //***********************************************************************
    private static NdStringsLoader  loader = new NdStringsLoader( NdStrings.class );
    //***********************************************************************
    //  Class Methods
    //***********************************************************************
    static String get( String key )
    {
        return ( loader.get( key ) );
    }
    //.......................................................................
    static String formatArray( String key, Object[] args )
    {
        return( loader.format( key, args ) );
    }
    //.......................................................................
    static String formatOne( String key, Object arg0 )
    {
        return( loader.format( key, arg0 ) );
    }
    //.......................................................................
    static String formatTwo( String key, Object arg0, Object arg1 )
    {
        return( loader.format( key, arg0, arg1 ) );
    }
    //.......................................................................
    static String formatThree( String key, Object arg0, Object arg1, Object arg2 )
    {
        return( loader.format( key, arg0, arg1, arg2 ) );
    }
    //.......................................................................
    static String formatFour( String key, Object arg0, Object arg1, Object arg2, Object arg3 )
    {
        return( loader.format( key, arg0, arg1, arg2, arg3 ) );
    }
}
