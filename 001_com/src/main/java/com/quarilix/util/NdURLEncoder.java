package com.quarilix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.BitSet;

public class NdURLEncoder {

    /**
     * Characters left as-is by encode; space is handled separately so it can become '+' or be
     * percent-encoded.
     */
    private static BitSet safeChars = new BitSet(256);

    private static final int SPACE_CODE = 32;

    static {
        for (int i = 'a'; i <= 'z'; i++)
            safeChars.set(i);
        for (int i = 'A'; i <= 'Z'; i++)
            safeChars.set(i);
        for (int i = '0'; i <= '9'; i++)
            safeChars.set(i);
        safeChars.set('-');
        safeChars.set('_');
        safeChars.set('.');
        safeChars.set('*');
    }


    /**
     * Delegates to the deprecated one-argument URLEncoder.encode, which uses the platform default
     * charset, so output differs between machines.
     */
    public static String encodeForNativeEncoding(String s) {
        return URLEncoder.encode(s);
    }

    /**
     * Is equivalent to
     * URLEncoder.encode(value , "UTF8")
     * instead of
     * URLEncoder.encode(value)
     */
    public static String encodeForUTF8(String s) {
        try {
            return encode(s, "UTF8");
        } catch (UnsupportedEncodingException e) {
            return URLEncoder.encode(s);
        }
    }

    /**
     * Same as encode(s, encoding, true): spaces become '+'.
     */
    public static String encode(String s, String encoding)
            throws UnsupportedEncodingException
    {
        return encode(s, encoding, true);
    }

    /**
     * Percent-encodes every character outside safeChars as the bytes of enc, with uppercase hex
     * digits. Returns null for null, and returns s itself when nothing needed changing. Space
     * without encodeSpaceAsPlus becomes "%20".
     */
    public static String encode(String s, String enc,
                                    boolean encodeSpaceAsPlus)
        throws UnsupportedEncodingException
    {
        if (s == null) return null;
        boolean needToChange = false;
        boolean wroteUnencodedChar = false;
        int maxBytesPerChar = 10;
        StringBuffer out = new StringBuffer(s.length());
        ByteArrayOutputStream buf = new ByteArrayOutputStream(maxBytesPerChar);
        // Created up front so an unknown encoding throws UnsupportedEncodingException before any
        // character is read.
        OutputStreamWriter writer = new OutputStreamWriter(buf, enc);
        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i);
            if (c == SPACE_CODE && encodeSpaceAsPlus) {
                needToChange = true;
                out.append('+');
                wroteUnencodedChar = true;
            }
            else if (safeChars.get(c)) {
                out.append((char)c);
                wroteUnencodedChar = true;
            }
            else {
                // convert to external encoding before hex conversion
                try {
                    // A fresh writer is used after plain characters, so any state kept by the
                    // previous writer does not carry into the next run of encoded characters.
                    if (wroteUnencodedChar) { // have to write into buf
                        writer = new OutputStreamWriter(buf, enc);
                        wroteUnencodedChar = false;
                    }
                    writer.write(c);
                    /*
                    * If this character represents the start of a Unicode
                    * surrogate pair, then pass in two characters. It's not
                    * clear what should be done if a bytes reserved in the
                    * surrogate pairs range occurs outside of a legal
                    * surrogate pair. For now, just treat it as if it were
                    * any other character.
                    */
                    if (c >= 0xD800 && c <= 0xDBFF) {
                        if ( (i+1) < s.length()) {
                            int d = (int) s.charAt(i+1);
                            if (d >= 0xDC00 && d <= 0xDFFF) {
                                writer.write(d);
                                i++;
                            }
                        }
                    }
                    // Flushing is needed before reading buf, or the writer may still hold the
                    // bytes.
                    writer.flush();
                }
                catch(IOException e) {
                    // A character that cannot be written is dropped from the output rather than
                    // aborting the whole string.
                    buf.reset();
                    continue;
                }
                byte[] ba = buf.toByteArray();
                for (int j = 0; j < ba.length; j++) {
                    out.append('%');
                    // Byte 0xE9 gives 'e' then '9'; subtracting 0x20 makes "%E9".
                    char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
                    // converting to use uppercase letter as part of
                    // the hex value if ch is a letter.
                    if (Character.isLetter(ch)) {
                        ch -= 0x20;
                    }
                    out.append(ch);
                    ch = Character.forDigit(ba[j] & 0xF, 16);
                    if (Character.isLetter(ch)) {
                        ch -= 0x20;
                    }
                    out.append(ch);
                }
                // buf is reused for the next character, so it must be emptied after its bytes are
                // appended.
                buf.reset();
                needToChange = true;
            }
        }

        // needToChange is set only when a space or an unsafe character was rewritten.
        return (needToChange? out.toString() : s);
    }
}
