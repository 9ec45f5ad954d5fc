package com.quarilix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.BitSet;

/**  An instance of this class has static methods which can be used
     to perform URL encoding of strings with a given character encoding.
 */
public class NdURLEncoder {

    /**
     *  Characters that are not encoded: the letters a-z, A-Z, the digits 0-9,
     *  the space and the special characters - _ . *
     **/

    private static BitSet safeChars = new BitSet( 256 );

    // difference between a lower case and an upper case letter
    private static final int CASE_DIFF = 32;


    static
    {
	int i;
	for (i = 'a'; i <= 'z'; i++) {
	    safeChars.set(i);
	}
	for (i = 'A'; i <= 'Z'; i++) {
	    safeChars.set(i);
	}
	for (i = '0'; i <= '9'; i++) {
	    safeChars.set(i);
	}
	// Space is marked safe but is emitted as "+" below.
	safeChars.set(' ');     //    for compatibility we do not encode space into %20, instead encode it into a "+".
	safeChars.set('-');
	safeChars.set('_');
	safeChars.set('.');
	safeChars.set('*');
    }

    public static String encodeForNativeEncoding(String src)
    {
        // The deprecated one-argument form uses the platform default encoding.
        return URLEncoder.encode(src);

    }
    
    public static String encodeForUTF8(String src)
    {
       try
       {
	  // If UTF8 is reported unsupported, this falls back to the platform default encoding.
	  return encode( src, "UTF8" );
       }
       catch( UnsupportedEncodingException e )
       {
          return URLEncoder.encode(src);
       }
    }


    /**
     * Translates a string into <code>x-www-form-urlencoded</code>
     * format.
     *
     * @param   s   <code>String</code> to be translated.
     * @param   enc the character encoding of the encoded characters
     * @return  the translated <code>String</code>.
     */
    public static String encode(String  s, String enc)
        throws UnsupportedEncodingException
    {

    	// Null input gives null output.
    	if (s == null)
    		return null;

	boolean hasEncodedChars = false;
	boolean restartStream = false;
	int initialStreamSize = 10;
	OutputStreamWriter writer;
	StringBuffer out = new StringBuffer(s.length());
	ByteArrayOutputStream buf = new ByteArrayOutputStream(initialStreamSize);

	writer = new OutputStreamWriter(buf, enc);
		
        for (int i = 0; i < s.length(); i++) 
        {
            int c = (int)s.charAt(i);
            if (safeChars.get(c))		//    If charcater is a safe character, send as is
            {
		if( c == 32 )           //        Is it a space?
		{
		    c = '+';             //        Then encode into '+' instead of %20
		    hasEncodedChars = true;
		}
                out.append((char)c);
		// A safe character forces a new writer for the next encoded run, so no encoder state
		// carries across.
		restartStream = true; 
            }
	    else				//    Otherwise, encode with the given encoding
	    {
		try	
		{
		    if (restartStream) 
		    {
			writer = new OutputStreamWriter(buf, enc);
			restartStream = false;
		    }
		    writer.write(c);

		            /**
                             *  This logic is not quite right if the low surrogate does
			     *	not correspond to the correct high surrogate
			     *	but we have no way of checking that here.
                             **/

			if (c >= 0xd800 && c <=0xdbff) 
			{
			    // A high surrogate is written together with a following low surrogate so the pair
			    // encodes as one code point; a lone high surrogate is written alone.
			    if ((i+1) < s.length()) 
			    {
				int d = (int)s.charAt(i+1);
				if (d >= 0xdc00 && d <= 0xdfff) 
				{
				    writer.write(d);
				    i++;
				}
			    }
			}
			writer.flush();
		}
		catch(IOException e) 
		{
		    // A character that cannot be encoded is dropped from the output.
		    buf.reset();
		    continue;
		}
 		    //    We have converted the special characters, we now append them to the StringBuffer
		byte[] bytes = buf.toByteArray();
		for(int j=0; j<bytes.length; j++) 
		{
		    out.append('%');
		    // Digits are made uppercase; e.g. byte 0xE2 gives "%E2".
		    char ch = Character.forDigit((bytes[j] >> 4) & 0xF, 16);
		    if (Character.isLetter(ch))
			ch -= CASE_DIFF;
		    out.append(ch);
		    ch = Character.forDigit(bytes[j] & 0xF, 16);
		    if (Character.isLetter(ch))
			ch -= CASE_DIFF;
		    out.append(ch);
		}
		buf.reset();
		hasEncodedChars = true;
	    }
        }
	// The original string is returned only when nothing was changed, including no spaces.
	return hasEncodedChars ? out.toString() : s; // If no encoded characters, return original string
    }
}
