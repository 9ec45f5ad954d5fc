package com.quarilix.util;

import java.io.UnsupportedEncodingException;

/**
 * The NdEncodeDecodeUtil class provides methods for encoding/decoding byte arrays and strings
 * to various encoding/decoding schemes.
 */
public class NdEncodeDecodeUtil
{
    /**
     * Encodes the byte array as an upper-case hex string.
     * <p>
     * For example, the bytes 0x10 0x2F would be encoded as: 
     * <pre>
     *     102F
     * </pre>
     * 
     * @param ba  Byte array to convert to a hex string.
     */
    public static String toHex( byte[] ba ) 
    {
        String result;
        if ( ba.length > 0 ) 
        {
            StringBuffer sb = new StringBuffer( ba.length * 2 );
            for ( int i = 0; i < ba.length; ++i ) 
            {
                char ch;

                // forDigit gives lowercase letters; subtracting 'a'-'A' makes them uppercase, so
                // 0x2F becomes "2F".
                ch = Character.forDigit( ( ba[ i ] >> 4 ) & 0xf, 16 );
                if ( Character.isLetter( ch ) )
                    ch -= CASE_OFFSET;
                sb.append( ch );

                ch = Character.forDigit( ba[ i ] & 0xf, 16 );
                if ( Character.isLetter( ch ) )
                    ch -= CASE_OFFSET;
                sb.append( ch );
            }
            result = sb.toString();
        }
        else
        {
            result = "";
        }
        return result;
    }

    /**
     * Parses the hex string into a byte array.
     * 
     * @param hexStr  Hex string to convert to a byte array.
     */
    public static byte[] fromHex( String hexStr ) 
    {
        byte[] ba;
        if ( hexStr.length() > 0 )
        {
            // Two characters per byte. An odd-length string throws StringIndexOutOfBoundsException
            // on its last pair.
            ba = new byte[ hexStr.length() / 2 ];
            for ( int i = 0; i < hexStr.length(); i += 2 ) 
            {
                // Despite the name, this is the high nibble: "2F" gives 2 here and F below, and
                // the byte becomes 0x2F.
                int loNib = Character.digit( hexStr.charAt( i ), 16 );
                if ( loNib == -1 ) 
                    throw new IllegalArgumentException(
                        NdStrings.format2("InvalidCharInHexString",
                            String.valueOf(hexStr.charAt(i)), hexStr ) );

                int highNib = Character.digit( hexStr.charAt( i + 1 ), 16 );
                if ( highNib == -1 )
                    throw new IllegalArgumentException(
                        NdStrings.format2( "InvalidCharInHexString",
                            String.valueOf(hexStr.charAt(i + 1)), hexStr ) );

                ba[ i / 2 ] = (byte) ( ( loNib << 4 ) | highNib );
            }
        }
        else
        {
            // An empty string returns one shared empty array.
            ba = EMPTY_BYTES;
        }
        return ba;
    }

    /**
     * Encodes the string to a hex string.
     * 
     * @param str  String to convert to hex string.
     * @param encoding  The encoding to use.
     * @throws UnsupportedEncodingException on an error.
     * @see java.io.UnsupportedEncodingException
     */
    public static String encodeToHex( String str, String encoding )
		throws UnsupportedEncodingException
	{
        return toHex( str.getBytes( encoding ) );
    }

    /**
     * Decodes the string from a hex string to a string (using the specified encoding).
     * 
     * @param   hexStr  Hex string to decode into a string.
     * @param   encoding  The encoding to use.
     * @throws  UnsupportedEncodingException
     */
    public static String decodeFromHex( String hexStr, String encoding )
		throws UnsupportedEncodingException
	{
        return new String( fromHex( hexStr ), encoding );
    }

    /**
     * Encodes the string to a UTF8 hex string.
     * 
     * @param   str  String to convert to hex string.
     * @throws  UnsupportedEncodingException
     */
    public static String encodeUtf8Hex( String str )
		throws UnsupportedEncodingException
	{
        return encodeToHex( str, "UTF8" );
    }

    /**
     * Decodes the string from a hex string to a string using the UTF8 encoding scheme.
     * 
     * @param   hexStr  Hex string to decode into a string.
     * @throws  UnsupportedEncodingException
     */
    public static String decodeUtf8Hex( String hexStr )
		throws UnsupportedEncodingException
	{
        return decodeFromHex( hexStr, "UTF8" );
    }

    /**
     * Escapes the string using Html escaping.
     */
    public static String escapeHtml( String str )
    {
        return escapeHtmlFormatted( str, false /*formatted*/ );
    }

    /**
     * Escapes the string using Html escaping.
     */
    public static String escapeHtmlFormatted( String str, boolean formatted )
    {
        // Null gives an empty string, not an exception.
        if ( str == null )
            return "";
        StringBuffer sb = new StringBuffer();
        int stop = str.length();
        for ( int i = 0; i < stop; i++ ) 
        {
            char c = str.charAt( i );
            switch ( c )
            {
                case '<':
                    sb.append( "&lt;" );
                    break;
                case '>':
                    sb.append( "&gt;" );
                    break;
                case '&':
                    sb.append( "&amp;" );
                    break;
                case '\'':
                    sb.append( "&#39;" );
                    break;
                case '"':
                    sb.append( "&#34;" );
                    break;
                case ' ':
                    // Only in formatted mode do spaces become &nbsp; and newlines become <br/>.
                    if ( formatted )
                        sb.append( "&nbsp;" );
                    else
                        sb.append( c );
                    break;
                case '\n':
                    if ( formatted )
                        sb.append( "<br/>" );
                    else
                        sb.append( c );
                    break;
                default:
                    sb.append( c );
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Unescape the string using Html escaping.
     */
    public static String unescapeHtml( String str )
    {
        if ( str == null )
            return "";
        // &amp; is decoded first, so "&amp;lt;" turns into "<" rather than "&lt;". <br/> is never
        // turned back into a newline.
        String ret = NdIOUtil.replaceString( str, "&amp;", "&" );
        ret = NdIOUtil.replaceString( ret, "&lt;", "<" );
        ret = NdIOUtil.replaceString( ret, "&gt;", ">" );
        ret = NdIOUtil.replaceString( ret, "&#39;", "'" );
        ret = NdIOUtil.replaceString( ret, "&#34;", "\"" );
        ret = NdIOUtil.replaceString( ret, "&nbsp;", " " );
        return ret; 
    }

    /**
     * Command line entry point for UTF8 hex encoding and decoding.
     */
    public static void main( String[] args )
    {
        try
        {
            // With two or more arguments, a first argument other than -encode or -decode does
            // nothing at all.
            if ( args.length > 1 )
            {
                if ( args[ 0 ].equals( "-encode" ) ) 
                {
                    String encoded = encodeUtf8Hex( args[ 1 ] );

                    System.out.println("Encoding: " + args[ 1 ] );
                    System.out.println( encoded );
                } 
                else if ( args[ 0 ].equals("-decode" ) ) 
                {
                    String decoded = decodeUtf8Hex( args[ 1 ] );
                    System.out.println("Decoding: " + args[ 1 ] );
                    System.out.println( decoded );
                }
            } 
            else if ( args.length > 0 ) 
            {
                // A single argument is encoded and then decoded again as a round-trip check.
                String encoded = encodeUtf8Hex( args[ 0 ] );

                System.out.println( "Encoding: " + args[ 0 ] );
                System.out.println( encoded );

                String decoded = decodeUtf8Hex( encoded );
                System.out.println( "Decoded: "  + decoded );
            } 
            else 
            {
                System.out.println("Arguments: -encode str | -decode str");
            }
        }
        catch ( Exception x )
        {
            x.printStackTrace();
        }
    }

    // private constants
    private static final int CASE_OFFSET = 'a' - 'A';
    private static final byte[] EMPTY_BYTES = new byte[ 0 ];
}
