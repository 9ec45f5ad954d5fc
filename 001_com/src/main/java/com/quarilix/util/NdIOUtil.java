package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdFile;
import com.quarilix.objects.dotnet.NdResourceManager;
import com.quarilix.objects.java.NdBeanInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * I/O related utility methods.
 */
public class NdIOUtil {

    /**
     * Three spellings of the same UTF-8 charset name: the lowercase form, the historical Java
     * alias and the MIME form. They are kept apart so each consumer gets the spelling it expects.
     */
    public static final String UTF8_DOTNET  = "utf-8";
    public static final String UTF8_JAVA    = "UTF8";
    public static final String UTF8_MIME    = "UTF-8";

    // Single Byte ISO-8859-1 (Latin-1)
    public static final String ISO_8859_1 = "ISO-8859-1";

    /** Default encoding HTTP compatibility. */
    public static final String HTTP_DEFAULT_ENCODING = ISO_8859_1;

    /** The default minimum size of the read buffer. */
    public static final int DEFAULT_READ_BUFFER_SIZE = 4096 / 2;

    /** Special value for max read limit indicating no read limit should be enforced. */
    public static final int NO_READ_LIMIT = -1;

    /** The buffer size up to which a compression buffer is doubled. */
    public static final int MAX_READ_BUFFER_INCREMENT = 1024 * 1024;

    /** Hexadecimal digits for converting values to Unicode escaped form. ('0'...'9', 'A'...'F'). */
    private static final char[] HEX_DIGITS =
        new char[]{  '0', '1', '2', '3', '4', '5', '6', '7',
                     '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };


    /**
     * Used by no method shown here. The tryDelete/tryRename methods take their retry count from
     * the caller.
     */
    private static final int DEFAULT_RETRY_COUNT = 3;

    /**
     * Resource compatibility mode.
     * Only in effect when .NET support is enabled and the system property
     * <code>nd.compatExtResourceLoading</code> is set to true.
     * When a package-qualified resource name (e.g. 'x/y/foo.txt') is not found
     * in the external resource dirs, the plain resource name (e.g. 'foo.txt')
     * is searched for as well.
     */
    private static final boolean COMPAT_EXT_RESOURCE_LOADING =
        NdDotNETLib.isDotNETSupportEnabledForceInitialization() &&
        NdSystemProperties.getBooleanSystemProperty("nd.compatExtResourceLoading");

    /** Platform-specific native I/O support. */
    private static final NdNativeIO NATIVE_IO = NdDotNETLib.getNativeIOSupport();

    /**
     * Read the entire contents of a file (as raw bytes).
     *
     * @param file The file to read.
     *
     * @return raw bytes, in an array whose length is equivalent to the file length.
     *
     * @throws FileNotFoundException if the file did not exist, was a directory
     *                               or could not be opened for some other reason.
     * @throws IOException           if an I/O error occurred.
     *
     * @see #readAllBytes(InputStream)
     */
    public static byte[] readAllBytes(File file) throws IOException, FileNotFoundException {

        // Use the platform-specific native I/O support
        return NATIVE_IO.readAllBytes(file);
    }

    /**
     * Read the entire contents of a stream into a single array of bytes.
     *
     * @param in    The input stream to read bytes from.
     *
     * @throws IOException  if an I/O error occurred.
     * @throws EOFException if an unexpected end of stream occurred.
     *
     * @return raw bytes, in an array whose length is dependent on how much data
     *         actually existed in the stream, prior to the end of stream.
     *
     * @see #readAllBytes(InputStream, int)
     */
    public static byte[] readAllBytes(InputStream in)
            throws IOException, EOFException {

        // Try for a reasonable initial buffer size based on the remaining data to read
        int remain = in.available();
        // available() is only a hint and returns 0 when the stream cannot tell. In that case the
        // 2048-char default is used. A positive value such as 10000 makes the first buffer 10000
        // bytes, so a stream that reports its size honestly is usually read in one block.
        int initBufSize = (remain > 0) ? remain : DEFAULT_READ_BUFFER_SIZE;

        return readAllBytes(in, initBufSize);
    }

    /**
     * Read all remaining available chars from an input reader.
     *
     * @param in             The input reader to read chars from.
     * @param minBufSize     The minimum buffer size to use for the initial data read
     *                       (must be > 0).  The buffer grows dynamically, doubling in size
     *                       as necessary to read all data.
     *
     * @throws IllegalArgumentException if the minimum buffer size is less than 1.
     * @throws IOException if an I/O error occurred.
     * @throws EOFException  if an unexpected end of stream occurred.
     *
     * @return A single char array containing all data read from the input
     *         chars, up until the end of stream.
     */
    public static char[] readAllChars(Reader in, int minBufSize)
            throws IOException, EOFException {

        // A size of 0 would make the first read ask for zero chars. That read can return 0 forever
        // without reaching end of stream, so sizes below 1 are rejected up front.
        if (minBufSize < 1)
            throw new IllegalArgumentException(NdStrings.getString("IllegalMinBufSize"));

        // the initial buffer
        int bufSize = minBufSize;
        // Each full buffer is kept whole as a block rather than copied into a growing array. The
        // data is copied only once, when the result is assembled after the loop.
        char[] buf = new char[bufSize];

        // a list used to track each read operation, including the length read
        NdArrayList blocks = new NdArrayList();

        // offset into output buffer to start adding data from the current read
        int off = 0;
        // the number of chars available for writing in the current data buffer
        int room = bufSize;
        // the number of chars read in each sequential read operation
        int read = 0;
        // the entire number of chars read (for all blocks)
        int totalRead = 0;
        // the block currently being filled
        CharBlock cb = null;

        // read loop
        while ((read = in.read(buf, off, room)) != -1) {
            // totalRead is the exact result length. The last block's length is derived from it
            // after the loop.
            totalRead += read;

            // create a new block for the first
            // read, or set the length of the existing
            // block object
            if (cb == null) {
                // The first read into a fresh buffer opens a new block. Later reads into the same
                // buffer only extend that block's length, so a buffer is never recorded twice.
                cb = new CharBlock(buf, read);
                blocks.addElement(cb);
            }
            else
                cb.length = (off + read);

            // if we've filled up the data buffer,
            // then reset data buffer and offsets
            if (cb.length == bufSize) {

                // increase the buffer size if we've
                // filled the buffer
                if (read == bufSize)
                    bufSize *= 2;

                // create a new buffer and initialize
                // offset / free space values
                buf = new char[bufSize];
                // Clearing the block makes the next read start a new block on the new buffer.
                cb = null;
                off = 0;
                room = bufSize;
            }

            // there is room left in the current buffer to hold more data,
            // so setup an add starting offset from the end of
            // the data written from the last read
            else {
                // A short read leaves the buffer partly filled. The next read continues at the end
                // of the valid data, so blocks stay densely packed from index 0.
                off = cb.length;
                room = (bufSize - off);
            }
        } // end read loop

        // create the contiguous char array representation (at most, one copy operation)

        // default to an empty array
        char[] ret = new char[0];

        // If we've only got one buffer read, we'll only have one element
        if (blocks.size() == 1) {
            // With a single block, its length equals totalRead, because every read went into the
            // same buffer.
            CharBlock onlyBlock = (CharBlock) blocks.elementAt(0);

            // If the size of the single buffer is exactly equal to
            // the total size of data read, then no reason to create a new output
            // array, and do an array copy operation.
            if (onlyBlock.data.length == totalRead)
                ret = onlyBlock.data;
            else {
                // The buffer is larger than the data, so only the first totalRead chars are
                // copied. If the stream was empty at once, no block exists and the empty array
                // above is returned.
                ret = new char[totalRead];
                System.arraycopy(onlyBlock.data, 0, ret, 0, ret.length);
            }
        }

        // otherwise create a new array to hold the total amount
        // read from all blocks / buffers
        else if (blocks.size() > 1) {
            // Growth example with minBufSize 2048. One read of 2048 fills the buffer, so the next
            // buffer is 4096. If instead 1000 and then 1048 fill it, the next buffer stays 2048,
            // because only a single read that fills a whole buffer triggers doubling.
            ret = new char[totalRead];
            int destPos = 0;

            // copy the contents of each block into the new output array
            for (int i = 0; i < (blocks.size() - 1); i++) {
                // All blocks except the last are exactly full, so block.length is their complete
                // size.
                CharBlock block = (CharBlock) blocks.elementAt(i);
                char[] blockData = block.data;
                int blockLen = block.length;
                System.arraycopy(blockData, 0, ret, destPos, blockLen);
                destPos += blockLen;
            }

            // copy the last block's data to the final output array position
            CharBlock lastBlock = (CharBlock) blocks.lastElement();
            // The last block is handled on its own and may be partly filled. Its length is
            // whatever remains of totalRead after the full blocks, for example 5000 - (2048 +
            // 2048) = 904.
            char[] blockData = lastBlock.data;
            int lastOff = destPos;
            int lastLen = totalRead - destPos;
            System.arraycopy(blockData, 0, ret, lastOff, lastLen);
        }

        // When the single buffer was filled exactly, this is the internal buffer itself, returned
        // without a copy.
        return ret;
    }

    /**
     * Read all remaining available chars from an input reader.
     *
     * @param in The input reader to read bytes from.
     *
     * @throws IOException if an I/O error occurred.
     * @throws EOFException  if an unexpected end of stream occurred.
     *
     * @return A single char array containing all data read from the input
     *         reader, up until the end of stream.
     *
     * @see #readAllChars(Reader, int)
     */
    public static char[] readAllChars(Reader in)
            throws IOException, EOFException {

        // Use the default size for the initial buffer size
        return readAllChars(in, DEFAULT_READ_BUFFER_SIZE);
    }

    /**
     * Read all remaining available chars from an input reader as a String.
     *
     * @param in         The input reader to read bytes from.
     * @param minBufSize The minimum buffer size to use for the initial data read
     *                   (must be > 0).  The buffer grows dynamically, doubling in size
     *                   as necessary to read all data.
     *
     * @throws IllegalArgumentException if the minimum buffer size is less than 1.
     * @throws IOException if an I/O error occurred.
     * @throws EOFException  if an unexpected end of stream occurred.
     *
     * @return A String containing all data read from the input
     *         reader, up until the end of stream.
     *
     * @see #readAllCharsToString(String, String)
     */
    public static String readAllCharsToString(Reader in, int minBufSize)
            throws IOException, EOFException {
        // new String(char[]) copies the chars, so the returned string does not share the array.
        return new String(readAllChars(in, minBufSize));
    }

    /**
     * Read all remaining available chars from an input reader as a String.
     * Use the default buffer size for the initial read.
     *
     * @param in            The input reader to read bytes from.
     *
     * @throws IOException if an I/O error occurred.
     * @throws EOFException  if an unexpected end of stream occurred.
     *
     * @return A String containing all data read from the input
     *         reader, up until the end of stream.
     *
     * @see #readAllCharsToString(Reader, int)
     */
    public static String readAllCharsToString(Reader in)
            throws IOException, EOFException {
        return readAllCharsToString(in, DEFAULT_READ_BUFFER_SIZE);
    }

    /**
     * Read all remaining available chars from a file as a String.
     *
     * @param fName   The name of the file to read from.
     * @param encoding The character encoding to use when decoding character bytes.
     *
     * @throws IOException if an I/O error occurred.
     * @throws EOFException  if an unexpected end of file occurred.
     *
     * @return A String containing all data read from the file.
     *
     * @see #readAllCharsToString(Reader, int)
     */
    public static String readAllCharsToString(String fName, String encoding)
            throws IOException, EOFException {
        // Both handles are tracked separately. If the InputStreamReader constructor fails, for
        // example on an unknown encoding, the reader is still null but the file stream is already
        // open and must be closed.
        FileInputStream fIn = null;
        InputStreamReader in = null;

        try {
            fIn = new FileInputStream(fName);
            in = new InputStreamReader(fIn, encoding);
            // The finally block runs after the string has been fully built, so both handles are
            // closed before the caller sees the result.
            return readAllCharsToString(in);
        }
        finally {
            // The reader is closed first. Closing the underlying file stream again afterwards is
            // harmless and covers the case where the reader was never created.
            closeSafely(in);
            closeSafely(fIn);
        }
    }

    /**
     * Read all remaining available chars from a file as a String, using
     * the Java UTF8 character encoding.
     *
     * @param fName       The name of the file to read from.
     *
     * @throws IOException if an I/O error occurred.
     * @throws EOFException  if an unexpected end of file occurred.
     *
     * @return A String containing all data read from the file.
     *
     * @see #readAllCharsToString(String, String)
     */
    public static String readAllCharsToStringUTF8(String fName)
            throws IOException, EOFException {
        // Uses the Java "UTF8" alias, which InputStreamReader accepts as a charset name.
        return readAllCharsToString(fName, UTF8_JAVA);
    }

    /**
     * Represents a chunk of data from an input source, along with
     * the amount of valid data in the buffer.
     */
    private static final class ByteBlock {
        /**
         * The array is final so a block always refers to the buffer it was created for. Only the
         * count of valid bytes changes.
         */
        public final byte[] data;
        /**
         * Number of valid bytes at the start of data, never larger than data.length.
         */
        public int length;

        ByteBlock(byte[] data, int len) {
            this.data = data;
            this.length = len;
        }
    }

    /**
     * Represents a chunk of data from an input source, along with
     * the amount of valid data in the buffer.
     */
    private static final class CharBlock {
        /**
         * The array is final so a block always refers to the buffer it was created for. Only the
         * count of valid chars changes.
         */
        public final char[] data;
        /**
         * Number of valid chars at the start of data, never larger than data.length.
         */
        public int length;

        CharBlock(char[] data, int len) {
            this.data = data;
            this.length = len;
        }
    }

    /**
     * Read all remaining available bytes from the stream into a single array of bytes.
     * This method is functionally equivalent to {@link #readAllBytes(InputStream)}, but
     * allows the initial size of the internal buffer to be controlled.
     *
     * @param in         The input stream to read bytes from.
     * @param minBufSize The minimum buffer size to use for the initial data read
     *                   (must be > 0).  The buffer grows dynamically, doubling in size
     *                   as necessary to read all data.
     *
     * @throws IllegalArgumentException if the minimum buffer size is less than 1.
     * @throws IOException if an I/O error occurred.
     * @throws EOFException  if an unexpected end of stream occurred.
     *
     * @return raw bytes, in an array whose length is dependent on how much data
     *         actually existed in the stream, prior to the end of stream.
     *
     * @see #defaultJavaReadAllBytes(InputStream, int)
     */
    public static byte[] readAllBytes(InputStream in, int minBufSize)
            throws IOException, EOFException {

        // file streams are read using the platform-specific native I/O support
        if (in instanceof FileInputStream)
            return NATIVE_IO.readAllBytes((FileInputStream) in, minBufSize);

        // all other cases use the pure Java read loop
        return defaultJavaReadAllBytes(in, minBufSize);
    }

    /**
     * Read at most limit bytes from an input stream.
     *
     * @param in         The input stream to read bytes from.
     * @param minBufSize The minimum buffer size to use for the initial data read
     *                   (must be > 0).  The buffer grows dynamically, doubling in size
     *                   as necessary to read all data.
     * @param limit      The number of bytes after which reading stops.
     *                   Unlimited if not greater than 0.
     *
     * @return A single byte array containing a copy of all data read from the input
     *         stream, up until the end of stream or the limit is reached,
     *         whichever comes first.
     *
     * @throws IllegalArgumentException if the minimum buffer size is less than 1.
     * @throws IOException if an I/O error occurred.
     * @throws EOFException  if an unexpected end of stream occurred.
     */
    public static byte[] defaultJavaReadLimitedBytes(InputStream in, int minBufSize, int limit)
            throws IOException, EOFException {
        // The limit is checked only after each read completes, so the result can hold more than
        // limit bytes. Example: limit 100 with a 2048-byte buffer can return up to 2048 bytes from
        // one read.
        return readBytesUpTo(in, minBufSize, limit);
    }

    /**
     * Default pure Java-based byte reading loop.
     *
     * @param in         The input stream to read bytes from.
     * @param minBufSize The minimum buffer size to use for the initial data read
     *                   (must be > 0).  The buffer grows dynamically, doubling in size
     *                   as necessary to read all data.
     *
     * @return A single byte array containing a copy of all data read from the input
     *         stream, up until the end of stream.
     *
     * @throws IllegalArgumentException if the minimum buffer size is less than 1.
     * @throws IOException if an I/O error occurred.
     * @throws EOFException  if an unexpected end of stream occurred.
     *
     * @see #readAllBytes(InputStream, int)
     */
    public static byte[] defaultJavaReadAllBytes(InputStream in, int minBufSize)
            throws IOException, EOFException {
        // NO_READ_LIMIT is -1. Any limit of 0 or below disables the limit check in readBytesUpTo.
        return readBytesUpTo(in, minBufSize, NO_READ_LIMIT);
    }

    /**
     * Same block-accumulation scheme as readAllChars, applied to bytes, plus an optional stop
     * after limit bytes.
     */
    private static byte[] readBytesUpTo(InputStream in, int minBufSize, int limit)
            throws IOException, EOFException {

        // A zero-sized buffer could make read() return 0 forever without reaching end of stream,
        // so sizes below 1 are rejected.
        if (minBufSize < 1)
            throw new IllegalArgumentException(NdStrings.getString("IllegalMinBufSize"));

        // the initial buffer
        int bufSize = minBufSize;
        // Every filled buffer is kept as a block. Bytes are copied only once, into the result
        // after the loop.
        byte[] buf = new byte[bufSize];

        // a list used to track each read operation, including the length read
        NdArrayList blocks = new NdArrayList();

        // offset into output buffer to start adding data from the current read
        int off = 0;
        // the number of bytes available for writing in the current data buffer
        int room = bufSize;
        // the number of bytes read in each sequential read operation
        int read = 0;
        // the entire number of bytes read (for all blocks)
        int totalRead = 0;
        // the block currently being filled
        ByteBlock bb = null;

        // read loop.  Each full buffer is kept as a block and a new,
        // possibly larger buffer is used for the following reads.
        while ((read = in.read(buf, off, room)) != -1) {
            // totalRead is the exact result length. It is also the value compared with the limit
            // below.
            totalRead += read;

            // create a new block for the first
            // read, or set the length of the existing
            // block object
            if (bb == null) {
                // A fresh buffer gets its block on its first read. Later reads into the same
                // buffer only extend that block's length.
                bb = new ByteBlock(buf, read);
                blocks.addElement(bb);
            }
            else
                bb.length = (off + read);

            // if we've filled up the data buffer,
            // then reset data buffer and offsets
            if (bb.length == bufSize) {

                // increase the buffer size if we've
                // filled the buffer
                if (read == bufSize)
                    bufSize *= 2;

                // create a new buffer and initialize
                // offset / free space values
                buf = new byte[bufSize];
                // Clearing the block makes the next read start a new block on the new buffer.
                bb = null;
                // A new buffer is written from index 0 again.
                off = 0;
                room = bufSize;
            }

            // there is room left in the current buffer to hold more data,
            // so setup an add starting offset from the end of
            // the data written from the last read
            else {
                // After a short read, the next read appends directly after the valid bytes of the
                // same buffer.
                off = bb.length;
                room = (bufSize - off);
            }

            // Exit the read loop once the read limit has been reached
            if (limit > 0 && (totalRead >= limit))
                break;

        } // end read loop

        // create the contiguous byte array representation (at most, one copy operation)

        // default to an empty array
        byte[] ret = new byte[0];

        // If we've only got one buffer read, we'll only have one element
        if (blocks.size() == 1) {
            // With a single block, its length equals totalRead, because all reads went into one
            // buffer.
            ByteBlock onlyBlock = (ByteBlock) blocks.elementAt(0);

            // If the size of the single buffer is exactly equal to
            // the total size of data read, then no reason to create a new output
            // array and copy from the existing one
            if (onlyBlock.data.length == totalRead)
                ret = onlyBlock.data;

            // otherwise this data is a subset of the entire buffer and
            // must be copied to be returned
            else {
                // The buffer is larger than the data read, so it is trimmed to exactly totalRead
                // bytes.
                ret = new byte[totalRead];
                System.arraycopy(onlyBlock.data, 0, ret, 0, ret.length);
            }
        }

        // otherwise create a new array to hold the total amount
        // read from all blocks / buffers
        else if (blocks.size() > 1) {
            // Doubling happens only when one read fills a whole buffer. Example: with 2048, a
            // single 2048-byte read makes the next buffer 4096, but reads of 1000 and 1048 keep it
            // at 2048.
            ret = new byte[totalRead];
            int destPos = 0;

            // copy the contents of each block into the new output array
            for (int i = 0; i < (blocks.size() - 1); i++) {
                // Every block except the last is completely full, so its recorded length is its
                // whole size.
                ByteBlock block = (ByteBlock) blocks.elementAt(i);
                byte[] blockData = block.data;
                int blockLen = block.length;
                System.arraycopy(blockData, 0, ret, destPos, blockLen);
                destPos += blockLen;
            }

            // copy the last block's data to the final output array position
            ByteBlock lastBlock = (ByteBlock) blocks.lastElement();
            // The last block may be partly filled. Its length is derived as totalRead minus the
            // bytes already copied.
            byte[] blockData = lastBlock.data;
            int lastOff = destPos;
            int lastLen = totalRead - destPos;
            System.arraycopy(blockData, 0, ret, lastOff, lastLen);
        }

        // With an empty stream no block exists, so a zero-length array is returned. With one
        // exactly full buffer, that internal buffer itself is returned without a copy.
        return ret;
    }

    /**
     * Read the entire contents of a file (as raw bytes), given the file's name.
     *
     * @param fileName The name of the file to read.
     *
     * @return raw bytes, in an array whose length is equivalent to the file length.
     *
     * @throws FileNotFoundException if the file did not exist, was a directory
     *                               or could not be opened for some other reason.
     * @throws IOException           if an I/O error occurred.
     *
     * @see #readAllBytes(File)
     * @see #readAllBytes(InputStream)
     */
    public static byte[] readFile(String fileName) throws IOException {
        // The File overload reads through the platform native I/O support, not the pure Java loop.
        return readAllBytes(new File(fileName));
    }

    /**
     * Close a reader safely.  If it is null, or an I/O error occurs,
     * this will resume silently, as no action can be taken.
     *
     * @param r  The reader to close.
     */
    public static void closeSafely(Reader r) {
        // A failure while closing is swallowed, because the caller can take no useful action at
        // that point.
        if ( r != null ) {
            try {
                r.close();
            }
            catch (IOException x) {
            }
         }
    }

    /**
     * Close a writer safely.  If it is null, or an I/O error occurs,
     * this will resume silently, as no action can be taken.
     *
     * @param w  The writer to close.
     */
    public static void closeSafely(Writer w) {
        // A failure while closing is swallowed. Note that any buffered data a writer could not
        // flush on close is lost without an error.
        if ( w != null ) {
            try {
                w.close();
            }
            catch (IOException x) {
            }
        }
    }

    /**
     * Close an input stream safely.  If it is null, or an I/O error occurs,
     * this will resume silently, as no action can be taken.
     *
     * @param in  The input stream to close.
     */
    public static void closeSafely(InputStream in) {
        // A null stream is accepted, so finally blocks can call this even when opening the stream
        // failed.
        if ( in != null ) {
            try {
                in.close();
            }
            catch (IOException x) {
            }
        }
    }

    /**
     * Close an output stream safely.  If it is null, or an I/O error occurs,
     * this will resume silently, as no action can be taken.
     *
     * @param out The output stream to close.
     */
    public static void closeSafely(OutputStream out) {
        // A null stream is accepted, so finally blocks can call this even when opening the stream
        // failed.
        if ( out != null ) {
            try {
                out.close();
            }
            catch (IOException x) {
            }
        }
    }

    /**
     * Writes all the bytes to the output stream and flushes it.
     */
    public static void writeAllBytes(OutputStream out, byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    /**
     * Close a ZIP file safely.  If it is null, or an I/O error occurs,
     * this will resume silently, as no action can be taken.
     *
     * @param zipFile The ZIP file to close.
     */
    public static void closeSafely(ZipFile zipFile) {
        // A null ZIP file is accepted, so finally blocks can call this even when opening the file
        // failed.
        if ( zipFile != null ) {
            try {
                zipFile.close();
            }
            catch (IOException x) {
            }
        }
    }

    /**
     * Open an input stream for a resource by searching for
     * the resource under the specified directories as well as the
     * <code>nd.systemExternalResourceDirs</code> directories.
     * <p/>
     * The order of search is as follows.
     * First, search the system external resource directories.
     * Next, search the specified directories.
     * Finally, fall back to the class loading context, if given,
     * or else to the resource manager.
     *
     * @param clctx            The class loading context to use, or null.
     * @param clazz            The class to which the resource is associated.
     *                         If null, the resource file is assumed to be
     *                         associated with the system class loader.
     * @param resourceName     The name of the resource to open.
     * @param searchDirs       An optional set of zero or more directories
     *                         to search for the external resource.
     * @param useSystemSearchPath true if the system search path
     *                            specified by <code>nd.systemExternalResourceDirs</code>
     *                            is to be used.
     *
     * @return an open resource input stream,
     *         or null if a matching resource was not found.
     *         You must close this stream when finished with it.
     *
     * @throws IOException if an external resource file could not be opened.
     *
     * @see NdProductInfo#getProductExternalResourceDirs
     * @see #getResourceFileName
     * @see #getResource
     * @see #getResourceAsStream
     */
    private static InputStream openResourceStream(
                      NdClassLoadingContext clctx,
                      Class clazz,
                      String resourceName,
                      String[] searchDirs,
                      boolean useSystemSearchPath)
            throws IOException {
        // Stays null until one of the three sources, tried in order, produces a stream. An earlier
        // source always wins over a later one.
        InputStream resIn = null;

        // Search the system external resource dirs first
        if (useSystemSearchPath) {
            // The system directories come from the nd.systemExternalResourceDirs setting. A null
            // or empty list skips this step.
            String[] extResSysDirs =
                    NdSystemProperties.getSystemExternalResourceDirs();
            if (extResSysDirs != null && extResSysDirs.length > 0) {
                // Passing the class resolves the name relative to its package before the
                // directories are searched.
                resIn = openResourceFileStream(clazz,
                        extResSysDirs, resourceName);
            }
        }

        // Check the specified external resource dirs
        if (resIn == null && searchDirs != null && searchDirs.length > 0) {
            // Reached only if the system directories gave nothing, so the system directories take
            // precedence over the caller's directories.
            resIn = openResourceFileStream(clazz, searchDirs, resourceName);
        }

        // Resort to the class loading context or the resource manager
        if (resIn == null) {
            // Use the classloading context if available.
            if (clctx != null) {
                // The class-loading context takes package-qualified names. The package prefix is
                // therefore added here, unless the name already starts with '/'.
                String resName = resolveResourceName(clazz, resourceName);
                // ClassLoader-style lookups expect names without a leading '/'. For example,
                // "/x/y/foo.txt" becomes "x/y/foo.txt".
                if (resName.startsWith("/")) {
                    // remove leading '/' for classloader access
                    resName = resName.substring(1);
                }
                // Class-loading-context lookups may also return null, and null is passed on to the
                // caller as "not found".
                resIn = clctx.getResourceAsStream(resName);

            } else {
                // Without a class there is no package to resolve against, so the system-level
                // lookup is used instead.
                NdResourceManager resMgr = NdDotNETLib.getResourceManager();
                // The raw resourceName is passed here, and the resource manager does its own
                // resolution.
                if (clazz == null)
                    resIn = resMgr.getSystemResourceAsStream(resourceName);
                else
                    resIn = resMgr.getResourceAsStream(clazz, resourceName);
            }
        }
        // The caller owns any stream returned here and must close it.
        return resIn;
    }

    /**
     * Find the full filename for an external resource file by searching for
     * the resource under the specified directories as well as the
     * <code>nd.systemExternalResourceDirs</code> directories.
     * Return null if the resource was not found.
     * <p/>
     * The order of search is as follows.
     * First, search the system external resource directories.
     * Next, search the specified directories.
     *
     * @param clazz            The class to which the resource is associated.
     *                         If null, the resource name is not resolved
     *                         relative to a package.
     * @param resourceName     The name of the resource to find.
     * @param searchDirs       An optional set of zero or more directories
     *                         to search for the external resource.
     * @param useSystemSearchPath true if the system search path
     *                            specified by <code>nd.systemExternalResourceDirs</code>
     *                            is to be used.
     *
     * @return the full filename of the resource or
     *         null if a matching resource was not found.
     *
     * @throws IOException
     *
     * @see NdProductInfo#getProductExternalResourceDirs
     * @see #getResource
     * @see #openResourceStream
     */
    public static String getResourceFileName(Class clazz, String resourceName,
                                             String[] searchDirs,
                                             boolean useSystemSearchPath)
            throws IOException {
        // Only the external directories are searched. Unlike the stream and URL lookups, there is
        // no class-loader fallback here.
        String resPath = null;

        // Search the system external resource dirs first
        if (useSystemSearchPath) {
            // The system directories come from the nd.systemExternalResourceDirs setting. A null
            // or empty list skips this step.
            String[] extResSysDirs =
                    NdSystemProperties.getSystemExternalResourceDirs();
            if (extResSysDirs != null && extResSysDirs.length > 0) {
                // The name is resolved against the class's package before the directories are
                // searched.
                resPath = findResourcePath(clazz, extResSysDirs, resourceName);
            }
        }

        // Check the specified external resource dirs
        if (resPath == null && searchDirs != null && searchDirs.length > 0) {
            // Reached only if the system directories gave no match.
            resPath = findResourcePath(clazz, searchDirs, resourceName);
        }
        // An absolute path if a file was found, otherwise null.
        return resPath;
    }

    /**
     * Find the full filename of an external resource, searching the
     * <code>nd.systemExternalResourceDirs</code> directories and the specified directories.
     * Return null if the resource was not found.
     *
     * @param resourceName     The name of the resource to find.
     * @param searchDirs       An optional set of zero or more directories
     *                         to search for the external resource.
     *
     * @return the full filename of the resource or
     *         null if a matching resource was not found.
     *
     * @throws IOException
     *
     * @see #getResource
     * @see #openResourceStream
     */
    public static String getResourceFileName(String resourceName,
                                             String[] searchDirs)
            throws IOException {
        // With a null class, the name is used as given, with no package prefix.
        return getResourceFileName(null, resourceName, searchDirs, true);
    }

    /**
     * Get an external resource as a URL, searching the external directories
     * in the same way as {@link #getResourceFileName(Class, String, String[], boolean)}.
     * <p/>
     * The order of search is as follows.
     * First, search the system external resource directories.
     * Next, search the specified directories.
     * Finally, invoke <code>Class.getResource()</code> on <code>owningClass</code>,
     * or <code>ClassLoader.getSystemResource()</code> if it is null.
     *
     * @param owningClass      The <code>Class</code> object associated with
     *                         the resource, which is used to resolve
     *                         relative to the class's package.
     *                         If null, the resource file is assumed to be
     *                         associated with the system class loader.
     * @param resourceName     The name of the resource to open.
     * @param searchDirs       An optional set of zero or more directories
     *                         to search for the external resource.
     * @param useSystemSearchPath true if the system search path
     *                            specified by <code>nd.systemExternalResourceDirs</code>
     *                            is to be used.
     *
     * @return a <code>URL</code> for reading the resource, or
     *         null if the resource cannot be found.
     *
     * @see NdProductInfo#getProductExternalResourceDirs
     * @see #getResourceFileName
     * @see #openResourceStream
     */
    public static URL getResource(Class owningClass, String resourceName,
                                  String[] searchDirs, boolean useSystemSearchPath) {

        // The external directories are tried first. The class or system loader is used only when
        // no file is found there.
        File resFile = null;

        // Search the system external resource dirs first
        if (useSystemSearchPath) {
            // The system directories come from the nd.systemExternalResourceDirs setting. A null
            // or empty list skips this step.
            String[] extResSysDirs =
                    NdSystemProperties.getSystemExternalResourceDirs();
            if (extResSysDirs != null && extResSysDirs.length > 0) {
                // The file's existence is tested on the file system. The URL itself is built
                // below.
                resFile = findResourceFile(owningClass, extResSysDirs, resourceName);
            }
        }

        // Check the specified external resource dirs
        if (resFile == null && searchDirs != null && searchDirs.length > 0) {
            // Reached only if the system directories gave no match.
            resFile = findResourceFile(owningClass, searchDirs, resourceName);
        }

        // Assigned on every path below, so no default value is needed.
        URL resURL;
        // The class-loader fallback gets the raw resourceName. Class.getResource applies its own
        // package-relative rules.
        if (resFile == null) {
            // A null class means the system class loader is used.
            if (owningClass == null)
                resURL = ClassLoader.getSystemResource(resourceName);
            else
                resURL = owningClass.getResource(resourceName);
        } else {
            // A MalformedURLException here is rethrown unchecked, because this method declares no
            // checked exceptions.
            try {
                // The file exists, so an absolute path gives an unambiguous file URL.
                String resPath = resFile.getAbsolutePath();
                String filePrefix = "file://";
                if (!resPath.startsWith("/"))    // e.g. a Windows drive path
                    filePrefix += "/";
                // The path is appended as is, with no percent-encoding of spaces or other
                // characters.
                filePrefix += resPath;
                // new URL does not check that the path is syntactically valid for a URL.
                resURL = new URL(filePrefix);
            } catch (MalformedURLException ex) {
                // Wrapped as unchecked, because this method declares no checked exceptions.
                throw new NdWrappedRuntimeException(ex);
            }
        }
        // Null only when neither a file nor a class-loader resource was found.
        return resURL;
    }

    /**
     * Get an external resource as a URL using the system class loader
     * as the fallback.
     *
     * @param resourceName     The name of the resource to open.
     * @param searchDirs       An optional set of zero or more directories
     *                         to search for the external resource.
     * @param useSystemSearchPath true if the system search path
     *                            specified by <code>nd.systemExternalResourceDirs</code>
     *                            is to be used.
     *
     * @return a <code>URL</code> for reading the resource, or
     *         null if the resource cannot be found.
     *
     * @see #getResource(Class, String, String[], boolean)
     */
    public static URL getSystemResource(String resourceName,
                                        String[] searchDirs, boolean useSystemSearchPath) {

        // A null class means the fallback is ClassLoader.getSystemResource.
        return getResource(null, resourceName, searchDirs, useSystemSearchPath);
    }

    /**
     * Get an external resource as a URL, searching the external resource
     * directories of the given product.
     *
     * @param owningClass      The <code>Class</code> object associated with
     *                         the resource, or null for the system class loader.
     * @param resourceName     The name of the resource to open.
     * @param productName      The product's unique identifier.
     *
     * @return a <code>URL</code> for reading the resource, or
     *         null if the resource cannot be found.
     *
     * @see NdProductInfo#getProductExternalResourceDirs
     * @see #getResource(Class, String, String[], boolean)
     */
    public static URL getResource(Class owningClass, String resourceName,
                                  String productName) {
        // The product's directories replace searchDirs. The system directories are still searched
        // first.
        String[] productResourceDirs =
                NdProductInfo.getProductExternalResourceDirs(productName);
        // The final argument is always true here, so the system directories are always searched.
        return NdIOUtil.getResource(owningClass, resourceName,
                productResourceDirs, true);
    }

    /**
     * Get an external resource as a URL, searching the external resource
     * directories of the given product and using the system class loader
     * as the fallback.
     *
     * @param resourceName     The name of the resource to open.
     * @param productName      The product's unique identifier.
     *
     * @return a <code>URL</code> for reading the resource, or
     *         null if the resource cannot be found.
     *
     * @see NdProductInfo#getProductExternalResourceDirs
     * @see #getSystemResource
     */
    public static URL getSystemResource(String resourceName, String productName) {
        // The product's directories replace searchDirs. The system directories are still searched
        // first.
        String[] productResourceDirs =
                NdProductInfo.getProductExternalResourceDirs(productName);
        // The final argument is always true here, so the system directories are always searched.
        return NdIOUtil.getSystemResource(resourceName,
                productResourceDirs, true);
    }

    /**
     * Get an external resource as a stream.
     * <p/>
     * The order of search is as follows.
     * First, search the system external resource directories.
     * Next, search the specified directories.
     * Finally, use the <code>NdResourceManager</code>.
     *
     * @param owningClass      The <code>Class</code> object associated with
     *                         the resource, which is used to resolve
     *                         relative to the class's package.
     *                         If null, the resource file is assumed to be
     *                         associated with the system class loader.
     * @param resourceName     The name of the resource to open.
     * @param searchDirs       An optional set of zero or more directories
     *                         to search for the external resource.
     * @param useSystemSearchPath true if the system search path
     *                            specified by <code>nd.systemExternalResourceDirs</code>
     *                            is to be used.
     *
     * @return an open resource input stream,
     *         or null if a matching resource was not found.
     *         The caller must close this stream.
     *
     * @see NdProductInfo#getProductExternalResourceDirs
     * @see #getResourceFileName
     * @see #getResource
     * @see #openResourceStream
     */
    public static InputStream getResourceAsStream(Class owningClass, String resourceName,
                                                  String[] searchDirs, boolean useSystemSearchPath) {
        // No class-loading context is passed, so the fallback is always the resource manager.
        try {
            // Stream ownership passes to the caller.
            return openResourceStream(null, owningClass, resourceName, searchDirs, useSystemSearchPath);
        }
        catch (IOException ex) {
            // An IOException from opening a found file is rethrown unchecked, because this public
            // method declares none.
            throw new NdWrappedRuntimeException(ex);
        }
    }

    /**
     * Get an external resource as a stream.
     * <p/>
     * The order of search is as follows.
     * First, search the system external resource directories.
     * Next, search the specified directories.
     * Finally, use the class loading context if given,
     * or else the <code>NdResourceManager</code>.
     *
     * @param clctx            The class loading context to use, if set.
     * @param owningClass      The <code>Class</code> object associated with
     *                         the resource, which is used to resolve
     *                         relative to the class's package.
     *                         If null, the resource file is assumed to be
     *                         associated with the system class loader.
     * @param resourceName     The name of the resource to open.
     * @param searchDirs       An optional set of zero or more directories
     *                         to search for the external resource.
     * @param useSystemSearchPath true if the system search path
     *                            specified by <code>nd.systemExternalResourceDirs</code>
     *                            is to be used.
     *
     * @return an open resource input stream,
     *         or null if a matching resource was not found.
     *         The caller must close this stream.
     *
     * @see NdProductInfo#getProductExternalResourceDirs
     * @see #getResourceFileName
     * @see #getResource
     * @see #openResourceStream
     */
    public static InputStream getResourceAsStream(NdClassLoadingContext clctx,
                                                  Class owningClass, String resourceName,
                                                  String[] searchDirs, boolean useSystemSearchPath) {
        // Same search as the overload without a context, except that a non-null context replaces
        // the resource manager as the fallback.
        try {
            // Stream ownership passes to the caller.
            return openResourceStream(clctx, owningClass, resourceName, searchDirs, useSystemSearchPath);
        }
        catch (IOException ex) {
            // An IOException from opening a found file is rethrown unchecked, because this public
            // method declares none.
            throw new NdWrappedRuntimeException(ex);
        }
    }

    /**
     * Get an external resource as a stream, searching the external resource
     * directories of the given product.
     *
     * @param owningClass      The <code>Class</code> object associated with
     *                         the resource, or null for the system class loader.
     * @param resourceName     The name of the resource to open.
     * @param productName      The product's unique identifier.
     *
     * @return an open resource input stream,
     *         or null if a matching resource was not found.
     *         The caller must close this stream.
     *
     * @see NdProductInfo#getProductExternalResourceDirs
     * @see #getResourceFileName
     * @see #getResource
     * @see #openResourceStream
     */
    public static InputStream getResourceAsStream(Class owningClass, String resourceName,
                                                  String productName) {

        // The product's directories replace searchDirs. The system directories are still searched
        // first.
        String[] productResourceDirs =
                NdProductInfo.getProductExternalResourceDirs(productName);
        // The final argument is always true here, so the system directories are always searched.
        return NdIOUtil.getResourceAsStream(owningClass, resourceName,
                productResourceDirs, true);
    }

    /**
     * Get an external resource as a stream, using the system resources
     * as the fallback.
     *
     * @param resourceName     The name of the resource to open.
     * @param searchDirs       An optional set of zero or more directories
     *                         to search for the external resource.
     * @param useSystemSearchPath true if the system search path
     *                            specified by <code>nd.systemExternalResourceDirs</code>
     *                            is to be used.
     *
     * @return an open resource input stream,
     *         or null if a matching resource was not found.
     *
     * @see #getResourceFileName
     * @see #openResourceStream
     */
    public static InputStream getSystemResourceAsStream(String resourceName, String[] searchDirs,
                                                        boolean useSystemSearchPath) {
        // A null class makes the fallback the resource manager's system-level lookup.
        return getResourceAsStream(null, resourceName, searchDirs, useSystemSearchPath);
    }

    /**
     * Get an external resource as a stream, searching the external resource
     * directories of the given product and using the system resources
     * as the fallback.
     *
     * @param resourceName     The name of the resource to open.
     * @param productName      The product's unique identifier.
     *
     * @return an open resource input stream,
     *         or null if a matching resource was not found.
     *
     * @see NdProductInfo#getProductExternalResourceDirs
     * @see #getSystemResourceAsStream
     */
    public static InputStream getSystemResourceAsStream(String resourceName, String productName) {
        // The product's directories replace searchDirs. The system directories are still searched
        // first.
        String[] productResourceDirs =
                NdProductInfo.getProductExternalResourceDirs(productName);
        // The final argument is always true here, so the system directories are always searched.
        return NdIOUtil.getSystemResourceAsStream(resourceName,
                productResourceDirs, true);
    }

    /**
     * Throws an IOException if the input stream is null---this method exists
     * to enable the building of detailed, contextual error messages.
     */
    private static void checkResourceFound(InputStream resIn, String resourceName,
                                           String[] searchDirs) throws IOException {
        // A non-null stream means the resource was found, and the method returns without doing
        // anything.
        if (resIn == null) {
            // Two message forms: one that names the searched directories, and a plain "not found"
            // when there were none.
            String errFmt;
            if (searchDirs != null && searchDirs.length > 0) {
                // The directories are joined with the platform path separator, as in a search
                // path. Example: "a" and "b" become "a:b" on Unix and "a;b" on Windows.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < searchDirs.length; i++) {
                    // The separator goes only between entries, never before the first one.
                    if (i > 0)
                        sb.append(File.pathSeparator);
                    sb.append(searchDirs[i]);
                }
                errFmt = NdStrings.format2(
                        "CouldNotFindExternalResource",
                        resourceName, sb.toString());
            } else {
                // With no directories given, the plain "not found" message is used.
                errFmt = NdStrings.format1(
                        "CouldNotFindResource",
                        resourceName);
            }
            // Thrown as a checked IOException, so callers of readResourceFile see a missing
            // resource as an I/O failure.
            throw new IOException(errFmt);
        }
    }

    /**
     * Read the entire contents of a resource file (as raw bytes),
     * searching one or more optional directories that contain a copy of
     * the resource before falling back to the resource manager.
     *
     * @param owningClass      The <code>Class</code> object associated with
     *                         the resource, which is used to resolve
     *                         relative to the class's package.
     *                         If null, the resource file is assumed to be
     *                         associated with the system class loader.
     * @param resourceName     The name of the resource file to read.
     * @param searchDirs       An optional set of zero or more directories
     *                         to search for the external resource.
     * @param useSystemSearchPath true if the system search path
     *                            specified by <code>nd.systemExternalResourceDirs</code>
     *                            is to be used.
     *
     * @return raw bytes, in an array whose length is equivalent to the
     *         file length.
     *
     * @throws IOException if the resource could not be found or an I/O error occurred.
     *
     * @see NdProductInfo#getProductExternalResourceDirs
     */
    public static byte[] readResourceFile(Class owningClass, String resourceName,
                                          String[] searchDirs, boolean useSystemSearchPath)
            throws IOException {

        // Opened before the try block, so a failure to open leaves nothing to close.
        InputStream resIn = openResourceStream(null, owningClass, resourceName, searchDirs, useSystemSearchPath);
        try {
            // A missing resource becomes an IOException here instead of a NullPointerException
            // inside readAllBytes.
            checkResourceFound(resIn, resourceName, searchDirs);
            // A file-backed resource arrives wrapped in a BufferedInputStream, so it takes the
            // pure Java read loop, not the native path.
            return readAllBytes(resIn);
        }
        finally {
            // resIn is null when checkResourceFound threw, so it is null-checked before closing.
            // An IOException thrown by close here is passed on to the caller.
            if (resIn != null)
                resIn.close();
        }
    }

    /**
     * Read the entire contents of a resource file (as raw bytes),
     * also searching the system external resource directories.
     *
     * @param resourceName     The name of the resource file to read.
     * @param searchDirs       An optional set of zero or more directories
     *                         to search for the external resource.
     *
     * @return raw bytes, in an array whose length is equivalent to the
     *         file length.
     *
     * @throws IOException if the resource could not be found or an I/O error occurred.
     *
     * @see #readResourceFile(Class, String, String[], boolean)
     */
    public static byte[] readResourceFile(String resourceName, String[] searchDirs)
            throws IOException {
        // With a null class, the name is used without a package prefix, and the system directories
        // are always searched.
        return readResourceFile(null, resourceName, searchDirs, true);
    }

    //----------------------------------------------------------------
    // Methods for raw data compression using the DEFLATE algorithm
    //----------------------------------------------------------------

    /**
     * Compress a set of bytes using the DEFLATE algorithm.
     *
     * @param  data   input uncompressed data bytes.
     *
     * @return the compressed data.
     *
     * @throws IOException if an I/O error occurred.
     *
     * @see #compress(byte[], int)
     * @see #uncompress(byte[])
     * @see java.util.zip.Deflater
     */
    public static byte[] compress(byte[] data) throws IOException {
        // default the internal buffer size to be a tenth as large as
        // the original data buffer, unless this is less than
        // the default read buffer size

        int minBufSize = (((data.length * 0.1) > DEFAULT_READ_BUFFER_SIZE) ?
                ((int) (data.length * 0.1)) : DEFAULT_READ_BUFFER_SIZE);
        // Initial output buffer is 10% of the input, but never less than 2048. Example: 100000
        // bytes give 10000, while 5000 bytes give 500, which is raised to 2048.
        return compress(data, minBufSize);
    }

    /**
     * Compress a set of bytes using the DEFLATE algorithm.
     * This method functions similarly to {@link #compress(byte[])},
     * but allows the initial size of the internal buffer to be specified.
     * The buffer is doubled in size when filled, as long as it is smaller than
     * <code>MAX_READ_BUFFER_INCREMENT</code>.
     *
     * @param  data   input uncompressed data bytes.
     * @param  minBufSize the initial buffer size used for compression (> 0).
     *
     * @return the compressed data.
     *
     * @throws IllegalArgumentException if the minimum buffer size is less than 1.
     * @throws IOException if an I/O error occurred.
     *
     * @see #compress(byte[])
     * @see #uncompress(byte[])
     * @see java.util.zip.Deflater
     */
    public static byte[] compress(byte[] data, int minBufSize) throws IOException {
        // A buffer size below 1 is rejected before the Deflater is created.
        if (minBufSize < 1)
            throw new IllegalArgumentException(NdStrings.getString("IllegalMinBufSize"));

        // the initial buffer
        int bufSize = minBufSize;
        // Holds the output of the current deflate call.
        byte[] buf = new byte[bufSize];

        // a list used to track each read operation, including the length read
        NdArrayList blocks = new NdArrayList();

        // the number of bytes produced in each sequential deflate operation
        int read;
        // the entire number of bytes produced (for all blocks)
        int totalRead = 0;
        // the block for the current deflate operation
        ByteBlock bb;

        // now compress the data
        Deflater deflater = new Deflater(Deflater.BEST_SPEED, true);
        // The whole input is supplied at once, so finish() can be called immediately afterwards.
        deflater.setInput(data, 0, data.length);
        // finish() signals end of input, so the loop below ends once all compressed output has
        // been drained.
        deflater.finish();
        // Unlike the stream loops, every deflate call gets its own block and a fresh buffer, even
        // when the buffer was only partly filled.
        while (!deflater.finished()) {
            // Writes at most bufSize bytes. A full buffer means more output may be pending.
            read = deflater.deflate(buf, 0, bufSize);

            // Add this buffer and the number of read bytes
            bb = new ByteBlock(buf, read);
            // One block per deflate call, partial or not.
            blocks.addElement(bb);
            // Running total of compressed bytes, and the final result length.
            totalRead += read;

            // increase the buffer size if we've filled the buffer
            if (read == bufSize && bufSize < MAX_READ_BUFFER_INCREMENT)
                bufSize *= 2;
            // The previous buffer now belongs to its block, so a fresh buffer is always needed for
            // the next call.
            buf = new byte[bufSize];

        } // end read loop

        // create the contiguous byte array representation (at most, one copy operation)

        // default to an empty array
        byte[] ret = new byte[0];

        // If we've only got one buffer read, we'll only have one element
        if (blocks.size() == 1) {
            // Only one deflate call was needed.
            ByteBlock onlyBlock = (ByteBlock) blocks.elementAt(0);

            // If the size of the single buffer is exactly equal to
            // the total size of data read, then no reason to create a new output
            // array and copy from the existing one
            if (onlyBlock.data.length == totalRead)
                ret = onlyBlock.data;

            // otherwise this data is a subset of the entire buffer and
            // must be copied to be returned
            else {
                // The single buffer was only partly filled, so it is trimmed to totalRead bytes.
                ret = new byte[totalRead];
                System.arraycopy(onlyBlock.data, 0, ret, 0, ret.length);
            }
        }

        // otherwise create a new array -- of size equal to the total bytes read from
        // all blocks -- and copy the data from all blocks to it.
        else if (blocks.size() > 1) {
            // Example of capped growth: starting at 2048, a series of full buffers gives 4096,
            // 8192 and so on up to 1048576 (MAX_READ_BUFFER_INCREMENT), after which the size stays
            // fixed.
            ret = new byte[totalRead];
            int destPos = 0;

            // copy the contents of each block into the new output array
            for (int i = 0; i < (blocks.size() - 1); i++) {
                // Unlike the stream loops, blocks here may be partly filled, so each block's own
                // length is used for its copy.
                ByteBlock block = (ByteBlock) blocks.elementAt(i);
                byte[] blockData = block.data;
                int blockLen = block.length;
                System.arraycopy(blockData, 0, ret, destPos, blockLen);
                destPos += blockLen;
            }

            // copy the last block's data to the final output array position
            ByteBlock lastBlock = (ByteBlock) blocks.lastElement();
            // The last block's length is derived from totalRead, which equals its recorded length.
            byte[] blockData = lastBlock.data;
            int lastOff = destPos;
            int lastLen = totalRead - destPos;
            System.arraycopy(blockData, 0, ret, lastOff, lastLen);
        }

        // The output is raw DEFLATE data with no zlib header (nowrap is true). It can be read only
        // by an Inflater created with nowrap true, as in uncompress.
        return ret;
    }

    /**
     * Uncompress a compressed set of bytes using the DEFLATE algorithm.
     * <p/>
     * Uses a buffer whose minimum size is a scale factor of the compressed data
     * buffer size.
     *
     * @param  compressedData   input compressed data source.
     *
     * @return the uncompressed data.
     *
     * @throws IOException if an I/O error occurred.
     *
     * @see #uncompress(byte[], int)
     * @see java.util.zip.Inflater
     */
    public static byte[] uncompress(byte[] compressedData) throws IOException {
        // Compressed data is assumed to expand, so the initial buffer is 10 times the input, with
        // 2048 as a minimum. Example: 3000 compressed bytes give 30000, while 500 bytes give 2048.
        int minBufSize = (compressedData.length > DEFAULT_READ_BUFFER_SIZE ?
                10 * compressedData.length : DEFAULT_READ_BUFFER_SIZE);
        // Very large inputs make the 10x buffer large too. For example, 200 MB of input would ask
        // for 2 GB, which exceeds the int range.
        return uncompress(compressedData, minBufSize);
    }

    /**
     * Uncompress a compressed set of bytes using the DEFLATE algorithm.
     * This method functions similarly to {@link #uncompress(byte[])},
     * but allows the initial size of the internal buffer to be specified.
     * The buffer is doubled in size when filled, as long as it is smaller than
     * <code>MAX_READ_BUFFER_INCREMENT</code>.
     *
     * @param  compressedData   input compressed data source.
     * @param  minBufSize the initial buffer size used for decompression (> 0).
     *
     * @return the uncompressed data.
     *
     * @throws IllegalArgumentException if the minimum buffer size is less than 1.
     * @throws IOException if an I/O error occurred or the data is not valid.
     *
     * @see java.util.zip.Inflater
     */
    public static byte[] uncompress(byte[] compressedData, int minBufSize) throws IOException {

        // A zero-sized buffer would make inflate return 0 at once and end the loop, which would
        // return empty output.
        if (minBufSize < 1)
            throw new IllegalArgumentException(NdStrings.getString("IllegalMinBufSize"));

        // the initial buffer
        int bufSize = minBufSize;
        // Holds the output of the current inflate call.
        byte[] buf = new byte[bufSize];

        // a list used to track each read operation, including the length read
        NdArrayList blocks = new NdArrayList();

        // the number of bytes produced in each sequential inflate operation
        int read;
        // the entire number of bytes produced (for all blocks)
        int totalRead = 0;
        // the block for the current inflate operation
        ByteBlock bb;

        // now uncompress the data
        Inflater inflater = new Inflater(true);
        // Inflater(true) expects raw DEFLATE with no zlib header, which matches the Deflater
        // settings used in compress.
        inflater.setInput(compressedData, 0, compressedData.length);
        // Only DataFormatException is caught, for corrupt input. It is converted to IOException
        // for callers.
        try {

            // read loop: inflate until no more output is produced
            while ((read = inflater.inflate(buf, 0, bufSize)) != 0) {

                // Add this buffer and the number of read bytes
                totalRead += read;
                // One block per inflate call, partial or not.
                bb = new ByteBlock(buf, read);
                // The block keeps the buffer. The buffer is replaced below so it is never reused.
                blocks.addElement(bb);

                // increase the buffer size if we've filled the buffer
                if (read == bufSize && bufSize < MAX_READ_BUFFER_INCREMENT)
                    bufSize *= 2;
                // The previous buffer now belongs to its block, so a fresh buffer is always needed
                // for the next call.
                buf = new byte[bufSize];

            } // end read loop
        }
        catch (DataFormatException e) {
            // Only the message is kept. The original DataFormatException is not attached as the
            // cause.
            throw new IOException(e.getMessage());
        }

        // create the contiguous byte array representation (at most, one copy operation)

        // default to an empty array
        byte[] ret = new byte[0];

        // If we've only got one buffer read, we'll only have one element
        if (blocks.size() == 1) {
            // Only one inflate call produced output.
            ByteBlock onlyBlock = (ByteBlock) blocks.elementAt(0);

            // If the size of the single buffer is exactly equal to
            // the total size of data read, then no reason to create a new output
            // array and copy from the existing one
            if (onlyBlock.data.length == totalRead)
                ret = onlyBlock.data;

            // otherwise this data is a subset of the entire buffer and
            // must be copied to be returned
            else {
                // The single buffer was only partly filled, so it is trimmed to totalRead bytes.
                ret = new byte[totalRead];
                System.arraycopy(onlyBlock.data, 0, ret, 0, ret.length);
            }
        }

        // otherwise create a new array -- of size equal to the total bytes read from
        // all blocks -- and copy the data from all blocks to it.
        else if (blocks.size() > 1) {
            // Blocks may be partly filled, so each block's recorded length is used for its copy.
            ret = new byte[totalRead];
            int destPos = 0;

            // copy the contents of each block into the new output array
            for (int i = 0; i < (blocks.size() - 1); i++) {
                // Each block's own length is used, not its buffer size.
                ByteBlock block = (ByteBlock) blocks.elementAt(i);
                byte[] blockData = block.data;
                int blockLen = block.length;
                System.arraycopy(blockData, 0, ret, destPos, blockLen);
                destPos += blockLen;
            }

            // copy the last block's data to the final output array position
            ByteBlock lastBlock = (ByteBlock) blocks.lastElement();
            // The last block's length is derived from totalRead.
            byte[] blockData = lastBlock.data;
            int lastOff = destPos;
            int lastLen = totalRead - destPos;
            System.arraycopy(blockData, 0, ret, lastOff, lastLen);
        }

        // Empty compressed input, or input that produces no output, returns a zero-length array.
        return ret;
    }

    /**
     * Save a file from an array of bytes.
     * If the file already exists, it is replaced.
     * If the file's name contains one or more '/' or separator characters,
     * the missing parent directories are created.
     *
     * @param  fileNameInZip the filename, possibly with
     *         a relative pathname containing '/'.
     * @param  fileContent   the content of the file as a byte array.
     *
     * @throws FileNotFoundException if the filename is invalid.
     * @throws IOException if an I/O error occurred.
     *
     * @see #copyStream(InputStream, OutputStream, int)
     */
    public static void saveFile(String fileNameInZip, byte[] fileContent)
            throws IOException {

        // Replace the forward slash with the file.separator
        String fileName = fileNameInZip.replace('/', File.separatorChar);

        // Parse out the parent dir and create it first
        File file = new File(fileName);
        // Only names that contain a separator have a parent to create. mkdirs creates every
        // missing level, and its result is not checked.
        if (fileName.indexOf(File.separatorChar) != -1) {
            // Non-null here, because the name contains a separator.
            String parentDir = file.getParent();
            // If creating the directory fails, the FileOutputStream below reports the error.
            new File(parentDir).mkdirs();
        }

        // Now, save the file
        FileOutputStream fOut = null;
        try {
            // An existing file is truncated and replaced.
            fOut = new FileOutputStream(fileName);
            // Written through the native I/O support. Closing happens in the finally block below.
            NATIVE_IO.writeAllBytes(fOut, fileContent);
        } finally {
            // A failure while closing is swallowed, which can hide a failed final write.
            closeSafely(fOut);
        }
    }

    /**
     * Save a file from a String of text.
     * If the file already exists, it is replaced.
     * If the file's name contains one or more '/' or separator characters,
     * the parent directory is created.  Parent directories
     * are only created one level deep.
     *
     * @param  fileNameInZip the filename, possibly with
     *         a relative pathname containing '/'.
     * @param  fileContent   the text content of the file.
     *
     * @throws FileNotFoundException if the filename is invalid.
     * @throws IOException if an I/O error occurred.
     *
     * @see #saveFile(String, byte[])
     */
    public static void saveTextFile(String fileNameInZip, String fileContent)
            throws IOException {

        // Replace the forward slash with the file.separator
        String fileName = fileNameInZip.replace('/', File.separatorChar);

        // Parse out the parent dir and create it first
        File file = new File(fileName);
        // Only names that contain a separator have a parent to create.
        if (fileName.indexOf(File.separatorChar) != -1) {
            // Non-null here, because the name contains a separator.
            String parentDir = file.getParent();
            // mkdir creates only the last level. If the grandparent is missing as well, FileWriter
            // fails below.
            new File(parentDir).mkdir();
        }

        // Now, save the file
        PrintWriter pw = null;
        try {
            // FileWriter uses the platform default charset, not UTF-8.
            pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            // PrintWriter never throws on write errors. Failures show only through checkError,
            // which is not consulted.
            pw.write(fileContent);
        } finally {
            // Closing flushes the BufferedWriter. Errors at that point are swallowed.
            closeSafely(pw);
        }
    }

    /**
     * Append the lines of several input files to an output file.
     * If the output file does not exist, it is created.
     *
     * @param  inputFiles   the list of input java.io.File files.
     * @param  outputFile   The name of the output file.
     *
     * @throws IOException  if the output file could not be opened
     *         or an input file could not be read.
     */
    public static void mergeFiles(File[] inputFiles, String outputFile)
            throws IOException {

        // Output and input are tracked separately, so the output can be closed after all inputs
        // have been processed.
        BufferedWriter out = null;
        BufferedReader in = null;
        // Appending: existing content of outputFile is kept, and the input lines are added after
        // it.
        File output = new File(outputFile);

        // Setup output stream
        try {
            // true opens the file in append mode.
            FileWriter outputStream = new FileWriter(output, true);
            // The output is written through a BufferedWriter for efficiency.
            out = new BufferedWriter(outputStream);
        } catch (IOException x) {
            // The original IOException is replaced by a message that names only the file.
            throw new IOException(NdStrings.format1(
                    "CannotOpenResourceStream", output.getName()));
        }

        // Write entries from all files
        for (File inputFile : inputFiles) {
            // Each input file is opened, copied and closed in turn.
            try {
                // Input is decoded with the platform default charset.
                FileInputStream inputStream = new FileInputStream(inputFile);
                in = new BufferedReader(new InputStreamReader(inputStream));
                // readLine drops line terminators. newLine then writes the platform terminator, so
                // mixed endings come out uniform, and a last line without a terminator gains one.
                String line;
                // Copies line by line until end of file.
                while ((line = in.readLine()) != null) {
                    // The line is written without its original terminator.
                    out.write(line);
                    // Each line ends with the platform line separator.
                    out.newLine();
                }
                // Closed only on success. If reading fails, the exception below leaves this input
                // and the output open.
                closeSafely(in);
            } catch (IOException x) {
                // Any read or write failure for this file is reported under the input file's name.
                throw new IOException(NdStrings.format1(
                        "CannotReadResourceStream", inputFile.getName()));
            }
        }

        // Close output stream
        closeSafely(out);
    }

    /**
     * Convert a string to URL-readable format by escaping its spaces as "%20".
     * Nothing is replaced if the first space is at the start of the string.
     *
     * @param  path   The directory path to be converted.
     *
     * @return the converted directory path.
     */
    public static String convertToURL(String path) throws IOException {

        // Only the position of the first space decides whether any replacement happens.
        int fromIndex = path.indexOf(" ");

        // A space at index 0 gives fromIndex 0, so no space anywhere is replaced. Example: " a b"
        // is returned unchanged, while "a b c" becomes "a%20b%20c".
        if (fromIndex > 0) {
            // Each pass replaces the first remaining space with "%20".
            do {
                // "%20" contains no space, so every pass removes one space and the loop ends.
                path = path.substring(0, fromIndex) + "%20" +
                        path.substring(fromIndex + 1);
                // Searching from index 0 again is correct, because all earlier spaces have already
                // been replaced.
                fromIndex = path.indexOf(" ");
            } while (fromIndex != -1);
        }

        // Only spaces are escaped. Other characters that are not valid in URLs pass through
        // unchanged.
        return path;

    }

    /**
     * 2048-byte copy buffer.
     */
    private static final int BUFSZ = 0x800;

    /**
     * Copy a stream from an input to an output.
     * Both streams are closed afterwards.
     *
     * @param input  The stream to be read from.
     * @param output The stream to be written to.
     * @param maxFileSize The maximum number of bytes allowed to be copied.
     *
     * @return the number of bytes copied.
     *
     * @throws IOException if an I/O error occurred or more than
     *         maxFileSize bytes were read.
     */
    public static long copyStream(InputStream input,
                               OutputStream output, int maxFileSize) throws IOException {

        // A long total cannot overflow, although the limit itself is an int.
        long totalFileSize = 0;

        // Both streams are closed in every case, so callers must not reuse them.
        try {
            // available holds the byte count of each read.
            int available;
            // read holds the size of the last chunk.
            int read = -1;
            // A fixed buffer of BUFSZ bytes is reused for every chunk.
            byte[] buf = new byte[BUFSZ];
            // Reads until the input reaches end of stream.
            while ((available = input.read(buf)) != -1) {

                // Write to the output stream
                output.write(buf, 0, available);
                // Also the size of the last chunk.
                read = available;
                // Added after the write, so the count includes bytes already written.
                totalFileSize += read;
                // Checked only after the chunk is written, so up to 2048 bytes past maxFileSize
                // can reach the output before the exception.
                if (totalFileSize > maxFileSize)
                    throw new IOException(NdStrings.format1("MaxFileSizeExceeded", maxFileSize + ""));
            }

        } finally {
            // Input is closed first.
            closeSafely(input);
            // Output is closed second.
            closeSafely(output);
        }
        // Total number of bytes written.
        return totalFileSize;
    }

    /**
     * Copies a file to another.
     * Uses the platform-specific native I/O support.
     *
     * @param    srcFileName the full path of the source file (which must exist).
     * @param    destFileName the full path of the destination file.
     *
     * @throws   IOException on failure.
     */
    public static void copyFile(String srcFileName, String destFileName)
            throws IOException {
        // The platform native I/O support does the copy.
        NATIVE_IO.copyFile(srcFileName, destFileName);
    }

    /**
     * Copy a folder with its contents
     * to a given directory.
     *
     * @param    srcFolderName the full path of the source folder (which must exist).
     * @param    destFolderName the full path of the destination folder.
     *
     * @throws   IOException on failure.
     */
    public static void copyFolder(String srcFolderName, String destFolderName)
            throws IOException {
        // A null list means nothing is excluded.
        copyFolder(srcFolderName, destFolderName, null);
    }

    /**
     * Copy a folder with its contents
     * to a given directory.
     *
     * @param    srcFolderName the full path of the source folder (which must exist).
     * @param    destFolderName the full path of the destination folder.
     * @param    excludeList a list of top-level names to be excluded.
     *
     * @throws   IOException on failure.
     */
    public static void copyFolder(String srcFolderName, String destFolderName,
                                  String[] excludeList)
            throws IOException {

        // The source must exist before anything is copied.
        File srcFolder = new File(srcFolderName);

        // Only existence is checked. A plain file passed as the source has no listing, so it would
        // be handled like an empty folder.
        if (!srcFolder.exists())
            throw new IOException(NdStrings.format1(
                    "ErrorCopyingFolderNoSuchFolderExists", srcFolder));

        // Filled from listFiles below.
        File[] srcFolderCont;

        // Stays null when no exclusion list is given.
        NdHashMap excludeMap = null;

        // A lookup map avoids scanning the exclude list for every entry.
        if (excludeList != null && excludeList.length > 0) {
            // Sized for the number of excluded names.
            excludeMap = new NdHashMap(excludeList.length);
            // Names are their own keys and values, so the map is used like a set.
            for (int i = 0; i < excludeList.length; ++i)
                excludeMap.put(excludeList[i], excludeList[i]);
        }

        // listFiles returns an empty array instead of null when the folder cannot be listed.
        srcFolderCont = listFiles(srcFolder);

        // Copies each entry of the source folder.
        for (int i = 0; i < srcFolderCont.length; ++i) {

            // Exclusion compares bare names, not paths.
            String fName = srcFolderCont[i].getName();

            // Exclusions apply only at the top level: the recursive call below passes no exclude
            // list.
            if (excludeMap == null || !excludeMap.containsKey(fName)) {
                // Copy the content
                if (srcFolderCont[i].isDirectory())
                    copyFolder(srcFolderCont[i].getPath(), new File(destFolderName, fName).getPath());
                else
                    copyFile(srcFolderCont[i].getPath(), new File(destFolderName, fName).getPath());
            }
        }

        // If the source folder is empty, then create an empty dest folder.
        if (srcFolderCont.length == 0) {
            // Folders with content get their destination created implicitly through the file
            // copies. An empty folder must be created here, and mkdirs returns false if it already
            // exists, which is reported as a failure.
            if (!new File(destFolderName).mkdirs())
                throw new IOException(NdStrings.format1("FailedToCreateDirectory", destFolderName));
        }
    }

    /**
     * Deletes the specified folder including any sub-folders
     *
     * @param   srcFolderName  the folder to delete.
     *
     */
    public static void deleteFolder(String srcFolderName) {

        // File.delete cannot remove a non-empty directory, so the contents are removed first.
        File srcFolder = new File(srcFolderName);
        // Contents are listed before the folder itself is deleted.
        File[] files = listFiles(srcFolder);

        // Each entry, file or directory, is removed recursively.
        for (int i = 0; i < files.length; i++)
            deleteRecursively(files[i]);
        // Failures are silent. Callers check existence afterwards, as tryDeleteFolder does.
        srcFolder.delete();
    }

    /**
     * Depth-first removal: children first, then the directory itself.
     */
    private static void deleteRecursively(File file) {
        // Plain files are deleted directly, and failures are ignored.
        if (file.isDirectory() == false) file.delete();
        else {
            // An unlistable directory yields an empty array, and the delete below then simply
            // fails.
            File[] files = listFiles(file);
            // Children must be removed before their directory can be deleted.
            for (int i = 0; i < files.length; i++)
                deleteRecursively(files[i]);
            // Deleted last, after its children.
            file.delete();
        }
    }

    /**
     * Attempts to delete a folder once.
     *
     * @param folder - the folder to delete.
     *
     * @return true if the attempt was successful, otherwise false.
     */
    public static boolean tryDeleteFolder(File folder) {
        // Retry count 0 means exactly one attempt, with no delay.
        return tryDeleteFolder(folder, 0, 0L);
    }

    /**
     * Attempts to delete a folder using at most retryCount + 1 tries, delaying
     * delayedRetryMillis between each attempt.
     *
     * @param folder - the folder to delete.
     * @param retryCount how often to retry.
     * @param delayedRetryMillis delay between the retries.
     *
     * @return true if an attempt was successful, otherwise false.
     */
    public static boolean tryDeleteFolder(File folder, int retryCount, long delayedRetryMillis) {

        // retryCount must not be negative.
        NdBaseObject.advAssert(retryCount >= 0);

        // The delay must not be negative.
        NdBaseObject.advAssert(delayedRetryMillis >= 0L);

        // Stays false until an attempt leaves the folder gone.
        boolean tryWorked = false;
        // retryCount 2 gives up to 3 attempts.
        for (int i = 0; i < retryCount + 1; ++i) {
            // The first attempt runs at once. The pause happens only before retries.
            if (i > 0) {
                // An interrupt only cuts the pause short. The interrupt flag is not restored.
                try {
                    // Collecting garbage and running finalizers lets unreachable but unclosed file
                    // streams release their handles before the next attempt.
                    System.gc();
                    // Finalizers are run after the collection.
                    System.runFinalization();
                    // Then the thread waits the requested delay.
                    Thread.sleep(delayedRetryMillis);
                }
                catch (InterruptedException ignored) {
                }
            }

            // Success is judged by whether the folder still exists, not by the result of delete.
            deleteFolder(folder.getPath());

            // The folder is gone, so the loop stops.
            if (!folder.exists()) {
                // This attempt succeeded.
                tryWorked = true;
                // No further attempts are made.
                break;
            }
        }
        // False if the folder still exists after the last attempt.
        return tryWorked;
    }

    /**
     * Attempts to rename a folder once.
     *
     * @param srcFolder the folder to rename.
     * @param destFolder the new folder.
     * @return true if the attempt was successful, otherwise false.
     */
    public static boolean tryRenameFolder(File srcFolder, File destFolder) {
        // Retry count 0 means exactly one attempt, with no delay.
        return tryRenameFolder(srcFolder, destFolder, 0, 0L);
    }

    /**
     * Attempts to rename a folder using at most retryCount + 1 tries, delaying
     * delayedRetryMillis between each attempt.
     *
     * @param srcFolder the folder to rename.
     * @param destFolder the new folder.
     * @param retryCount how often to retry.
     * @param delayedRetryMillis delay between the retries.
     * @return true if an attempt was successful, otherwise false.
     */
    public static boolean tryRenameFolder(File srcFolder, File destFolder, int retryCount, long delayedRetryMillis) {

        // retryCount must not be negative.
        NdBaseObject.advAssert(retryCount >= 0);

        // The delay must not be negative.
        NdBaseObject.advAssert(delayedRetryMillis >= 0L);

        // Stays false until a rename succeeds.
        boolean tryWorked = false;
        // retryCount 2 gives up to 3 attempts.
        for (int i = 0; i < retryCount + 1; ++i) {
            // The first attempt runs at once. The pause happens only before retries.
            if (i > 0) {
                // An interrupt only cuts the pause short. The interrupt flag is not restored.
                try {
                    // Collecting garbage and running finalizers lets unreachable but unclosed file
                    // streams release their handles before the next attempt.
                    System.gc();
                    // Finalizers are run after the collection.
                    System.runFinalization();
                    // Then the thread waits the requested delay.
                    Thread.sleep(delayedRetryMillis);
                }
                catch (InterruptedException ignored) {
                }
            }

            // renameTo reports success as a boolean, which is kept as the result.
            if ((tryWorked = srcFolder.renameTo(destFolder))) {
                // The rename worked, so no further attempts are made.
                break;
            }
        }
        // False if every attempt failed.
        return tryWorked;
    }

    /**
     * Convert a Unicode string to an escaped form in which every character
     * outside the ASCII range is written as &#92;uXXXX.
     *
     * @param s  The string to convert.
     *
     * @return the escaped string.
     */
    public static String convertToEscapedUnicode(String s) {

        char[] CS = s.toCharArray();
        // Collects the escaped output.
        StringBuffer result = new StringBuffer();

        // Each char is handled in turn.
        for (int i = 0; i < CS.length; i++) {
            // ASCII passes through unchanged.
            char C = CS[i];
            // Only chars 0 to 127 pass through. Control characters are not escaped here.
            if (C < 128)
                result.append(C);
            else {
                result.append("\\u");
                // Each nibble, from the highest to the lowest, indexes HEX_DIGITS.
                result.append(HEX_DIGITS[(C & 0xF000) >> 12]);
                // Second hex digit.
                result.append(HEX_DIGITS[(C & 0x0F00) >> 8]);
                // Third hex digit.
                result.append(HEX_DIGITS[(C & 0x00F0) >> 4]);
                // Lowest hex digit.
                result.append(HEX_DIGITS[C & 0x000F]);
            }
        }
        // The escaped string.
        return result.toString();
    }

    /**
     * Converts a string to the content of a character literal: backslashes, single quotes
     * and control characters are escaped, and characters outside the ASCII range
     * are converted to the &#92;u&lt;hexvalues&gt; form.
     *
     * @param s  The string to convert.
     *
     * @return the escaped string.
     *
     * @see #convertToStringLiteral
     * @see #convertToEscapedUnicode
     */
    public static String convertToCharacterLiteral(String s) {
        // true escapes single quotes.
        return escapeLiteral(s, true);
    }

    /**
     * Converts a string to the content of a string literal: backslashes, double quotes
     * and control characters are escaped, and characters outside the ASCII range
     * are converted to the &#92;u&lt;hexvalues&gt; form.
     *
     * @param s  The string to convert.
     *
     * @return the escaped string.
     *
     * @see #convertToCharacterLiteral(String)
     * @see #convertToEscapedUnicode(String)
     */
    public static String convertToStringLiteral(String s) {
        // false escapes double quotes.
        return escapeLiteral(s, false);
    }

    /**
     * Escapes a string for use in a character or string literal.
     *
     * @param s       The string to convert.
     * @param asChar  true to escape single quotes, false to escape double quotes.
     */
    private static String escapeLiteral(String s, boolean asChar) {

        char[] CS = s.toCharArray();
        // Collects the escaped output.
        StringBuffer result = new StringBuffer();

        // Each char is handled in turn.
        for (int i = 0; i < CS.length; i++) {
            // The char being escaped.
            char C = CS[i];
            if (C < 128) {
                // Everything above the apostrophe (0x27) is printable ASCII or DEL. Of these, only
                // the backslash needs escaping.
                if (C > '\'') {
                    // A backslash becomes "\\".
                    if (C == '\\')
                        result.append('\\');
                    // The char itself follows any escape.
                    result.append(C);
                } else if (C == '\'') {
                    // A single quote is escaped only for char literals.
                    if (asChar)
                        result.append('\\');
                    // The char itself follows any escape.
                    result.append(C);
                } else if (C == '"') {
                    // A double quote (0x22) is escaped only for string literals.
                    if (!asChar)
                        result.append('\\');
                    // The char itself follows any escape.
                    result.append(C);
                } else if (C == '\r')
                    result.append("\\r");
                else if (C == '\f')
                    result.append("\\f");
                else if (C == '\n')
                    result.append("\\n");
                else if (C == '\t')
                    result.append("\\t");
                else if (C == '\b')
                    result.append("\\b");
                else
                    result.append(C);
            }
            else {
                result.append("\\u");
                // Each nibble, from the highest to the lowest, indexes HEX_DIGITS.
                result.append(HEX_DIGITS[(C & 0xF000) >> 12]);
                // Second hex digit.
                result.append(HEX_DIGITS[(C & 0x0F00) >> 8]);
                // Third hex digit.
                result.append(HEX_DIGITS[(C & 0x00F0) >> 4]);
                // Lowest hex digit.
                result.append(HEX_DIGITS[C & 0x000F]);
            }
        }

        // The escaped literal content, without surrounding quotes.
        return result.toString();
    }

    /**
     * Encodes a string for HTML.
     *
     * @param s the string to encode.
     *
     * @return the encoded string.
     *
     * @see #escapeHtmlString
     */
    public static String encodeHtmlString(String s) {
        // Delegates to NdEncodeDecodeUtil.escapeHtml.
        return NdEncodeDecodeUtil.escapeHtml(s);
    }

    /**
     * Escapes a string for HTML.
     *
     * @param s the string to escape.
     * @param spaceAllowed whether spaces are allowed in the string.
     *
     * @return the escaped string.
     *
     * @see #encodeHtmlString
     */
    public static String escapeHtmlString(String s, boolean spaceAllowed) {
        // Delegates to NdEncodeDecodeUtil.escapeHtmlFormatted.
        return NdEncodeDecodeUtil.escapeHtmlFormatted(s, spaceAllowed);
    }

    /**
     * Convert a whitespace separated input to a camel-case name,
     * removing any whitespace and converting the first character
     * following whitespace to uppercase.
     *
     * @param resName A String that you want converted into a Java identifier.
     *
     * @return the converted name.
     */
    public static String convertToJavaName(String resName) {
        // Collects the converted name.
        StringBuffer nameBuf = new StringBuffer();

        // Leading and trailing whitespace is dropped first, so the first kept char is never
        // uppercased.
        String trimName = resName.trim();
        // Set by whitespace, so the next non-space char is uppercased.
        boolean isFirstLetter = false;
        // Length of the trimmed input.
        int len = trimName.length();
        // Walks the trimmed input.
        for (int i = 0; i < len; i++) {
            // The char being converted.
            char c = trimName.charAt(i);
            // Whitespace is dropped. A run of spaces uppercases only the next letter.
            if (Character.isWhitespace(c))
                isFirstLetter = true;
            else {
                // Example: "my resource name" becomes "myResourceName". Other characters, such as
                // '-', are kept.
                if (isFirstLetter) {
                    // The first char after whitespace is uppercased.
                    nameBuf.append(Character.toUpperCase(c));
                    // Only that one char is uppercased.
                    isFirstLetter = false;
                } else
                    nameBuf.append(c);
            }
        }
        // No check makes the result a valid Java identifier. For example, a leading digit is kept.
        return nameBuf.toString();
    }

    /**
     * Convert a whitespace separated input to a URL context name, keeping only letters,
     * digits and dots and converting the first character following whitespace to uppercase.
     *
     * @param resName The name to convert.
     *
     * @return the converted name.
     */
    public static String convertToURLContextName(String resName) {
        // Collects the converted name.
        StringBuffer nameBuf = new StringBuffer();

        String trimName = convertToStringLiteral(resName.trim());
        // Set by whitespace, so the next kept char is uppercased.
        boolean isFirstLetter = false;
        // Length of the escaped input.
        int len = trimName.length();
        // Walks the escaped input.
        for (int i = 0; i < len; i++) {
            // The char being converted.
            char c = trimName.charAt(i);
            // Escaping has already turned tab and newline into "\t" and "\n". Only plain spaces
            // and other whitespace chars remain to trigger uppercasing.
            if (Character.isWhitespace(c))
                isFirstLetter = true;
            else if (Character.isLetterOrDigit(c) || (c == '.')) {
                // Only letters, digits and '.' are kept. All other characters are dropped.
                if (isFirstLetter) {
                    // The first kept char after whitespace is uppercased.
                    nameBuf.append(Character.toUpperCase(c));
                    // Only that one char is uppercased.
                    isFirstLetter = false;
                } else
                    nameBuf.append(c);
            }
        }
        // The converted name.
        return nameBuf.toString();
    }

    /**
     * Strip out all occurrences of a character in a string.
     *
     * @param s  The string to search.
     * @param ch  The character to remove.
     *
     * @return the string with the character removed.
     */
    public static String stripAllOccurrencesOf(String s, char ch) {

        // An empty string is returned unchanged.
        if (s.length() < 1)
            return s;

        // If the char is absent, the same instance is returned without copying.
        if (s.indexOf(ch) < 0)
            return s;

        // index is where the next unscanned segment starts.
        int index = 0;
        // At most s.length() chars are kept.
        StringBuffer sb = new StringBuffer(s.length());
        // Example: "a,,b" with ',' keeps "a", skips both commas, then appends the remaining "b",
        // giving "ab".
        do {
            // Position of the next occurrence at or after index.
            int next = s.indexOf(ch, index);
            // Text between index and the next occurrence is kept.
            if (next > index)
                sb.append(s.substring(index, next));
            else if (next != index) {
                // Appends the rest of the string.
                sb.append(s.substring(index));
                // No occurrences remain.
                break;
            }
            // Skips the one-char occurrence. When it was the last char, the loop condition ends
            // the loop.
            index = next + 1;

        } while (index < s.length());

        // The string without the char.
        return sb.toString();
    }

    /**
     * Strip out all occurrences of a string within another string.
     *
     * @param s  The string to search.
     * @param subs  The string to remove.
     *
     * @return the string with the substring removed.
     */
    public static String stripAllOccurrencesOf(String s, String subs) {

        // An empty string is returned unchanged.
        if (s.length() < 1)
            return s;

        // If the substring is absent, the same instance is returned without copying.
        if (s.indexOf(subs) < 0)
            return s;

        // index is where the next unscanned segment starts.
        int index = 0;
        // At most s.length() chars are kept.
        StringBuffer sb = new StringBuffer(s.length());
        // Same scan as the char version, but it skips subs.length() chars per match. Matches do
        // not overlap: "aaa" minus "aa" leaves "a".
        do {
            // Position of the next match at or after index.
            int next = s.indexOf(subs, index);
            // Text before the match is kept.
            if (next > index)
                sb.append(s.substring(index, next));
            else if (next != index) {
                // Appends the rest of the string.
                sb.append(s.substring(index));
                // No matches remain.
                break;
            }
            // Moves past the whole match.
            index = next + subs.length();

        } while (index < s.length());

        // The string without the substring.
        return sb.toString();
    }

    /**
     * Protocol, host, port and the text between the host/port and the file part of a URL. Any
     * scheme is accepted by parsing it as http.
     */
    public static class NdParsedURL {

        private String protocol;
        private int port;
        private String hostName;
        private String path;

        /**
         * java.net.URL rejects schemes it has no handler for, so the scheme is swapped for this
         * one before parsing.
         */
        private static final String DEFAULT_PROTOCOL = "http";

        /**
         * Parses the specified URL, accepting any scheme: the URL is parsed
         * as if its scheme were "http", and the original scheme is kept as
         * the protocol.
         *
         * @param urlIn The URL to parse.
         *
         * @throws java.net.MalformedURLException if the URL cannot be parsed.
         */
        public static NdParsedURL parseURL(String urlIn)
                throws MalformedURLException {

            // Assigned by one of the two branches below.
            URL url = null;
            // Stays null unless a scheme is found, so the URL's own protocol is kept.
            String protocol = null;

            // Check for a ":" in the protocol separator, e.g: "[scheme://]"
            int indCln = urlIn.indexOf(":");
            // A colon at index 0 is not taken as a scheme, so the string is parsed unchanged.
            if (indCln > 0) {

                // parse the rest of the URL using the "http" scheme
                String urlOther = DEFAULT_PROTOCOL + urlIn.substring(indCln);

                protocol = urlIn.substring(0, indCln);
                // Any text before the first colon is taken as a scheme, including a bare
                // "host:port" form.
                url = new URL(urlOther);
            }
            else {
                // No scheme: new URL throws MalformedURLException.
                url = new URL(urlIn);
            }

            // The original scheme, if any, replaces the URL's protocol.
            return new NdParsedURL(url, protocol);
        }

        /**
         * Create a new parsed URL.
         *
         * @param url  The parsed URL to derive protocol, host, port, etc. data from.
         *
         */
        public NdParsedURL(URL url) {
            // Keeps the URL's own protocol.
            this(url, null);
        }

        // The alternate protocol, if not null, replaces the protocol of the URL.
        private NdParsedURL(URL url, String alternateProto) {

            // Replaces "http" with the original scheme when one was given.
            if (alternateProto != null)
                this.protocol = alternateProto;
            else
                this.protocol = url.getProtocol();

            // -1 when the URL has no explicit port.
            this.port = url.getPort();
            // The host name as java.net.URL reports it.
            this.hostName = url.getHost();

            // find the end of the hostname or port number
            String urlString = url.toString();
            // End of the host/port part, as an index into urlString.
            int postPath = 0;

            // Find the end of the port number
            if (port > -1) {
                // The port is located by its text in the URL string.
                String portStr = Integer.toString(port);
                // The first occurrence of the digits is used.
                postPath = (urlString.indexOf(portStr) + portStr.length());
            }

            // Find the end of the hostname
            else if (hostName != null) {
                // Without a port, the path begins after the host name.
                postPath = (urlString.indexOf(hostName) + hostName.length());
            }

            // Otherwise look for '//' or ':'
            else {

                // Without a host, the path begins after "//" or after the first ':'.
                int separatorIndex = urlString.indexOf("//");
                // Just after "//".
                if (separatorIndex > -1)
                    postPath = (separatorIndex + 2);
                else {
                    // No "//", so the first ':' is used.
                    separatorIndex = urlString.indexOf(":");
                    // Just after ':'.
                    if (separatorIndex > -1)
                        postPath = separatorIndex + 1;
                }
            }

            // If the end of the port, hostname, or '//' is the end
            // of the string, then there is no path
            if (postPath >= urlString.length()) {
                // No path: the URL ends right after the host/port part.
                this.path = null;
                // Nothing more to compute.
                return;
            }

            // Find the file part of the URL
            String file = url.getFile();
            // Index where the file part begins in urlString.
            int fileIndex;
            // getFile returns "" rather than null when the URL has no file part.
            if (file != null)
                fileIndex = urlString.indexOf(file, postPath);
            else
                fileIndex = urlString.length();

            // If the file part starts at or before the position matched above,
            // there is no path
            if (fileIndex <= postPath) {
                // No path: the file part starts at or before the end of the host/port.
                this.path = null;
                // Nothing more to compute.
                return;
            }

            // The path lies between the hostname/port and the file part of the URL
            this.path = urlString.substring(postPath, fileIndex);
        }

        /**
         * Returns the protocol for the parsed URL.
         * @return the protocol for the parsed URL.
         */
        public String getProtocol() {
            // The original scheme, or the URL's own protocol if none was found.
            return protocol;
        }

        /**
         * Returns the port for the parsed URL.
         * @return the port for the URL.
         */
        public int getPort() {
            // -1 when the URL had no explicit port.
            return port;
        }

        /**
         * Returns the host name / address for the parsed URL.
         * @return the host name / address for the parsed URL.
         */
        public String getHostName() {
            // The host as java.net.URL reports it.
            return hostName;
        }

        /**
         * Returns the path for the parsed URL.
         * @return the path for the URL.
         */
        public String getPath() {
            // Null when nothing lies between the host/port and the file part.
            return path;
        }
    }

    /**
     * Parses an RMI URL such as "rmi://host:port/path".
     *
     * @param urlIn The URL to parse.
     *
     * @throws java.net.MalformedURLException if the URL cannot be parsed.
     *
     * @see #parseURL
     */
    public static NdParsedURL parseRMIURL(String urlIn)
            throws MalformedURLException {
        // Same parsing as parseURL. Any scheme, rmi included, is accepted.
        return NdParsedURL.parseURL(urlIn);
    }

    /**
     * Parses the specified URL, accepting any scheme.
     *
     * @param urlIn The URL to be parsed.
     *
     * @throws java.net.MalformedURLException if the URL cannot be parsed.
     *
     * @return the components of the URL.
     *
     * @see NdParsedURL
     * @see #parseRMIURL
     */
    public static NdParsedURL parseURL(String urlIn)
            throws MalformedURLException {
        // Delegates to NdParsedURL.parseURL.
        return NdParsedURL.parseURL(urlIn);
    }

    /**
     * Existing files are turned into file URLs. Anything else is handled as a URL spec.
     */
    private static URL toURLForFile(String filePath) throws MalformedURLException {
        // Assigned on every path below.
        URL url;
        // Used only to test whether the path exists.
        File f = new File(filePath);
        // Existence decides the interpretation: an existing file wins over a URL spec with the
        // same text.
        if (f.exists()) {
            // A MalformedURLException from the file support falls back to the native encoding
            // below.
            try {
                // Convert the absolute path of the existing file
                String absolutePath = f.getAbsolutePath();
                // Converted through the platform file support.
                url = NdDotNETLib.getFileSupport().getFile(absolutePath).toURL();
            }
            catch (MalformedURLException ex) {
                // Otherwise, resort to the native encoding
                url = NdDotNETLib.getNativeIOSupport().toEncodedURL(filePath);
            }
        }

        // the file does not exist, so just assume it's a URL spec
        else {
            // Non-existent paths are still accepted, because toURLForSpec falls back to a file
            // URL.
            url = toURLForSpec(filePath);
        }
        // The resolved URL.
        return url;
    }

    /**
     * A URL spec is tried first. A spec that is not a valid URL is treated as a file path.
     */
    private static URL toURLForSpec(String spec) throws MalformedURLException {
        // Assigned on every path below.
        URL url;
        // Parse failure leads to the file-path fallback below.
        try {
            // attempt to convert a URL spec
            url = NdDotNETLib.getNativeIOSupport().toEncodedURL(spec);
        }
        catch (MalformedURLException ex) {
            // Otherwise, treat the spec as a file path
            File f = new File(spec);
            // Absolute paths are used as given.
            String absoluteSpec = spec;
            // Relative paths are resolved against the working directory.
            if (!f.isAbsolute()) {
                // Absolute form of the relative path.
                absoluteSpec = f.getAbsolutePath();
            }
            // The file need not exist for this conversion.
            NdFile absFile = NdDotNETLib.getFileSupport().getFile(absoluteSpec);
            // The file URL for the path.
            url = absFile.toURL();
        }
        // The resolved URL.
        return url;
    }

    /**
     * Resolve the specified string to a URL.  The string may be either a
     * file path, a file URL, or a URL spec.
     *
     * @param urlSpecOrFileName The input string, which represents
     *                          a file path (relative or absolute), file URL, or
     *                          URL spec.
     *
     * @return a resolved URL for the specified string.
     *
     * @throws MalformedURLException if the input spec/file cannot be resolved
     *                               into wellformed URL syntactic representation.
     */
    public static URL getURLForFileOrURLSpec(String urlSpecOrFileName) throws MalformedURLException {
        // Assigned by one of the branches below.
        URL url;

        // A colon marks either a URL scheme or, on Windows, a drive letter.
        int colonInd = urlSpecOrFileName.indexOf(':');
        // Any colon, even at index 0, selects this branch.
        if (colonInd >= 0) {
            // A Windows drive letter path such as "c:..."
            if (urlSpecOrFileName.length() > 1 && urlSpecOrFileName.charAt(1) == ':'
                    && NdSystemProperties.isOSWindows()) {
                // Only on Windows is "c:..." a drive path. Elsewhere it is parsed as a URL with
                // scheme "c".
                url = toURLForFile(urlSpecOrFileName);
            }

            // Otherwise, parse the string as a URL spec
            else {
                // A URL spec, which may still fall back to a file path.
                url = toURLForSpec(urlSpecOrFileName);
            }
        }

        // No colon: treat the string as a file path
        else {
            // No colon: treated as a file path, which is the only form it can take.
            url = toURLForFile(urlSpecOrFileName);
        }
        // The resolved URL.
        return url;
    }

    /**
     * Get a non-localized Java property resource bundle by searching for it
     * relative to the specified class.
     *
     * If baseName does not begin with '/', the package of owningClass,
     * in directory form, is prepended to baseName.
     * ".properties" is appended to the result.
     *
     * @param owningClass  The class object of the calling application. Used for
     *                     locating the resource bundle and to resolve relative
     *                     to the class's package.
     * @param baseName     The name of the desired ResourceBundle.
     *
     * @throws MissingResourceException if no resource bundle for the specified
     *                                  base name can be found.
     *
     * @return a resource bundle for the given base name
     *
     * @see NdStrings
     */
    public static PropertyResourceBundle getNonLocalizedResourceBundleFromClasspath(Class owningClass, String baseName) throws MissingResourceException {
        // No directory search. Lookup goes through the resource manager or ResourceBundle.
        return loadPropertyBundle(owningClass, baseName, null, false);
    }

    /**
     * Get a non-localized Java property resource bundle by searching for it
     * relative to the specified class in the system external resource dirs,
     * the specified directories and finally the resource manager.
     *
     * If baseName does not begin with '/', the package of owningClass,
     * in directory form, is prepended to baseName.
     * ".properties" is appended to the result.
     *
     * @param owningClass  The class object of the calling application. Used for
     *                     locating the resource bundle and to resolve relative
     *                     to the class's package.
     * @param baseName     The name of the desired ResourceBundle.
     * @param searchDirs   An optional set of zero or more directories
     *                     to search for the external resource.
     *
     * @throws MissingResourceException if no resource bundle for the specified
     *                                  base name can be found.
     *
     * @return a resource bundle for the given base name
     *
     * @see NdStrings
     */
    public static PropertyResourceBundle getNonLocalizedResourceBundle(Class owningClass, String baseName, String[] searchDirs) throws MissingResourceException {
        // The system directories are searched before searchDirs.
        return loadPropertyBundle(owningClass, baseName, searchDirs, true);
    }

    /**
     * Create a package-prefixed resource name.
     *
     * @param owningClass  The class whose package prefixes the name, or null.
     * @param name         The resource name.  Not prefixed if it starts with '/'.
     *
     * @return the package-prefixed name, or the name itself if it was not prefixed.
     */
    private static String resolveResourceName(Class owningClass, String name) {

        // Returned unchanged, as the same reference, when no prefix applies. findResourceFile
        // relies on that reference identity.
        String resName = name;

        // A leading '/' marks an already absolute name and is left in place.
        if (owningClass != null && !name.startsWith("/")) {

            // Package of the owning class.
            String pkgName = NdBeanInfo.getPackageName(owningClass);

            // Example: class com.x.Y and "foo.txt" give "com/x/foo.txt".
            String dirPath = pkgName.replace('.', '/');

            // Classes in the default package add no prefix.
            if (dirPath.length() > 0) {
                // Package directory joined to the name.
                resName = dirPath + "/" + name;
            }
        }

        // The resolved name.
        return resName;
    }

    /**
     * Load a property bundle using the specified method arguments.
     *
     * @param owningClass  The class object of the calling application. Used for
     *                     locating the resource bundle and to resolve relative
     *                     to the class's package.
     * @param baseName     The name of the desired ResourceBundle.
     * @param searchDirs       An optional set of zero or more directories
     *                         to search for the external resource.
     * @param useSystemSearchPath true if the system search path
     *                            specified by <code>nd.systemExternalResourceDirs</code>
     *                            is to be used.
     *
     * @throws MissingResourceException if no resource bundle for the specified
     *                                  base name can be found.
     *
     * @return a resource bundle for the given base name
     */
    private static PropertyResourceBundle loadPropertyBundle(Class owningClass, String baseName, String[] searchDirs, boolean useSystemSearchPath) throws MissingResourceException {

        // Stays null until a source yields the bundle.
        PropertyResourceBundle bundle = null;

        // The package prefix is added unless baseName starts with '/'.
        String resName = resolveResourceName(owningClass, baseName);
        // Example: "res/Msgs" for class com.x.Y gives "com/x/res/Msgs.properties".
        String fName = resName + ".properties";

        // Search the system external resource dirs first
        if (useSystemSearchPath) {
            // The system directories come from the nd.systemExternalResourceDirs setting. A null
            // or empty list skips this step.
            String[] extResSysDirs =
                    NdSystemProperties.getSystemExternalResourceDirs();
            if (extResSysDirs != null && extResSysDirs.length > 0) {
                // No class is passed, so fName, which is already resolved, is not prefixed again.
                bundle = loadBundleFromSearchPath(extResSysDirs, baseName, fName);
            }
        }

        // Check the specified external resource dirs
        if (bundle == null && searchDirs != null && searchDirs.length > 0) {
            // Reached only if the system directories gave nothing.
            bundle = loadBundleFromSearchPath(searchDirs, baseName, fName);
        }

        // Falls back to the class path.
        if (bundle == null) {

            // Without a security manager, or under .NET, read the file through the resource manager
            if (NdDotNETLib.isDotNETSupportEnabled() || System.getSecurityManager() == null) {
                // The leading '/' makes the resource manager use fName as an absolute name instead
                // of prefixing it again.
                String fullName = "/" + fName;
                // Looked up relative to owningClass.
                InputStream in = NdDotNETLib.getResourceManager().getResourceAsStream(owningClass, fullName);
                // Not found: reported as a MissingResourceException.
                if (in == null) {
                    // Thrown as the unchecked exception that ResourceBundle lookups use.
                    throw new MissingResourceException(NdStrings.format1("CannotOpenResourceStream", fName), baseName, "");
                }
                // Any read failure becomes a MissingResourceException below.
                try {
                    in = new BufferedInputStream(in);
                    bundle = new PropertyResourceBundle(in);
                } catch (IOException ioe) {
                    // The read failure is reported with its message.
                    throw new MissingResourceException(NdStrings.format2("CannotReadResourceStream", fullName, ioe.getMessage()), baseName, "");
                } finally {
                    // Closing the buffered wrapper also closes the underlying stream.
                    closeSafely(in);
                }
            }
            else {
                // This path takes resName with '/' separators rather than the dotted base name,
                // and adds no ".properties" suffix. The cast fails if the bundle found is a
                // class-based bundle.
                bundle = (PropertyResourceBundle) ResourceBundle.getBundle(resName);
            }
        }
        // The loaded bundle.
        return bundle;
    }

    /**
     * Builds the localized file names, from least to most specific. Example: "foo.bar.Res" with
     * en_US gives foo/bar/Res_en.properties, then foo/bar/Res_en_US.properties.
     */
    private static NdArrayList buildLocalizedNames(String baseName, Locale locale) {
        // At most three names: language, country and variant.
        NdArrayList results = new NdArrayList(3);

        // The language part of the locale.
        String language = locale.getLanguage();
        // Length of the language part.
        int languageLen = language.length();
        // The country part of the locale.
        String country = locale.getCountry();
        // Length of the country part.
        int countryLen = country.length();
        // The variant part of the locale.
        String variant = locale.getVariant();
        // Length of the variant part.
        int variantLen = variant.length();

        // An empty locale yields no localized names
        if (languageLen + countryLen + variantLen == 0) {
            // Callers fall back to the non-localized name.
            return results;
        }

        // Dots become directory separators.
        StringBuffer sb = new StringBuffer(baseName.replace('.', '/'));
        // Separator before the language.
        sb.append('_');
        // The language is always added, even when it is empty but a country is set, giving
        // "Res__US".
        sb.append(language);
        // The language-level name.
        String tmp = sb.toString() + ".properties";
        // First name in the list.
        results.addElement(tmp);

        // Stops when no country or variant is set.
        if (countryLen + variantLen == 0) {
            // Only the language-level name.
            return results;
        }

        // Separator before the country.
        sb.append('_');
        // The country is added, even when it is empty but a variant is set.
        sb.append(country);
        // The country-level name.
        tmp = sb.toString() + ".properties";
        // Second name in the list.
        results.addElement(tmp);

        // Stops when no variant is set.
        if (variantLen == 0) {
            // Language and country names only.
            return results;
        }

        // Separator before the variant.
        sb.append('_');
        // The variant.
        sb.append(variant);
        // The variant-level name.
        tmp = sb.toString() + ".properties";
        // Third name in the list.
        results.addElement(tmp);

        // The list of candidate names.
        return results;
    }

    /**
     * Looks up each candidate name in each directory.
     */
    private static PropertyResourceBundle loadBundleFromDirs(String[] searchDirs, String baseName, NdArrayList clsNames)
            throws MissingResourceException {
        // Stays null if no file is found.
        PropertyResourceBundle bundle = null;

        // A null or empty directory list returns null.
        if (searchDirs != null && searchDirs.length > 0) {

            // Directories are tried in order.
            for (int i = 0; i < searchDirs.length; i++) {
                // Names are tried from the most specific, so the country name is tried before the
                // language-only one.
                for (int j = clsNames.size() - 1; j >= 0; j--) {

                    // The candidate file name.
                    String clsName = (String) clsNames.elementAt(j);
                    // Full path of the candidate.
                    String fullName;
                    // Avoids a doubled '/' between directory and name.
                    if (searchDirs[i].endsWith("/"))
                        fullName = searchDirs[i] + clsName;
                    else
                        fullName = searchDirs[i] + "/" + clsName;

                    // Stays null unless the file exists, so the finally block closes only an
                    // opened stream.
                    BufferedInputStream bis = null;
                    // A read failure of an existing file is reported as a MissingResourceException
                    // below.
                    try {
                        // Used only to test existence and to open the file.
                        File f = new File(fullName);
                        // Only existing files are opened.
                        if (f.exists()) {
                            // Opened buffered.
                            bis = new BufferedInputStream(new FileInputStream(f));
                            // Read as ISO-8859-1, as PropertyResourceBundle does.
                            bundle = new PropertyResourceBundle(bis);
                        }
                        else
                            continue;
                    }
                    catch (IOException ioe) {
                        // A file that exists but cannot be read is an error, not a reason to move
                        // on to the next candidate.
                        throw new MissingResourceException(NdStrings.format2(
                                "CannotReadResourceFile", fullName, ioe.getMessage()), baseName, "");
                    }
                    finally {
                        // Runs on continue as well, and accepts null.
                        closeSafely(bis);
                    }
                    // Leaves only the name loop. Later directories are still searched, and a match
                    // there replaces this bundle, so the last matching directory wins.
                    break;
                }
            }
        }

        // Null if no candidate existed.
        return bundle;
    }

    /**
     * Loads one exact path name from a list of directories.
     */
    private static PropertyResourceBundle loadBundleFromSearchPath(String[] searchDirs, String baseName, String pathName) throws MissingResourceException {

        // Stays null if the file is not found.
        PropertyResourceBundle bundle = null;

        // Stays null until a matching file is opened.
        InputStream resIn = null;
        // A read failure becomes a MissingResourceException below.
        try {
            // A null class means pathName is used as given, with no package prefix.
            resIn = openResourceFileStream(null, searchDirs, pathName);
            // Null means not found.
            if (resIn != null) {
                // Read as ISO-8859-1, as PropertyResourceBundle does.
                bundle = new PropertyResourceBundle(resIn);
            }
        } catch (IOException ioe) {
            // The read failure is reported with its message.
            throw new MissingResourceException(NdStrings.format2(
                    "CannotReadResourceFile", pathName, ioe.getMessage()), baseName, "");
        } finally {
            // Accepts null when no file was found.
            closeSafely(resIn);
        }

        // Null if the file was not found.
        return bundle;
    }

    /**
     * Returns the first existing file, in directory order, or null.
     */
    private static File findFileInDirs(String resourceName, String[] searchDirs) {
        // Stays null if no directory holds the name.
        File resFile = null;
        // Set by the check below.
        boolean isAbsoluteSpec = false;
        // Any throwable from the check makes the name count as absolute.
        try {
            // Absolute names are never joined onto a search directory.
            isAbsoluteSpec = new File(resourceName).isAbsolute();
        }
        catch (Throwable t) {
            // treat it as absolute, so the search dirs are skipped
            isAbsoluteSpec = true;
        }
        // Absolute names skip the directory search and yield null.
        if (!isAbsoluteSpec) {
            // The first directory holding the file wins.
            for (int i = 0; i < searchDirs.length; i++) {
                // Full path of the candidate.
                String fullName;
                // Avoids a doubled '/' between directory and name.
                if (searchDirs[i].endsWith("/"))
                    fullName = searchDirs[i] + resourceName;
                else
                    fullName = searchDirs[i] + "/" + resourceName;
                // Used only to test existence.
                File f = new File(fullName);
                // Existence is the only test. A directory with the right name also matches.
                if (f.exists()) {
                    // The match.
                    resFile = f;
                    // First match only.
                    break;
                }
            }
        }
        // Null if nothing matched.
        return resFile;
    }

    /**
     * Looks up a resource file in the given directories.
     */
    private static File findResourceFile(Class owningClass, String[] searchDirs, String resourceName) {
        // Stays null if nothing matches.
        File resFile = null;

        // A null or empty directory list returns null.
        if (searchDirs != null && searchDirs.length > 0) {
            // The package prefix is added when owningClass is given.
            String resName = resolveResourceName(owningClass, resourceName);
            // First existing match in directory order.
            resFile = findFileInDirs(resName, searchDirs);
            // retry with the plain name if it was prefixed with a package
            if (resFile == null && COMPAT_EXT_RESOURCE_LOADING && resName != resourceName) {
                // The reference comparison is enough here: resolveResourceName returns the same
                // instance when it adds no prefix, so the plain name is retried only when a prefix
                // was actually added.
                resFile = findFileInDirs(resourceName, searchDirs);
            }
        }
        // Null if nothing matched.
        return resFile;
    }

    private static String findResourcePath(Class owningClass, String[] searchDirs, String resourceName)
            throws IOException {
        // Same search as findResourceFile.
        File resFile = findResourceFile(owningClass, searchDirs, resourceName);
        // Absolute path when found.
        if (resFile != null)
            return resFile.getAbsolutePath();
        // Null when not found.
        return null;
    }

    /**
     * Opens the first matching resource file, or returns null.
     */
    private static InputStream openResourceFileStream(Class owningClass, String[] searchDirs, String name)
            throws IOException {
        // Stays null if no file matches.
        BufferedInputStream resIn = null;
        // Same search as findResourceFile.
        File resFile = findResourceFile(owningClass, searchDirs, name);
        // Only a found file is opened.
        if (resFile != null) {
            // An open failure is wrapped with the path below.
            try {
                // The caller owns the stream and must close it.
                resIn = new BufferedInputStream(new FileInputStream(resFile));
            }
            catch (IOException ex) {
                // An existing but unopenable file is an error, not "not found", so the search
                // stops here instead of trying later sources.
                throw new NdWrappedIOException(NdStrings.format1(
                        "CannotOpenResourceStream", resFile.getPath()), ex);
            }
        }
        // Null if nothing matched.
        return resIn;
    }

    /**
     * Loads one candidate name through the resource manager. Returns null if it is missing.
     */
    private static PropertyResourceBundle loadBundleFromClasspath(Class owningClass, String baseName, String clsName)
            throws MissingResourceException {

        // Stays null if the name is missing.
        PropertyResourceBundle bundle = null;

        // The leading '/' stops the resource manager from prefixing the name with owningClass's
        // package.
        String fullName = "/" + clsName;

        // Looked up relative to owningClass.
        InputStream in = NdDotNETLib.getResourceManager().getResourceAsStream(owningClass, fullName);
        // A missing resource returns null so the caller can try the next name.
        if (in != null) {
            // Buffered for reading.
            BufferedInputStream bis = new BufferedInputStream(in);
            // A read failure becomes a MissingResourceException below.
            try {
                // Read as ISO-8859-1, as PropertyResourceBundle does.
                bundle = new PropertyResourceBundle(bis);
            } catch (IOException ioe) {
                // The read failure is reported with its message.
                throw new MissingResourceException(NdStrings.format2(
                        "CannotReadResourceStream", fullName, ioe.getMessage()), baseName, "");
            } finally {
                // Closing the buffered wrapper also closes the underlying stream.
                closeSafely(bis);
            }

        }
        // Null if the name was missing.
        return bundle;
    }

    /**
     * Searches the system directories, then searchDirs, then the class path. Each place tries the
     * given locale, then the default locale, then the non-localized name.
     */
    private static PropertyResourceBundle loadLocalizedBundle(Class owningClass, String baseName, Locale locale, String[] searchDirs, boolean useSystemSearchPath)
            throws MissingResourceException {

        // Stays null until a source yields the bundle.
        PropertyResourceBundle bundle = null;

        // The name lists are built once and reused in every place.
        NdArrayList clsNames = null;
        // Built only when the default locale differs.
        NdArrayList defClsNames = null;
        // The non-localized file name, built once.
        String fName = null;

        // Search the system external resource dirs first
        if (useSystemSearchPath) {
            // The system directories come from the nd.systemExternalResourceDirs setting. A null
            // or empty list skips this step.
            String[] extResSysDirs =
                    NdSystemProperties.getSystemExternalResourceDirs();
            // Skipped when no system directories are set.
            if (extResSysDirs != null && extResSysDirs.length > 0) {

                // Try using the given locale
                clsNames = buildLocalizedNames(baseName, locale);
                // The given locale's names.
                bundle = loadBundleFromDirs(extResSysDirs, baseName, clsNames);

                // Moves on to the default locale.
                if (bundle == null) {

                    // Try using the default locale
                    if (!locale.equals(Locale.getDefault())) {
                        // Skipped when the default locale equals the requested one, since those
                        // names were just tried.
                        defClsNames = buildLocalizedNames(baseName, Locale.getDefault());
                        // The default locale's names.
                        bundle = loadBundleFromDirs(extResSysDirs, baseName, defClsNames);
                    }

                    // Do a last ditch effort for a non-localized resource
                    if (bundle == null) {
                        // Non-localized name, for example "foo/bar/Res.properties".
                        fName = baseName.replace('.', '/') + ".properties";
                        // The non-localized file.
                        bundle = loadBundleFromSearchPath(extResSysDirs, baseName, fName);
                    }
                }
            }
        }

        // Check the specified external resource dirs
        if (bundle == null && searchDirs != null && searchDirs.length > 0) {

            // Try using the given locale
            if (clsNames == null)
                clsNames = buildLocalizedNames(baseName, locale);
            // The given locale's names.
            bundle = loadBundleFromDirs(searchDirs, baseName, clsNames);

            // Moves on to the default locale.
            if (bundle == null) {

                // Try using the default locale
                if (!locale.equals(Locale.getDefault())) {
                    // Reuses the default-locale names built earlier.
                    if (defClsNames == null)
                        defClsNames = buildLocalizedNames(baseName, Locale.getDefault());
                    // The default locale's names.
                    bundle = loadBundleFromDirs(searchDirs, baseName, defClsNames);
                }

                // Do a last ditch effort for a non-localized resource
                if (bundle == null) {
                    // Reuses the non-localized name built earlier.
                    if (fName == null)
                        fName = baseName.replace('.', '/') + ".properties";
                    // The non-localized file.
                    bundle = loadBundleFromSearchPath(searchDirs, baseName, fName);
                }
            }
        }

        // Fall back to the resource manager
        if (bundle == null) {

            // The class-path search through the resource manager is used when no security manager
            // is present, or when .NET support is enabled.
            if (System.getSecurityManager() == null || NdDotNETLib.isDotNETSupportEnabled()) {

                // Reuses the names built earlier.
                if (clsNames == null)
                    clsNames = buildLocalizedNames(baseName, locale);
                // Tries the most specific name first, so Res_en_US wins over Res_en on the
                // class path.
                for (int i = clsNames.size() - 1; i >= 0; i--) {
                    // Null if this name is missing.
                    bundle = loadBundleFromClasspath(owningClass, baseName, (String)clsNames.elementAt(i));
                    if (bundle != null)
                        break;
                }

                // Moves on to the default locale.
                if (bundle == null) {

                    // Try using the default locale
                    if (!locale.equals(Locale.getDefault())) {
                        // Reuses the names built earlier.
                        if (defClsNames == null)
                            defClsNames = buildLocalizedNames(baseName, Locale.getDefault());
                        // The default locale's names, the most specific first.
                        for (int i = defClsNames.size() - 1; i >= 0; i--) {
                            // Null if this name is missing.
                            bundle = loadBundleFromClasspath(owningClass, baseName, (String)defClsNames.elementAt(i));
                            if (bundle != null)
                                break;
                        }
                    }

                    // Do a last ditch effort for a non-localized resource
                    if (bundle == null) {
                        // Reuses the non-localized name built earlier.
                        if (fName == null)
                            fName = baseName.replace('.', '/') + ".properties";
                        // The non-localized file.
                        bundle = loadBundleFromClasspath(owningClass, baseName, fName);

                        // This is the only place where a missing bundle is reported on this path.
                        if (bundle == null) {
                            // Thrown only after every candidate has been tried.
                            throw new MissingResourceException(
                                NdStrings.format1("CannotFindResource", baseName), baseName, "");
                        }
                        else
                            return bundle;
                    }
                }
                // Non-null when reached.
                return bundle;
            }
            else {
                // Use the standard Java lookup, which throws if the bundle is missing
                bundle = (PropertyResourceBundle) ResourceBundle.getBundle(baseName, locale);
            }
        }
        // The loaded bundle.
        return bundle;
    }

    /**
     * Get a localized Java property resource bundle for the default locale
     * through the resource manager.
     *
     * The baseName parameter should contain both the package name and the base name,
     * using dots to separate package names, e.g. "foo.bar.MyResources".
     * It is converted to slash-delimited form with a leading '/', and the locale
     * suffixes and ".properties" are appended.
     *
     * @param owningClass  The class object of the calling application.
     * @param baseName     The name of the desired ResourceBundle.
     *
     * @throws MissingResourceException if no resource bundle for the specified
     *                                  base name can be found.
     *
     * @see #getLocalizedResourceBundle
     */
    public static PropertyResourceBundle getLocalizedResourceBundleFromClasspath(Class owningClass, String baseName) throws MissingResourceException {
        // Uses the default locale.
        return getLocalizedResourceBundleFromClasspath(owningClass, baseName, Locale.getDefault());
    }

    /**
     * Get a localized Java property resource bundle through the resource manager.
     *
     * The baseName parameter should contain both the package name and the base name,
     * using dots to separate package names, e.g. "foo.bar.MyResources".
     * It is converted to slash-delimited form with a leading '/', and the locale
     * suffixes and ".properties" are appended.
     * If no bundle for the given locale is found, the default locale is tried, and
     * finally the non-localized bundle.
     *
     * @param owningClass  The class object of the calling application.
     * @param baseName     The name of the desired ResourceBundle.
     * @param locale       The locale of the desired bundle.
     *
     * @throws MissingResourceException if no resource bundle for the specified
     *                                  base name can be found.
     *
     * @see #getLocalizedResourceBundle
     */
    public static PropertyResourceBundle getLocalizedResourceBundleFromClasspath(Class owningClass, String baseName, Locale locale) throws MissingResourceException {
        // false: the system directories are not searched, only the class path.
        return loadLocalizedBundle(owningClass, baseName, locale, null, false);
    }

    /**
     * Get a localized Java property resource bundle.
     *
     * First, looks in the system external resource directories, then in the
     * specified directories, and finally through the resource manager.
     * In each place the bundle for the given locale is tried first, then the
     * bundle for the default locale, and finally the non-localized bundle.
     *
     * The baseName parameter should contain both the package name and the base name,
     * using dots to separate package names, e.g. "foo.bar.MyResources".
     * It is converted to slash-delimited form, and the locale
     * suffixes and ".properties" are appended.
     *
     * @param owningClass  The class object of the calling application.
     * @param baseName     The name of the desired ResourceBundle.
     * @param locale       The locale of the desired bundle.
     * @param searchDirs   The directories to search for the properties file.
     *
     * @throws MissingResourceException if no resource bundle for the specified
     *                                  base name can be found.
     *
     * @see #getLocalizedResourceBundleFromClasspath
     */
    public static PropertyResourceBundle getLocalizedResourceBundle(Class owningClass, String baseName, Locale locale, String[] searchDirs) throws MissingResourceException {
        // true: the system directories come before searchDirs.
        return loadLocalizedBundle(owningClass, baseName, locale, searchDirs, true);
    }

    /**
     * List the contents of a directory.
     *
     * @param    dir the directory to list.
     *
     * @return   the files of the directory, or an empty array if it cannot be listed.
     */
    public static File[] listFiles(File dir) {
        // An empty array, never null, so callers can iterate without a null check.
        File[] files = new File[0];
        // list returns null for a non-directory or on an I/O error.
        String[] fileNames = dir.list();
        // Only a listable directory is filled in.
        if (fileNames != null) {
            // One entry per listed name.
            files = new File[fileNames.length];
            // Each name is resolved against dir.
            for (int i = 0; i < fileNames.length; ++i)
                files[i] = new File(dir, fileNames[i]);
        }
        // The listing, possibly empty.
        return files;
    }

    /**
     * Determines whether two file paths have the same storage drive.
     * Does a string comparison on the part before the first separator.
     *
     * @param   path1 a file path.
     * @param   path2 a file path.
     *
     * @return  boolean true if the path begin with the same drive.
     */
    public static boolean isSameDrive(String path1, String path2) {

        // Whitespace is trimmed so it does not affect the comparison.
        path1 = path1.trim();
        // Same trimming for the second path.
        path2 = path2.trim();

        // The text before the first separator of each path.
        String drive1,
                drive2;
        // Overwritten below.
        int index = 0;

        // Unix absolute paths start with the separator, so their "drive" is "" and all of them
        // compare equal. "C:\a" gives "C:".
        index = path1.indexOf(File.separatorChar);
        // No separator: the whole path is the drive.
        if (index == -1)
            drive1 = path1;
        else
            drive1 = path1.substring(0, index).trim();

        // Same extraction for the second path.
        index = path2.indexOf(File.separatorChar);
        // No separator: the whole path is the drive.
        if (index == -1)
            drive2 = path2;
        else
            drive2 = path2.substring(0, index).trim();

        // The comparison is case-sensitive. getRelativePath lowercases paths on Windows before
        // calling this.
        return drive1.equals(drive2) ? true : false;
    }


    /**
     * Computes the relative path from a directory to another path,
     * moving up one directory per recursion step.
     *
     * @param fromPath the path to start from.
     * @param absoluteToPath the canonical path to find a relative form for.
     * @param originalToPath the same path in its original case.
     *
     * @return the relative path.
     */
    private static String computeRelativePath(String fromPath, String absoluteToPath,
                                              String originalToPath) {


        // Reached the target itself: nothing more to append.
        if (absoluteToPath.equals(fromPath)) {
            // Empty relative part.
            return "";
        }


        // The separator check stops "/a/bc" from counting as inside "/a/b". Because the strings
        // differ and one starts with the other, charAt is in range.
        if (absoluteToPath.startsWith(fromPath)
                && absoluteToPath.charAt(fromPath.length()) == File.separatorChar) {
            // Taken from the original-case path, at the same offsets as in the compared form.
            return originalToPath.substring(fromPath.length() + 1, originalToPath.length());
        } else {
            // Moves up one level. Example: from "/a/b/c" to "/a/d/e" recurses through "/a/b" and
            // "/a", giving "../../d/e".
            String newFromPath = fromPath.substring(0, fromPath.lastIndexOf(File.separatorChar));
            // Recursion stops once a common parent is reached.
            String newToPathAbsolute = computeRelativePath(newFromPath, absoluteToPath, originalToPath);

            // Avoids a trailing separator when the target is the parent itself.
            return newToPathAbsolute.length() == 0 ? ".." :
                    ".." + File.separatorChar + newToPathAbsolute;
        }
    }


    /**
     * Determines relative path from one directory to another,
     * comparing the canonical paths (case-insensitively on Windows).
     *
     * @param startingPath the path to start from.
     * @param absolutePath the absolute path to find a relative form for.
     *
     * @return the relative path, or absolutePath when the two paths reside on different drives
     * @see #isSameDrive(String,String)
     */
    public static String getRelativePath(String startingPath, String absolutePath) {
        // Canonical form of the starting path.
        String canonicalStartingPath;
        // Canonical form of the target path.
        String canonicalAbsolutePath;
        // Keeps the case of the target, so the result is not lowercased on Windows.
        String originalToPath;

        // A canonicalization failure is rethrown unchecked.
        try {
            // Resolves "..", "." and links, so equal locations compare equal as strings.
            canonicalStartingPath = new File(startingPath).getCanonicalPath();
            // Same for the target path.
            canonicalAbsolutePath = new File(absolutePath).getCanonicalPath();
            // Taken before lowercasing.
            originalToPath = canonicalAbsolutePath;
            // Windows paths are compared case-insensitively.
            if (NdSystemProperties.isOSWindows()) {
                // Lowercased for comparison only.
                canonicalStartingPath = canonicalStartingPath.toLowerCase();
                // Same for the target.
                canonicalAbsolutePath = canonicalAbsolutePath.toLowerCase();
            }
        } catch (IOException ex) {
            // Wrapped as unchecked.
            throw new NdWrappedRuntimeException(ex);
        }

        // Different drives have no relative path, so the input is returned unchanged.
        if (isSameDrive(canonicalStartingPath, canonicalAbsolutePath)) {
            // Same location: empty relative path.
            if (canonicalAbsolutePath.equals(canonicalStartingPath)) {
                // Empty relative part.
                return "";
            }

            // Drop the trailing File.separator if it exists
            if (canonicalStartingPath.endsWith(File.separator)) {
                // A root such as "C:\" would otherwise end in a separator and break the prefix
                // test.
                canonicalStartingPath =
                        canonicalStartingPath.substring(0, canonicalStartingPath.length() - 1);
            }


            // Direct descendant: the rest of the path after the separator.
            if (canonicalAbsolutePath.startsWith(canonicalStartingPath)
                    && canonicalAbsolutePath.charAt(canonicalStartingPath.length()) == File.separatorChar) {
                // Taken from the original-case path.
                return originalToPath.substring(canonicalStartingPath.length() + 1, originalToPath.length());
            } else {
                // Not below the start: go up one level and continue in computeRelativePath.
                String newFromPath = canonicalStartingPath.substring(0, canonicalStartingPath.lastIndexOf(File.separatorChar));
                // Relative part below the common parent.
                String newToPathAbsolute = computeRelativePath(newFromPath, canonicalAbsolutePath, originalToPath);

                // Avoids a trailing separator when the target is the parent itself.
                return newToPathAbsolute.length() == 0 ? ".." :
                        ".." + File.separatorChar + newToPathAbsolute;
            }
        } else {
            // Different drive: the input is returned as given.
            return absolutePath;
        }
    }

    /**
     * Converts a relative path to absolute by using the
     * base path, if the path is not absolute.
     *
     * @param relativePath the relative path.
     * @param basePath the base path.
     *
     * @return the resolved path.
     */
    public static String getAbsolutePath(String relativePath,
                                         String basePath) {
        // Assigned by one of the branches below.
        String absolutePath;
        // Null or empty input is returned unchanged.
        if (relativePath != null && relativePath.length() > 0) {
            // Separators are normalized first, so mixed '/' and '\' still resolve.
            NdFile file = NdDotNETLib.getFileSupport().getFile(getNormalizedPath(relativePath));
            // Absolute paths ignore basePath.
            if (file.isAbsolute()) {
                // Absolute path as given.
                absolutePath = file.getPath();
            } else if (basePath != null && basePath.length() > 0) {
                // Relative to basePath.
                NdFile parentFile = NdDotNETLib.getFileSupport().getFile(getNormalizedPath(basePath), file.getPath());
                // Absolute form of basePath joined with the relative path.
                absolutePath = parentFile.getAbsolutePath();
            } else
                absolutePath = file.getAbsolutePath();
        } else
            absolutePath = relativePath;
        // The resolved path.
        return absolutePath;
    }

    /**
     * Converts the separators of a path to the platform separator,
     * keeping a leading "\\\\" (UNC) prefix.
     *
     * @param path the path to normalize.
     *
     * @return the normalized path.
     */
    public static String getNormalizedPath(String path) {
        // Null or empty input is returned unchanged.
        String normalized = path;
        // Only non-empty paths are normalized.
        if (path != null && path.length() > 0) {
            // Records whether a UNC prefix was present.
            boolean uncPrefixed = false;
            // A UNC prefix "\\" is taken off first, so on Unix it is not turned into "//".
            if (normalized.startsWith("\\\\")) {
                // Put back after the conversion.
                uncPrefixed = true;
                // Path after the prefix.
                normalized = normalized.substring(2);
            }
            // Windows: '/' becomes '\'.
            if (File.separatorChar == '\\') {
                // Converted to backslashes.
                normalized = normalized.replace('/', File.separatorChar);
            } else if (File.separatorChar == '/') {
                // Unix: '\' becomes '/'. Example: "a\b/c" becomes "a/b/c".
                normalized = normalized.replace('\\', File.separatorChar);
            }
            // The UNC prefix is always restored as backslashes.
            if (uncPrefixed) {
                // Prefix restored.
                normalized = "\\\\" + normalized;
            }
        }
        // The normalized path.
        return normalized;
    }

    /**
     * Escapes all non-ASCII characters of a string as &#92;uXXXX
     * and then replaces every backslash with the '_' character.
     *
     * @param s   The string to be converted.
     *
     * @return    The converted string.
     */
    public static String replaceUnicodeCharsInName(String s) {

        s = convertToEscapedUnicode(s);
        // Backslashes that were already in the input become '_' too.
        return replaceString(s, "\\", "_");
    }

    /**
     * Replace all instances of <code>pattern</code>
     * within <code>s</code> with <code>replaceWith</code>.
     *
     * @param s       The string to replace text in.
     * @param pattern The string to be replaced by <code>replaceWith</code>.
     * @param replaceWith The replacement string.
     *
     * @return The string with all instances of <code>pattern</code>
     *         replaced by <code>replaceWith</code>, or null if s is null.
     */
    public static String replaceString(String s, String pattern, String replaceWith) {

        // A null string is returned as null.
        if (s == null)
            return null;

        // Start of the next unscanned segment.
        int startIdx = 0;
        // Unused.
        int endIdx = 0;
        // Position of the next match.
        int nextIndex = 0;
        // Collects the output.
        StringBuffer result = new StringBuffer();

        // Matches do not overlap: the scan resumes after each replaced match.
        while ((nextIndex = s.indexOf(pattern, startIdx)) >= 0) {
            // Text before the match.
            result.append(s.substring(startIdx, nextIndex));
            // The replacement.
            result.append(replaceWith);
            // Moves past the match.
            startIdx = nextIndex + pattern.length();
        }

        // Appends any text after the last match.
        if (startIdx >= 0 && startIdx < s.length())
            result.append(s.substring(startIdx));

        // The string with all matches replaced.
        return result.toString();
    }

    /**
     * Compute the ZIP entry path for the specified file path.
     *
     * If basePath is not null and not 0-length, the path
     * will be the path relative to basePath.  Otherwise the canonical
     * path is used.  Separators are converted to '/'.
     *
     * @param  basePath  the base path, or null.
     * @param  filePath  the path of the file.
     *
     * @return   the relative path to basePath, or the canonical path
     *           to the file.
     *
     * @throws   RuntimeException   if the canonical path could not be determined.
     */
    private static String relativePathForZip(String basePath, String filePath) {

        // Assigned by one of the branches below.
        String relativePath;
        // With a base path, entry names are relative to it.
        if (basePath != null && basePath.length() > 0)
            relativePath = NdIOUtil.getRelativePath(basePath,
                    filePath);
        else {
            // A canonicalization failure is rethrown unchecked.
            try {
                // Without a base path, the full canonical path is used.
                relativePath = new File(filePath).getCanonicalPath();
            } catch (IOException x) {
                // Wrapped as unchecked.
                throw new NdWrappedRuntimeException(x);
            }
        }


        // Make sure all separator characters follow the ZIP conventions
        if (File.separatorChar != '/')
            relativePath = relativePath.replace(File.separatorChar, '/');

        // ZIP entry names always use '/' as the separator.
        return relativePath;
    }

    /**
     * Recursively adds a directory and its contents to a ZIP stream.
     *
     * @param  ZIPStream the stream to be zipped to.
     * @param  basePath  the path that entry names are relative to.
     * @param  des       the directory to be ZIPped in the stream.
     *
     * @throws   IOException if a file does not exist or can not be accessed.
     */
    private static void addDirectoryToZip(ZipOutputStream ZIPStream,
                                          String basePath, File des)
            throws IOException {
        // Entry name of the directory.
        String relativePath = relativePathForZip(basePath, des.getPath());
        // A directory entry is added before its contents.
        if (relativePath != null) {

            // A trailing '/' marks a ZipEntry as a directory.
            if (!relativePath.endsWith("/"))
                relativePath += "/";
            // The directory entry.
            ZipEntry zipEntry = new ZipEntry(relativePath);
            // Added to the archive.
            ZIPStream.putNextEntry(zipEntry);
        }

        // recursively navigate the subdirectory
        String[] fList = des.list();

        // list() returns null for an unreadable directory, and the loop then throws a
        // NullPointerException.
        for (int i = 0; i < fList.length; i++) {
            // Child entry.
            File file = new File(des, fList[i]);
            // Subdirectories are added recursively.
            if (file.isDirectory())
                addDirectoryToZip(ZIPStream, basePath, file);
            else
                addFileToZip(ZIPStream, basePath, file);
        }
    }

    /**
     * Inserts a single file entry into the ZIP stream.
     *
     * @param  ZIPStream the stream to be zipped to.
     * @param  basePath  the path that the entry name is relative to.
     * @param  des       the file to be ZIPped in the stream.
     *
     * @throws   IOException if the file does not exist or can not be accessed.
     */
    private static void addFileToZip(ZipOutputStream ZIPStream,
                                     String basePath, File des)
            throws IOException, FileNotFoundException {

        // Entry name of the file.
        String relativePath = relativePathForZip(basePath, des.getPath());

        // Insert a ZIP file entry for the
        // file to be written
        ZipEntry zipEntry = new ZipEntry(relativePath);
        // DEFLATED entries need no size or CRC set in advance.
        zipEntry.setMethod(ZipEntry.DEFLATED);
        // Started before the file's data is written.
        ZIPStream.putNextEntry(zipEntry);

        // Get the specified file as an array of bytes
        byte[] writeBuffer = readAllBytes(des);

        // Send the bytes from the file
        ZIPStream.write(writeBuffer, 0, writeBuffer.length);
        // Completes this entry before the next one starts.
        ZIPStream.closeEntry();
    }

    /**
     * Handles the work of ZIPping a file or directory,
     * depending on the specified input.
     *
     * @param  inputPath the file or directory to be ZIPped.
     * @param  ZIPStream the stream to be zipped to.
     *
     * @throws   IOException if the file does not exist or can not be accessed.
     */
    public static void writeToZIP(String inputPath,
                                  ZipOutputStream ZIPStream)
            throws IOException {

        // Canonicalizing first gives a real parent even for inputs such as "." or "dir/..".
        File file = new File(new File(inputPath).getCanonicalPath());
        // Entry names are relative to the parent, so they start with the input's own name.
        // Example: /x/y/docs gives "docs/" and "docs/a.txt". A root path has a null parent, which
        // makes entry names full canonical paths.
        String basePath = file.getParent();
        // A directory is added with its contents.
        if (file.isDirectory()) {
            // Adds the directory and its contents.
            addDirectoryToZip(ZIPStream, basePath, file);
        } else {
            // Adds a single file.
            addFileToZip(ZIPStream, basePath, file);
        }
    }

    /**
     * ZIPs a file or directory into memory and writes the result
     * to the output stream in a single write.
     *
     * @param  inputPath   the file or directory to be ZIPped.
     * @param  res         the stream to write the ZIP data to.
     * @param  zipLevel    the ZIP compression level.
     *
     * @throws   IOException if the file does not exist or can not be accessed.
     */
    public static void writeToZIP(String inputPath, OutputStream res,
                                  int zipLevel)
            throws IOException {

        // Collect the compressed data in memory first
        ByteArrayOutputStream baos= new ByteArrayOutputStream();

        // The buffer is released even if zipping fails.
        try {
            // Writes the archive into memory.
            ZipOutputStream zipOut = new ZipOutputStream(baos);

            // Compress the data into the intermediate output stream
            try {

                // set the compression level
                zipOut.setLevel(zipLevel);
                // Delegates the zipping.
                NdIOUtil.writeToZIP(inputPath, zipOut);
                // Flushes the ZIP stream before it is closed.
                zipOut.flush();
            }
            finally {
                // close() writes the ZIP central directory. It must happen before the buffer is
                // read, or the archive is incomplete.
                zipOut.close();
            }

            // Write the compressed data to the output stream in one I/O operation
            res.write(baos.toByteArray());
        }
        finally {
            // Closing a ByteArrayOutputStream does nothing, but is kept for symmetry.
            baos.close();
        }
    }

    /**
     * Unzip a file from the specified file to a new directory.
     *
     * @param  inFile   the compressed zip file.
     * @param  outDir   the new directory to unzip the zip file.
     *
     * @throws   IOException on any file or I/O error, or if an entry
     *           would be written outside of the target directory.
     */
    public static void unzip(String inFile, String outDir) throws IOException {

        // The output directory.
        File outDirFile = new File(outDir);
        // Missing parent directories are created as well.
        if (!outDirFile.exists())
            outDirFile.mkdirs();
        // Taken after the directory exists, so links in the path are resolved.
        String outDirCanonical = outDirFile.getCanonicalPath();

        // Construct input stream for the file
        ZipInputStream zippedFiles = new ZipInputStream(
                new FileInputStream(inFile));

        // Get each file being zipped
        ZipEntry entry = zippedFiles.getNextEntry();

        // Write each file in the zip
        while (entry != null) {
            // Get file name in the zip file
            String entryName = outDir + File.separator + entry.getName();

            // reject entries that would be written outside of the target directory
            String entryCanonical = new File(entryName).getCanonicalPath();
            // Rejects entries such as "../x" whose canonical path falls outside outDir. Appending
            // the separator stops "/out2" from passing for "/out".
            if (!entryCanonical.equals(outDirCanonical)
                    && !entryCanonical.startsWith(outDirCanonical + File.separator)) {
                // Closed before throwing, since no finally block covers this stream.
                zippedFiles.close();
                // Signals the outside entry.
                throw new IOException("ZIP entry is outside of the target directory: " + entry.getName());
            }

            // Files are extracted after their missing parent directories are created. Directory
            // entries create all missing levels.
            if (!entry.isDirectory()) {
                new File(entryName).getParentFile().mkdirs();
                extractZipEntry(zippedFiles, entryName);
            } else
                new File(entryName).mkdirs();
            // Finishes the entry before the next one is read.
            zippedFiles.closeEntry();
            // Null when no entries remain.
            entry = zippedFiles.getNextEntry();
        }
        // Closes the ZIP stream after the last entry.
        zippedFiles.close();
    }

    /**
     * Given a ZIP entry, extract all bytes from it and write them
     * to a file.
     *
     * @param  zippedFiles  the ZIP stream to read the bytes from.
     * @param  outputFile   the name of the file to write the ZIP contents to.
     *
     * @throws   IOException if any other I/O error occurs.
     */
    private static void extractZipEntry(ZipInputStream zippedFiles,
                                        String outputFile)
            throws IOException {

        // 2048-byte copy buffer.
        final int BUFSZ = 0x800;

        // Create a buffered output stream
        BufferedOutputStream outStream = new BufferedOutputStream(
                new FileOutputStream(outputFile));

        // Write out the file
        byte[] data = new byte[BUFSZ];
        // Byte count of each read.
        int count;
        // Unused.
        int total = 0;

        // read returns -1 at the end of the current entry, not the end of the archive.
        while ((count = zippedFiles.read(data)) != -1)
            outStream.write(data, 0, count);

        // Closes only the output file. The ZIP stream stays open for the next entry.
        outStream.close();
    }

    /**
     * Replace every character that is not a Java identifier part with an
     * '_'.
     *
     * @param s  The string to convert.
     *
     * @return the converted String.
     */
    public static String makeValidFileName(String s) {

        // Collects the output.
        StringBuffer result = new StringBuffer();
        // Chars of the input.
        char[] cSet = s.toCharArray();

        // Example: "a b.c" becomes "a_b_c". Letters, digits, '_' and '$' are kept.
        for (int i=0; i<cSet.length; i++) {
            // Java identifier characters are kept.
            if (Character.isJavaIdentifierPart(cSet[i]))
                result.append(cSet[i]);
            else
                result.append("_");

        }
        // The converted name.
        return result.toString();
    }

    /**
     * Removes all occurrences of '../' and '..\' from the filename, repeating
     * the removal until neither sequence remains.
     * @param fileName The filename to be sanitized.
     *
     * @return the sanitized filename, or null if fileName was null.
     */
    public static String sanitizeFileName(String fileName) {
        // Null is returned as null.
        if (fileName != null) {
            // Value before this pass.
            String previous;
            // A single pass can create a new sequence. Example: "....//" becomes "../" after one
            // pass, and "" after the next.
            do {
                // Saved to detect when nothing changes.
                previous = fileName;
                // Removes "../" sequences.
                fileName = stripAllOccurrencesOf(fileName, "../");
                // Removes "..\" sequences.
                fileName = stripAllOccurrencesOf(fileName, "..\\");
            } while (!fileName.equals(previous));
        }
        // Only these two sequences are removed. Absolute paths and lone ".." remain.
        return fileName;
    }
}
