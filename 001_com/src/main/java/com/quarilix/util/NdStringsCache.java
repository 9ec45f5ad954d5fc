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
 * Stores many strings.properties files in a single cache file whose content can be
 * retrieved per package.
 *
 */
public
class NdStringsCache
{
  
  /**
   * Cache layout: an int count, then count pairs of package name (UTF) and byte length, then the
   * package blocks one after another.
   */
  private static final String LIB_DIR = "lib";
  private static final String CACHE_FILE_NAME = "strings.properties.cache";
  private static final String PACKAGE_PREFIX = "com.quarilix.";
  private static final String PROPERTIES_FILE_NAME = "strings.properties";
  
  private static Hashtable cacheIndex; // hash table whose key is package name (String) and value is a byte array
  private static Hashtable packageCaches = new Hashtable(); // hash table whose key is package name (String) and value is a cache object

  public static
  void main(String[] argv)
    throws IOException
  {
    // collect the properties files under each given directory
    Vector v = new Vector();
    // Each argument is a directory that is searched recursively.
    for (int i=0; i<argv.length; ++i)
    {
      findPropertiesFiles(new File(argv[i]), v);
    }

    // create storage file
    FileOutputStream     fileOutputStream = null;
    ObjectOutputStream   ostream          = null;
    
    try
    {
      // create an object output stream to be used for writing out to cache file
      fileOutputStream = new FileOutputStream(cacheFile());
      ostream          = new ObjectOutputStream(fileOutputStream);
        
      ostream.writeInt(v.size());
      
      // write out all the sub-caches to parent cache file
      byte[][] packageCache = new byte[v.size()][];
      
      for (int i=0; i<v.size(); ++i)
      {
        FileInputStream       fileInputStream       = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        ByteArrayOutputStream baos                  = null;
        ObjectOutputStream    tostream              = null;

        try
        {
          // read in the file
          String filepath = (String) v.elementAt(i);
          fileInputStream = new FileInputStream(filepath);
  
          // read the properties
          Properties p = new Properties();
          p.load(fileInputStream);
          fileInputStream.close();
          
          // prepare to write the package cache
          byteArrayOutputStream = new ByteArrayOutputStream();
          baos                  = new ByteArrayOutputStream();
          tostream              = new ObjectOutputStream(baos);
  
          // write the number of keys
          writeInt(byteArrayOutputStream, p.size());
  
          // write out keys (key->length, keychars)
          for (Enumeration keyEnumeration=p.keys(); keyEnumeration.hasMoreElements(); )
          {
            String key   = (String) keyEnumeration.nextElement();
            
            // write the key
            writeKey(byteArrayOutputStream, key);
            
            // write the offset of the value, then the value
            writeInt(byteArrayOutputStream, baos.size());
            tostream.writeUTF((String) p.get(key));
            tostream.flush();
          }
          
          // write the value objects
          writeInt(byteArrayOutputStream, baos.size());
          baos.writeTo(byteArrayOutputStream);
          packageCache[i] = byteArrayOutputStream.toByteArray();
          
          // write out the package for the properties file
          String packagename = filepath.replace('\\', '.').replace('/', '.');
  
          // get package name
          int start=packagename.indexOf(PACKAGE_PREFIX);
          
          if (start == -1)
            continue;
          
          packagename = packagename.substring(start);
          
          int end=packagename.indexOf(PROPERTIES_FILE_NAME);
  
          if (end == -1)
            continue;
  
          // The end minus one drops the separator in front of the file name.
          packagename = packagename.substring(0, end-1);
          ostream.writeUTF(packagename);
          ostream.writeInt(packageCache[i].length);
        }
        finally
        {
          NdIOUtil.closeSafely(fileInputStream);
          NdIOUtil.closeSafely(byteArrayOutputStream);
          NdIOUtil.closeSafely(baos);
          NdIOUtil.closeSafely(tostream);
        }
      }
        
      // Blocks are written in file order, which matches the order of the name and length records
      // above.
      for (int i=0; i<packageCache.length; ++i)
      {
        // write the byte array to stream
        ostream.write(packageCache[i]);
      }
    }
    finally
    {
      NdIOUtil.closeSafely(ostream);
      NdIOUtil.closeSafely(fileOutputStream);
    }
  }
    
  private static
  File cacheFile()
  {
    File basefile = new File(NdSystemProperties.getAdvisorHome(), LIB_DIR);
    return new File(basefile, CACHE_FILE_NAME);
  }

  private static
  void writeInt(ByteArrayOutputStream ostream, int i)
    throws IOException
  {
    byte[] buffer = new byte[4];
    writeIntAt(buffer, 0, i);
    ostream.write(buffer);
  }
  
  private static
  void writeShort(ByteArrayOutputStream ostream, short s)
    throws IOException
  {
    byte[] buffer = new byte[2];
    writeShortAt(buffer, 0, s);
    ostream.write(buffer);
  }
  
  private static
  void writeKey(ByteArrayOutputStream ostream, String key)
    throws IOException
  {
    // The length counts characters, while getBytes counts bytes in the default charset. These
    // match only for single-byte text.
    writeShort(ostream, (short)key.length());
    ostream.write(key.getBytes());
  }
  
  private static
  void findPropertiesFiles(File file, Vector foundFiles)
  {
    // get contents of dir
    String      files[]   = file.list();
    
    // recurse into each dir looking for files named strings.properties
    for (int i=0; i<files.length; ++i)
    { 
      String name=files[i];
        
      File   f=new File(file, name);
      
      if (name.equals(PROPERTIES_FILE_NAME) && (f.getAbsolutePath().replace('\\', '.').replace('/', '.').indexOf(PACKAGE_PREFIX) != -1))
      {
        foundFiles.addElement(f.getAbsolutePath());
      }
      
      if (f.isDirectory())
      {
        findPropertiesFiles(f, foundFiles);
      }
    }
  }

  /**
   * If reading fails, the entries read so far stay in the index and the rest are missing.
   */
  private static
  void loadCacheIndex()
  {
    // new cache index
    cacheIndex = new Hashtable();  // key is package name; value is a byte array
    
    FileInputStream      fileInputBuffer          = null;
    ObjectInputStream    iStream                  = null;
    
    try
    {
      // create stream on cache file
      fileInputBuffer = new FileInputStream(cacheFile());
      iStream = new ObjectInputStream(fileInputBuffer);
      
      int count = iStream.readInt();
        
      // read in the keys (i.e. package names)
      String keys[]        = new String[count];
      int    keyLengths[]  = new int[count];
      
      for (int i=0; i<count; ++i)
      {
        keys[i]       = iStream.readUTF();
        keyLengths[i] = iStream.readInt();
      }
      
      // read in the value objects
      for (int i=0; i<count; ++i)
      {
        // get key
        String key=keys[i];
        
        // read in value
        byte[] bytes = new byte[keyLengths[i]];
        // A single read may return fewer bytes than asked for, so this loops until the array is
        // full.
        readFully(iStream, bytes);
        
        // store the package bytes under its name
        cacheIndex.put(key, bytes);
      }

      iStream.close();
    }
    catch (IOException e)
    {
      // Errors while reading the cache are ignored.
    }
    finally
    {
      // close buffer
      NdIOUtil.closeSafely(fileInputBuffer);      
      NdIOUtil.closeSafely(iStream);
    }
  }

  private static
  void readFully(ObjectInputStream iStream, byte[] bytes)
    throws IOException
  {
    int offset = 0;
    
    while (offset < bytes.length)
    {
      int read = iStream.read(bytes, offset, bytes.length-offset);
      if (read < 0)
        throw new EOFException();
      offset += read;
    }
  }
  
  /**
   * Returns null when the package is not in the cache file. Once a package is built it is served
   * from packageCaches, and its raw bytes are dropped from the index.
   */
  public static
  Properties getPackageStringsCache(String packageName)
  {
    // try to get these strings from package cache
    Properties p = (Properties)packageCaches.get(packageName);
    
    // if we don't have the properties in package cache,
    // build them from the package bytes of the cache file
    if (p == null)
    {
      // make sure the cache index is loaded
      if (cacheIndex == null)
      {
        loadCacheIndex();
      }
      
      // find the cached bytes of the package
      byte[] bytes = (byte[]) cacheIndex.get(packageName);

      if (bytes != null)
      {
        // create the Properties object over the bytes
        p = new CacheProperties(bytes);
        
        // add properties to package cache
        packageCaches.put(packageName, p);
        
        // get rid of index
        cacheIndex.remove(packageName);
      }
    }
    
    return p;
  }
  
  /**
   * Values are decoded only when first asked for and then kept on their CacheKey. Only getProperty
   * reads the cache; the Properties table itself stays empty.
   */
  static
  class CacheProperties extends Properties
  {
    Hashtable index;            // the keys of this map are of CacheKey type, and include the key and location of its value 
    ByteArrayInputStream  baos;
    ObjectInputStream     iStream;
    
    CacheProperties(byte[] bytes)
    {
      // create the index
      int offset = 0;
      int count  = NdStringsCache.readInt(bytes, offset);
      offset += 4;
      index = new Hashtable();
      
      for (int i=0; i<count; ++i)
      {
        short keyLength = NdStringsCache.readShort(bytes, offset);
        CacheKey cacheKey = new CacheKey(bytes, offset+2, keyLength);
        index.put(cacheKey, cacheKey);
        // Skips past the 2-byte length, the key bytes and the 4-byte value offset.
        offset += 2+keyLength+4;
      }
      
      // the buffer of values
      int baosLength = NdStringsCache.readInt(bytes, offset);
      offset += 4;
      
      try
      {
        // create it
        baos    = new ByteArrayInputStream(bytes, offset, baosLength);
        // An ObjectOutputStream wrote a stream header first. Recorded offsets count from the start
        // of the buffer, so skipping from reset lands correctly once the header has been consumed
        // here.
        iStream = new ObjectInputStream(baos);
      }
      catch (IOException e)
      {
      }
    }
    
    public synchronized
    String getProperty(String key)
    {
      // create a CacheKey to make search easier
      CacheKey probeKey = new CacheKey(key.getBytes(), 0, (short)(key.length()));
      
      // check the index
      CacheKey cacheKey = (CacheKey)index.get(probeKey);

      if (cacheKey == null)
        return null;
      
      // from the cacheKey, get the value
      String retval = (String) cacheKey.getValue();
      if (retval == null)
      {
        // if the value has not been cached, read it in
        int offset = cacheKey.readValueOffset();
        // Resets to the mark at the block's offset, so the skip counts from the start of the value
        // buffer.
        baos.reset();
        baos.skip(offset);
        try
        {
          retval = iStream.readUTF();
          cacheKey.setValue(retval);
        }
        catch (IOException e)
        {
        }
      }
          
      return retval;
    }
  }
  
  static
  short readShort(byte[] bytes, int offset)
  {
    // Big-endian order, which matches writeShortAt.
    short retval =  (short)(((bytes[offset+1]&0xff) << 0) +
                            ((bytes[offset]&0xff)   << 8));

    return retval;
  }
    
  static
  int readInt(byte[] bytes, int offset)
  {
    int retval =   (int)(((bytes[offset+3]&0xff) << 0) +
                        ((bytes[offset+2]&0xff) << 8) +
                        ((bytes[offset+1]&0xff) << 16) +
                        ((bytes[offset]&0xff)   << 24));

    return retval;
  }
    
  static
  void writeShortAt(byte[] buffer, int offset, short num)
  {
    buffer[offset+1] = (byte)(num >>> 0);
    buffer[offset]   = (byte)(num >>> 8);
  }
        
  static
  void writeIntAt(byte[] buffer, int offset, int num)
  {
    buffer[offset+3] = (byte)(num >>> 0);
    buffer[offset+2] = (byte)(num >>> 8);
    buffer[offset+1] = (byte)(num >>> 16);
    buffer[offset]   = (byte)(num >>> 24);
  }
  
  static
  class CacheKey
  {
    private byte[] bytes;
    private int    offset;
    private short  length;
    private String value;

    CacheKey(byte[] bytes, int offset, short length)
    {
      this.bytes  = bytes;
      this.offset = offset;
      this.length = length;
    }
      
    public
    String asString()
    {
      return new String(bytes, offset, (int)length);
    }
      
    public
    void setValue(String value)
    {
      this.value = value;
    }
      
    public
    String getValue()
    {
      return value;
    }
      
    public
    int readValueOffset()
    {
      // The 4-byte value offset comes right after the key bytes.
      return NdStringsCache.readInt(bytes, offset+length);
    }
    
    /**
     * Hashes the raw key bytes, so a probe key and a stored key with the same bytes hash the same.
     */
    public 
    int hashCode()
    {
      int hash=0;
      for (int i=0,idx=offset; i<length; ++i)
      {
        hash=31*hash+bytes[idx++];
      }
      return hash;
    }
      
    public
    boolean equals(Object o)
    {
      if (o instanceof CacheKey)
      {
        CacheKey key = (CacheKey) o;
        
        if (length != key.length)
          return false;
          
        for (int i=0; i<length; ++i)
        {
          if (bytes[i+offset] != key.bytes[i+key.offset])
            return false;
        }
          
        return true;
      }
        
      return false;
    }
  
    public
    String toString()
    {
      String s = asString();
      
      String value = getValue();
      
      if (value != null)
        s += "=" + value;
      
      return s;
    }
  }
}
