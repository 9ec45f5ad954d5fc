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
 * A string to which the basic compression methods are applied.
 *
 */

public final class CompressedString implements NdCompressible, Serializable {

    /**
     * Stores the text as is; nothing is compressed until compress() is called. A null text gives
     * length 0, and compress() then produces no bytes.
     */
    public CompressedString(String text, int compressionLevel) {
        this.compressionLevel = compressionLevel;
        this.text = text;
        if (this.text != null) {
            this.length = this.text.length();

        } else {
            this.length = 0;
        }
        this.compressedBytes = null;
        this.cachedHash = null;
    }

    public CompressedString(String text) {
        // Defaults to the strongest Deflater level, trading speed for size.
        this(text, Deflater.BEST_COMPRESSION);
    }

    /**
     * Clears text before storing compressedBytes, so callers must hold the lock, as compress()
     * does. On IOException the text is already gone if the failure came after the write.
     */
    private void compressText() {

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Deflater deflater = new Deflater(compressionLevel);
            DeflaterOutputStream dos = new DeflaterOutputStream(baos, deflater);

            OutputStreamWriter osw = new OutputStreamWriter(dos, CHARSET_NAME);
            osw.write(this.text);
            this.text = null;
            // Closing the writer flushes the encoder and finishes the deflate stream. Without it
            // the byte array would be truncated and could not be inflated.
            osw.close();
            // Frees the native memory held by a Deflater that was passed in explicitly, since the
            // stream does not end it on close.
            deflater.end();
            compressedBytes = baos.toByteArray();

        } catch (IOException ex) {

            throw new NdWrappedRuntimeException(ex);
        }
    }

    /**
     * Static and working only on the given array, so toString() and toCharArray() can inflate a
     * snapshot outside the lock.
     */
    private static char[] decompressChars(byte[] compressedBytes) {
        try {
            Inflater inflater = new Inflater();
            InflaterInputStream iis = new InflaterInputStream(new ByteArrayInputStream(compressedBytes), inflater);
            InputStreamReader isr = new InputStreamReader(iis, CHARSET_NAME);
            // The initial buffer size is only a guess from the compressed size. For example, 100
            // compressed bytes start a 200-char buffer.
            char[] chars = NdIOUtil.readAllChars(isr, compressedBytes.length * 2);
            isr.close();
            inflater.end();
            return chars;
        }
        catch (IOException ex) {
            throw new NdWrappedRuntimeException(ex);
        }
    }

    /**
     * Compress the data stored in this object.
     *
     */
    @Override
    public synchronized void compress() {

        // Runs once per compressed/uncompressed transition. When compression is disabled the flag
        // stays false and the text stays readable.
        if (!compressed && COMPRESSION_ENABLED) {

            // compute the hash code while the string is in readable form.
            this.hashCode();

            // Null text leaves compressedBytes null, yet the object is still marked compressed.
            // equals() and toString() handle that case.
            if (text != null) {
                this.compressText();
            }

            this.compressed = true;
        }
    }

    /**
     * Uncompress the data stored in this object.
     *
     */
    @Override
    public synchronized void uncompress() {
        // Rebuilds text from the bytes but keeps compressedBytes. Another compress() call then
        // rebuilds them from the restored text.
        if (compressed) {
            if (compressedBytes != null) {
                char[] chars = decompressChars(compressedBytes);
                text = new String(chars);
            }
            compressed = false;
        }
    }

    /**
     * Indicates whether or not the data stored in this object is in compressed format.
     *
     * @return true if the data stored in this object is compressed, for example, via a previous compress operation, and
     *         false otherwise.
     */
    @Override
    public boolean isCompressed() {
        return (compressed);
    }


    /**
     * Length is fixed at construction from the uncompressed text and does not change with the
     * compression state.
     */
    public int getLength() {
        return length;
    }


    /**
     * Returns a hash code value for this string.  The hash code for a <tt>String</tt> object is computed as
     * <blockquote><pre>
     * s[0]*31^(n-1) + s[1]*31^(n-2) + ... + s[n-1]
     * </pre></blockquote>
     * using <tt>int</tt> arithmetic, where <tt>s[i]</tt> is the
     * <i>i</i>th character of the string, <tt>n</tt> is the length of
     * the string, and <tt>^</tt> indicates exponentiation.
     * (The hash value of the empty string is zero.)
     *
     * @return a hash code value for this object.
     */
    @Override
    public final synchronized int hashCode() {
        // Computed at most once; compress() calls this first because text is null afterwards. A
        // null text hashes to 0.
        int hash = 0;

        if (cachedHash != null) {
            hash = cachedHash.intValue();

        } else {

            if (text != null) {
                hash = text.hashCode();
            }
            cachedHash = new Integer(hash);
        }

        return hash;
    }

    /**
     * Compares this string to the specified object.  The result is <code>true</code> if and only if the argument is not
     * <code>null</code> and is a <code>CompressedString</code> object that represents the same sequence of characters
     * as this object.
     *
     * @param anObject The object to compare this <code>CompressedString</code> against.
     * @return <code>true</code> if the strings are equal; <code>false</code> otherwise.
     */
    @Override
    public final boolean equals(Object anObject) {
        boolean result = false;
        if (anObject instanceof CompressedString) {

            CompressedString other = (CompressedString) anObject;
            // The hash comparison runs before locking, so unequal strings are usually rejected
            // without taking either monitor.
            if (this == other) {
                result = true;
            } else if (this.hashCode() != other.hashCode()) {
                result = false;
            } else {
                // Locks both objects in identity hash order, with a shared lock to break ties, so
                // two threads comparing a and b in opposite orders take the monitors in the same order.
                int thisId = System.identityHashCode(this);
                int otherId = System.identityHashCode(other);
                Object firstLock = (thisId <= otherId) ? this : other;
                Object secondLock = (thisId <= otherId) ? other : this;
                synchronized ((thisId == otherId) ? TIE_LOCK : firstLock) {
                synchronized (firstLock) {
                    synchronized (secondLock) {
                        // if both objects are compressed, or both objects are uncompressed, then use efficient method of comparison.
                        // if the objects are in different compression states, do a verbose, inefficient comparison
                        if (compressed == other.compressed) {

                            // Byte-wise comparison assumes both sides were deflated the same way.
                            // Equal text compressed at different levels can compare unequal here.
                            if (compressed) {

                                if (this.compressedBytes == null) {
                                    if (other.compressedBytes == null) {
                                        result = true;
                                    } else {
                                        result = false;
                                    }
                                } else if (other.compressedBytes == null) {
                                    result = false;
                                } else if (compressedBytes.length == other.compressedBytes.length) {
                                    result = true;
                                    for (int idx = 0; idx < compressedBytes.length; idx++) {
                                        if (this.compressedBytes[idx] != other.compressedBytes[idx]) {
                                            result = false;
                                            break;
                                        }
                                    }
                                } else {
                                    result = false;
                                }
                            } else {
                                result = NdBaseObject.areIdentical(this.text, other.text);
                            }
                        } else if (getLength() == other.getLength()) {
                            result = NdBaseObject.areIdentical(this.toString(), other.toString());
                        } else {
                            result = false;
                        }
                    }
                }
                }
            }
        }
        return result;
    }

    /**
     * Constructs and returns a <code>String</code> object that represents the sequence of characters represented by this
     * object.  If this object is compressed, it is uncompressed in the constructed and returned String.
     *
     * @return A string representation of this object.
     */
    @Override
    public String toString() {
        byte[] rcompressedBytes;
        boolean rcompressed;
        String result;

        // Copies the fields under the lock, then inflates outside it so that slow decompression
        // does not block compress() or uncompress().
        synchronized (this) {
            result = text;
            rcompressedBytes = compressedBytes;
            rcompressed = compressed;
        }

        // Compressed with null bytes means the original text was null, so null is returned.
        if (rcompressed && rcompressedBytes != null) {
            char[] chars = decompressChars(rcompressedBytes);
            result = new String(chars);
        }

        return (result);
    }

    /**
     * Converts this string to a new character array.  If this object is compressed, it is uncompressed and returned in
     * the new array.
     *
     * @return a newly allocated character array whose length is the length of this string and whose contents are
     *         initialized to contain the character sequence represented by this string.
     */
    public char[] toCharArray() {
        String rtext;
        byte[] rcompressedBytes;
        boolean rcompressed;
        char[] result;

        synchronized (this) {
            rtext = text;
            rcompressedBytes = compressedBytes;
            rcompressed = compressed;
        }

        if (rcompressed && rcompressedBytes != null) {
            result = decompressChars(rcompressedBytes);
        } else if (rtext != null) {
            result = rtext.toCharArray();
        } else {
            // Returns null, not an empty array, when the original text was null.
            result = null;
        }

        return (result);
    }

    /**
     * Evaluated once at class load time. Outside .NET mode compression is always on.
     */
    private static final boolean COMPRESSION_ENABLED = (!NdDotNETLib.isDotNETSupportEnabled() || NdDotNETLib.getEnvironmentSupport().isCompressionSupported());

    private String text;
    private byte[] compressedBytes;
    private boolean compressed = false;

    private final int compressionLevel;

    /**
     * Java's historical alias for UTF-8, used for both encoding and decoding.
     */
    private static final String CHARSET_NAME = "UTF8";

    private Integer cachedHash;
    private static final Object TIE_LOCK = new Object();
    private int length;
}
