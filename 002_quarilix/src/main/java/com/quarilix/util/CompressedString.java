package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Reference wrapper around string that is also compressible.
 *
 */
public final class CompressedString
    implements NdCompressible, Serializable
{
    private String text;
    private byte[] compressed;
    private boolean compressedFlag = false;
    private final int level;
    private Integer cachedHash;
    private int originalLength;


    /**
     * Creates compressible string. By default, compressible strings will compress
     * text when compressed(), and uncompress when uncompressed() is called.
     * @param s       Source string.
     * @param comressionLeve Compression level, from 0-9.
     */
    public CompressedString(final String s, final int comressionLeve)
    {
        // Passed straight to Deflater, which accepts 0 to 9 or -1 and rejects other values.
        this.level = comressionLeve;
        text = s;

        // A null string gives length 0 and stays null through compression.
        if (text != null)
            originalLength = text.length();
        else
            originalLength = 0;

        compressed = null;
        cachedHash = null;
    }

    /**
     * Creates compressible string. By default, compressible strings will compress
     * text when compressed(), and uncompress when uncompressed() is called.
     * @param s       Source string.
     */
    public CompressedString(final String s)
    {
        this(s, 9);
    }

    /**
     * Internal function to compress text.
     */
    private void compressText()
    {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            Deflater def = new Deflater(level);
            DeflaterOutputStream out = new DeflaterOutputStream(byteOut, def);
            OutputStreamWriter writer = new OutputStreamWriter(out, ENCODING);
            writer.write(text);
            // The text is dropped before the writer closes; after this only the compressed bytes
            // hold the content.
            text = null;
            writer.close();
            // Releases the native zlib memory held by the Deflater, which closing the stream does
            // not free because the Deflater was passed in.
            def.end();
            compressed = byteOut.toByteArray();
        }
        catch (IOException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * Internal function to decompress into char array.
     * @param b Compressed bytes.
     * @return character array.
     */
    private static char[] decompressText(final byte[] b)
    {
        try {
            Inflater inf = new Inflater();
            InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(b), inf);
            InputStreamReader reader = new InputStreamReader(in, ENCODING);
            // Twice the compressed length is only the starting size of the read buffer.
            char[] chars = NdIOUtil.readAllChars(reader, b.length*2);
            reader.close();
            inf.end();
            return chars;
        }
        catch (IOException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }


    /**
     * Sets object to compressed form.
     * This function is a thread-safe function and is called within sychronized
     * blocks locked to this object.
     */
    public synchronized void compress()
    {
        // When compression is disabled the object stays uncompressed and the flag never changes.
        if (!compressedFlag && compressionEnabled)
        {
            /* Hashcode is computed from original text, so it is cached while the
               internal value is still uncompressed.
            */
            hashCode();

            if (text != null)
                compressText();

            compressedFlag = true;
        }
    }

    /**
     * Sets object to uncompressed form.
     * This function is a thread-safe function and is called in synchronized for locked
     * onto this object.
     */
    public synchronized void uncompress()
    {
        if ( compressedFlag )
        {
            // A null string compresses to null bytes and comes back as null text.
            if ( compressed != null )
            {
                // uncompress back into the string
                char[] uncompressed = decompressText(compressed);
                text = new String(uncompressed);
            }
            // The compressed bytes are kept after decompression and are not cleared.
            compressedFlag = false;
        }
    }

    /**
     * Status to see if object is currently compressed.
     */
    public boolean isCompressed()
    {
        return compressedFlag;
    }

    /**
     * Number of defined characters in this string.
     */
    public int getOriginalLength()
    {
        return originalLength;
    }

    /**
     * Overridden hash code.
    */
    public final synchronized int hashCode()
    {
        int returner;
        if (cachedHash != null)
            returner = cachedHash.intValue();
        else {
            if (text != null)
                returner = text.hashCode();
            else
                returner = 0;

            cachedHash = new Integer(returner);
        }

        return returner;
    }

    /**
     * Overridden equals operator.
     * @param o Object to compare against 'this' for equality. If object is not
     *          type CompressedString, this function always returns false.
     */
    public final boolean equals(final Object o)
    {
        boolean returner;

        // Only a CompressedString can be equal; a plain String with the same text never is.
        if ( o instanceof CompressedString )
        {
            CompressedString cs = (CompressedString) o;
            if ( this == cs )
                returner = true;
            else if (hashCode() != cs.hashCode())
                returner = false;
            else
            {
                // Nested locks are taken in identity hash order so that both objects are always
                // locked in the same order; equal identity hashes go through a shared lock first.
                final int thisId = System.identityHashCode(this);
                final int csId = System.identityHashCode(cs);
                final Object outer = (thisId <= csId) ? this : cs;
                final Object inner = (outer == this) ? cs : this;
                synchronized((thisId == csId) ? TIE_LOCK : outer)
                {
                synchronized(outer)
                {
                    synchronized(inner)
                    {
                        if ( compressedFlag == cs.compressedFlag )
                        {
                            if ( compressedFlag )
                            {
                                if ( compressed == null )
                                {
                                    if (cs.compressed == null)
                                        returner = true;
                                    else
                                        returner = false;
                                }
                                else
                                {
                                    if ( cs.compressed == null )
                                        returner = false;
                                    else if (compressed.length == cs.compressed.length)
                                    {
                                        // Same compressed bytes imply same text only because both
                                        // use the same level; equal text at different levels
                                        // compares unequal here.
                                        returner = true; // for now

                                        for(int i = 0; i < compressed.length; i++)
                                        {
                                            if (compressed[i] != cs.compressed[i])
                                            {
                                                returner = false;
                                                break;
                                            }
                                        }
                                    }
                                    else
                                        returner = false;
                                }
                            }
                            else
                                returner = NdBaseObject.areIdentical(text, cs.text);
                        }
                        else if (this.getOriginalLength() == cs.getOriginalLength())
                        {
                            // Mixed states compare decompressed text, after a cheap length check
                            // on the original lengths.
                            returner = NdBaseObject.areIdentical(this.toString(), cs.toString());
                        }
                        else
                            returner = false;
                    }
                }
                }
            }
        }
        else
            returner = false;

        return returner;
    }

    /**
     * Converts this compressible to a string.
     */
    public String toString()
    {
        String returner;
        byte[] b;
        boolean uncompress;

        // State is copied under the lock and decompression runs outside it, so a slow inflate does
        // not block other threads.
        synchronized(this)
        {
            returner = this.text;
            b = compressed;
            uncompress = compressedFlag;
        }

        if ( uncompress && b != null )
        {
            char[] uncompressed = decompressText(b);
            returner = new String(uncompressed);
        }

        return returner;
    }

    /**
     * Returns an uncompressed character array.
     */
    public char[] toCharArray()
    {
        String text;
        char[] returner;
        byte[] b;
        boolean uncompress;

        synchronized(this)
        {
            text = this.text;
            b = compressed;
            uncompress = compressedFlag;
        }

        if (uncompress && b != null)
            returner = decompressText(b);
        else
        {
            // A null string yields a null array, not an empty one.
            if ( text != null )
                returner = text.toCharArray();
            else
                returner = null;
        }

        return returner;
    }


    /**
     * Evaluated once at class load; on .NET, compression depends on the environment's support.
     */
    private static final boolean compressionEnabled = ( !NdDotNETLib.isDotNETSupportEnabled() ||
                                                        NdDotNETLib.getEnvironmentSupport().isCompressionSupported());

    private static final String ENCODING = "UTF8";

    private static final Object TIE_LOCK = new Object();
}
