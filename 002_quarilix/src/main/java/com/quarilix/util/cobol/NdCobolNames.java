package com.quarilix.util.cobol;

/**
 * Names made for the files of split Cobol code.
 *
 * @product com.quarilix.util.cobol
 * @internal
 */

public class NdCobolNames
{
    private static final String BASE36_DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * The number in base 36 with the digits 0-9 and A-Z, without leading zeros; for example 11
     * gives "B" and 36 gives "10".
     */
    public static String getBase36ID( int id )
    {
        StringBuffer buff = new StringBuffer();
        // A do-while, so 0 gives "0" rather than an empty string.
        do
        {
            // A negative id gives a negative remainder, and charAt then throws
            // StringIndexOutOfBoundsException.
            buff.insert( 0, BASE36_DIGITS.charAt( id % 36 ) );
            id /= 36;
        }
        while ( id > 0 );
        return buff.toString();
    }
}
