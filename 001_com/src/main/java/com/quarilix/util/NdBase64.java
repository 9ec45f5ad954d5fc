package com.quarilix.util;

import java.util.Base64;

/**
 * Base64 encoding of bytes, as one string or as lines of at most LINE_LENGTH characters.
 */
public class NdBase64
{
    static final int LINE_LENGTH = 76;

    private NdBase64()
    {
    }

    public static String encodeToString(byte[] bytes)
    {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text)
    {
        // The MIME decoder ignores line breaks and other non-alphabet characters, so wrapped text
        // decodes too.
        return Base64.getMimeDecoder().decode(text);
    }

    /** Encodes the bytes as lines of text. */
    public static String[] encode(byte[] bytes)
    {
        String text = encodeToString(bytes);
        // Ceiling division: 100 characters give two lines of 76 and 24. Empty input gives no
        // lines.
        String[] lines = new String[(text.length() + LINE_LENGTH - 1) / LINE_LENGTH];
        for (int i = 0; i < lines.length; i++)
        {
            lines[i] = text.substring(i * LINE_LENGTH, Math.min(text.length(), (i + 1) * LINE_LENGTH));
        }
        return lines;
    }

    /** Decodes count lines starting at offset, as written by encode(byte[]). */
    public static byte[] decode(String[] lines, int offset, int count)
    {
        StringBuffer text = new StringBuffer();
        for (int i = offset; i < offset + count; i++)
        {
            // Trimming drops line-end whitespace before the lines are joined.
            text.append(lines[i].trim());
        }
        return decode(text.toString());
    }
}
