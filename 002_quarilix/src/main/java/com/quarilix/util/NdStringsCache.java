/*
 * Packs every strings.properties file found under given directories into one binary cache file and
 * serves lookups from it per package. main writes an object stream holding a file count, a table
 * of package name and block length pairs, then the blocks; each block is a key index followed by a
 * data section of UTF values. getPackageStringsCache loads all blocks into packageCache on first
 * need and wraps a package's block in CachedProperties, which indexes keys at once and decodes
 * each value only on first getProperty. loadedCaches memoizes the wrapped result per package.
 */
package com.quarilix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Builds and reads a single binary file that bundles every strings.properties file under
 * com.quarilix, keyed by package name.
 */
public class NdStringsCache
{
    private static final String LIB_DIR              = "lib";
    private static final String CACHE_FILE_NAME      = "strings.properties.cache";
    private static final String PACKAGE_PREFIX       = "com.quarilix.";
    private static final String PROPERTIES_FILE_NAME = "strings.properties";

    /**
     * Package name to raw block bytes; null until loadCache runs, and an entry is dropped once it
     * becomes CachedProperties.
     */
    private static Hashtable packageCache;
    private static Hashtable loadedCaches = new Hashtable();

    /**
     * Scan the given directories for strings.properties files and write
     * them all into a single binary cache file.
     */

    public static void main(String[] args)
        throws IOException
    {
        Vector files = new Vector();

        for (int i = 0; i < args.length; i++)
        {
            collectPropertiesFiles(new File(args[i]), files);
        }

        // output file: header followed by properties data in binary format

        FileOutputStream fileOut = new FileOutputStream(cacheFile());
        ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
        objOut.writeInt(files.size());

        // create the output data first to get size

        byte[][] entries = new byte[files.size()][];

        for (int i = 0; i < files.size(); i++)
        {
            String path = (String)files.elementAt(i);

            // read properties data
            FileInputStream in = new FileInputStream(path);
            Properties properties = new Properties();
            properties.load(in);
            in.close();

            ByteArrayOutputStream header = new ByteArrayOutputStream();
            ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
            ObjectOutputStream dataOut = new ObjectOutputStream(dataBuffer);

            // Each key record is a 2-byte length, the key bytes, and a 4-byte offset of its value
            // in the data section, taken before the value is written.
            writeInt(header, properties.size());

            Enumeration keys = properties.keys();

            while (keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                writeString(header, key);
                writeInt(header, dataBuffer.size());
                dataOut.writeUTF((String)properties.get(key));
                // The flush pushes the value into dataBuffer so the next size() is the true offset
                // of the next value.
                dataOut.flush();
            }

            // The data section length follows the key index and the data bytes are appended after
            // it in the same buffer.
            writeInt(header, dataBuffer.size());
            dataBuffer.writeTo(header);

            entries[i] = header.toByteArray();

            // Gives a dotted package name: .../com/quarilix/util/strings.properties yields
            // com.quarilix.util, as the substring ends one character before strings.properties to
            // drop the dot.
            String normalized = path.replace(File.separatorChar, '.');
            int prefixIndex = normalized.indexOf(PACKAGE_PREFIX);

            if (prefixIndex != -1)
            {
                String fromPrefix = normalized.substring(prefixIndex);
                int propIndex = fromPrefix.indexOf(PROPERTIES_FILE_NAME);

                if (propIndex != -1)
                {
                    objOut.writeUTF(fromPrefix.substring(0, propIndex - 1));
                    objOut.writeInt(entries[i].length);
                }
            }
        }

        // Blocks follow the whole name/length table in the same order, which is the order
        // loadCache reads them back.
        for (int i = 0; i < entries.length; i++)
        {
            objOut.write(entries[i]);
        }

        objOut.close();
    }

    private static File cacheFile()
    {
        // Used for both writing and reading, under the directory returned by
        // NdSystemProperties.getAdvisorHome.
        File file = new File(NdSystemProperties.getAdvisorHome(), LIB_DIR);
        return new File(file, CACHE_FILE_NAME);
    }

    private static void writeInt(ByteArrayOutputStream stream, int value)
        throws IOException
    {
        byte[] bytes = new byte[4];

        putInt(bytes, 0, value);
        stream.write(bytes);
    }

    private static void writeShort(ByteArrayOutputStream stream, short value)
        throws IOException
    {
        byte[] bytes = new byte[2];

        putShort(bytes, 0, value);
        stream.write(bytes);
    }

    private static void writeString(ByteArrayOutputStream stream, String value)
        throws IOException
    {
        writeShort(stream, (short)value.length());
        stream.write(value.getBytes());
    }

    private static void collectPropertiesFiles(File dir, Vector files)
    {
        String[] names = dir.list();

        for (int i = 0; i < names.length; i++)
        {
            String name = names[i];
            File child = new File(dir, name);

            // Only paths under the package prefix are kept, so the count matches the number of
            // name/length pairs written.
            if (name.equals(PROPERTIES_FILE_NAME)
                && child.getAbsolutePath().replace(File.separatorChar, '.').indexOf(PACKAGE_PREFIX) != -1)
            {
                files.addElement(child.getAbsolutePath());
            }

            if (child.isDirectory())
            {
                collectPropertiesFiles(child, files);
            }
        }
    }

    private static void loadCache()
    {
        // Set before reading, so a missing or unreadable file leaves an empty or partly filled map
        // and the file is not tried again.
        packageCache = new Hashtable();

        try
        {
            FileInputStream fileIn = new FileInputStream(cacheFile());
            ObjectInputStream objIn = new ObjectInputStream(fileIn);
            int count = objIn.readInt();
            String[] keys = new String[count];
            int[] lengths = new int[count];

            for (int i = 0; i < count; i++)
            {
                keys[i] = objIn.readUTF();
                lengths[i] = objIn.readInt();
            }

            for (int i = 0; i < count; i++)
            {
                String key = keys[i];
                byte[] data = new byte[lengths[i]];
                readFully(objIn, data);
                packageCache.put(key, data);
            }

            objIn.close();
        }
        catch (IOException e)
        {
            // it's ok for cache not to be there
        }
    }

    /**
     * A single read may return fewer bytes than asked, so it loops until the array is full; end of
     * stream throws EOFException, which loadCache swallows.
     */
    private static void readFully(ObjectInputStream stream, byte[] data)
        throws IOException
    {
        for (int i = 0; i < data.length; )
        {
            int read = stream.read(data, i, data.length - i);

            if (read < 0)
            {
                throw new EOFException();
            }

            i += read;
        }
    }

    /**
     * Returns null when the cache has no block for packageName; otherwise the same
     * CachedProperties is returned on later calls.
     */
    public static Properties getPackageStringsCache(String packageName)
    {
        Properties properties = (Properties)loadedCaches.get(packageName);

        if (properties == null)
        {
            if (packageCache == null)
            {
                loadCache();
            }

            byte[] data = (byte[])packageCache.get(packageName);

            if (data != null)
            {
                properties = new CachedProperties(data);
                loadedCaches.put(packageName, properties);
                packageCache.remove(packageName);
            }
        }

        return properties;
    }

    /**
     * An extension of the Properties class that looks up data in a data block
     * and constructs them lazily.
     */
    static class CachedProperties extends Properties
    {
        /**
         * Each CacheKey maps to itself, so a lookup with a probe returns the stored instance
         * carrying the offset and the cached value.
         */
        Hashtable         keyIndex;
        ByteArrayInputStream dataStream;
        ObjectInputStream    objectStream;

        /**
         * Construct a property structure by indexing the keys of the data
         * block; values are read only on demand.
         */
        CachedProperties(byte[] data)
        {
            int pos = 0;
            int count = readInt(data, pos);

            pos += 4;
            keyIndex = new Hashtable();

            for (int i = 0; i < count; i++)
            {
                short keyLength = readShort(data, pos);
                CacheKey key = new CacheKey(data, pos + 2, keyLength);
                keyIndex.put(key, key);
                // Steps over 2 length bytes, the key bytes and 4 offset bytes: a 5-byte key
                // advances pos by 11.
                pos += keyLength + 6;
            }

            int dataLength = readInt(data, pos);

            pos += 4;

            try
            {
                // A ByteArrayInputStream built with an offset marks that offset, so reset in
                // getProperty returns to the start of the data section; the ObjectInputStream
                // constructor reads the stream header here.
                dataStream = new ByteArrayInputStream(data, pos, dataLength);
                objectStream = new ObjectInputStream(dataStream);
            }
            catch (IOException e)
            {
            }
        }

        /**
         * Get the String value corresponding to a key, reading it from the
         * data block on first access.
         */
        public synchronized String getProperty(String key)
        {
            // Wrapping the key's bytes lets CacheKey's byte-based hashCode and equals match the
            // stored key; getProperty is synchronized because each first read repositions the
            // shared streams.
            CacheKey probe = new CacheKey(key.getBytes(), 0, (short)key.length());
            CacheKey entry = (CacheKey)keyIndex.get(probe);

            if (entry == null)
            {
                return null;
            }

            String value = entry.getValue();

            if (value == null)
            {
                // Moves the shared byte stream to the value's offset before readUTF; the decoded
                // value is stored on the key so later calls skip this, and a failed read returns
                // null.
                int position = entry.getDataLength();

                dataStream.reset();
                dataStream.skip(position);

                try
                {
                    value = objectStream.readUTF();
                    entry.setValue(value);
                }
                catch (IOException e)
                {
                }
            }

            return value;
        }
    }

    /**
     * Read the next 2-byte integer from the current block of bytes beginning
     * at offset <em>offset</em> without changing the current offset.
     */

    static short readShort(byte[] data, int offset)
    {
        // Big-endian: bytes 0x01 0x02 give 258.
        return (short)(((data[offset + 1] & 0xFF) << 0) +
                       ((data[offset + 0] & 0xFF) << 8));
    }

    /**
     * Read the next 4-byte integer from the current block of bytes beginning
     * at offset <em>offset</em> without changing the current offset.
     */

    static int readInt(byte[] data, int offset)
    {
        // Inverse of putInt: bytes 0, 0, 1, 2 give 258.
        return ((data[offset + 3] & 0xFF) <<  0) +
               ((data[offset + 2] & 0xFF) <<  8) +
               ((data[offset + 1] & 0xFF) << 16) +
               ((data[offset + 0] & 0xFF) << 24);
    }

    /**
     * Write a 2-byte integer into the given block of bytes, high byte first.
     */

    static void putShort(byte[] bytes, int offset, short value)
    {
        bytes[offset + 1] = (byte)(value >>> 0);
        bytes[offset + 0] = (byte)(value >>> 8);
    }

    /**
     * Write a 4-byte integer into the given block of bytes, high byte first.
     */

    static void putInt(byte[] bytes, int offset, int value)
    {
        bytes[offset + 3] = (byte)(value >>>  0);
        bytes[offset + 2] = (byte)(value >>>  8);
        bytes[offset + 1] = (byte)(value >>> 16);
        bytes[offset + 0] = (byte)(value >>> 24);
    }

    /**
     * Points at a key's bytes inside a block without copying them, and later holds that key's
     * decoded value.
     */
    static class CacheKey
    {
        private byte[] data;
        private int    offset;
        private short  length;
        private String value;

        CacheKey(byte[] data, int offset, short length)
        {
            this.data = data;
            this.offset = offset;
            this.length = length;
        }

        public String asString()
        {
            return new String(data, offset, length);
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }

        public int getDataLength()
        {
            // Reads the 4 bytes right after the key bytes, which main wrote as the value's offset
            // in the data section.
            return readInt(data, offset + length);
        }

        public int hashCode()
        {
            int hash = 0;

            for (int i = offset, k = 0; k < length; k++)
            {
                hash = hash * 31 + data[i++];
            }

            return hash;
        }

        public boolean equals(Object another)
        {
            if (another instanceof CacheKey)
            {
                CacheKey that = (CacheKey)another;

                if (this.length == that.length)
                {
                    // Compares each key at its own offset, so a probe at offset 0 can equal a
                    // stored key in the middle of a block.
                    for (int k = 0; k < this.length; k++)
                    {
                        if (this.data[k + this.offset] != that.data[k + that.offset])
                        {
                            return false;
                        }
                    }

                    return true;
                }
            }

            return false;
        }

        public String toString()
        {
            String s = asString();
            String v = getValue();
            return (v != null) ? (s + "=" + v) : s;
        }
    }
}
