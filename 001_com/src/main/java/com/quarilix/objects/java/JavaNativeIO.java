package com.quarilix.objects.java;

import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdNativeIO;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

public class JavaNativeIO implements NdNativeIO
{
  public JavaNativeIO()
  {
  }

  /**
   * Copies a file from one location to another.  No path interpretation takes place
   * @param fromName -- the name of the file to copy
   * @param toName -- the name of the file to copy to
   */
  @Override
  public void copyFile(final String fromName, final String toName) throws java.io.IOException
  {
    // The whole source file is read into memory before the destination is opened.
    byte[] data = NdIOUtil.readFile(fromName);
    final File dstFile = new File(toName);
    // Directories are created only when the name holds the platform separator; names that use
    // another separator do not get their parent directories made.
    if (toName.indexOf(File.separatorChar) != -1) // create intermediary directories if necessary
    {
      final String dir = dstFile.getParent();
      new File(dir).mkdirs();
    }
    final java.io.FileOutputStream fos = new java.io.FileOutputStream(dstFile);
    try
    {
      fos.write(data);
    }
    finally
    {
      fos.close();
    }
  }

  @Override
  public URL toEncodedURL(String url) throws MalformedURLException
  {
    final String encodedUrl =
      // Ensure spaces in path are represented as %20:
      replaceAllOccurrences(url, " ", "%20");

    return new URL(encodedUrl);
  }
  
  @Override
  public String toDecodedPath(final URL url) throws MalformedURLException 
  {    
    String encodedPath = url.getFile();

    // URL may include a query string - remove:
    int queryIndex = encodedPath.lastIndexOf("?");    
    // A '?' at index 0 is kept, since the check needs a position above 0.
    if (queryIndex > 0)
    {    
      encodedPath = encodedPath.substring(0, queryIndex);    
    }
    
    // Reverses only the space encoding from toEncodedURL. Other escapes such as %25 stay literal.
    String rawPath = replaceAllOccurrences(encodedPath, "%20", " ");
    // At this point, any other percent sign is just a percent sign, and any plus sign is just 
    // a plus sign, so we don't apply java.net.URLDecoder.decode(String). Instead,
    // attempt to resolve symbolic links:
    File f = new File(rawPath);
    try
    {
      // Resolves symbolic links and relative parts; an I/O failure is reported as a malformed URL.
      return f.getCanonicalPath();
    }
    catch(IOException e)
    {
      throw new MalformedURLException(e.getMessage() + ":" + url.toString() );
    }    
  }

  /**
   * Replaces occurrences from left to right without overlap, and returns the source unchanged when
   * there is no match. An empty substring would never stop the loop.
   */
  private String replaceAllOccurrences(String source, String substring, String replacement)
  {
    int index = source.indexOf(substring);
    int substrLen = substring.length();    
    if (index >= 0) // substring occurs in source
    {
      final StringBuffer buf = new StringBuffer();
      while (index >= 0)
      {
        buf.append(source.substring(0, index)).append(replacement);
        source = source.substring(index + substrLen);
        index = source.indexOf(substring);
      }
      buf.append(source);
      source = buf.toString();    
    }
    return source;
  }

  /**
   * Reads all bytes from a file into a byte array.
   * @param fl -- the file to read from
   * @throws java.io.IOException
   * @return the file data
   */
  @Override
  public byte[] readAllBytes(final java.io.File fl) throws java.io.IOException
  {
    final long longLength = fl.length();
    final int intLength;
    // Files larger than Integer.MAX_VALUE are capped at that length, so the rest is not read.
    if (longLength <= Integer.MAX_VALUE)
    {
      intLength = (int)longLength;
    }
    else
    {
      intLength = Integer.MAX_VALUE;
    }
    // A length of 0 means empty or unknown, as with special files, so a 2048-byte starting buffer
    // is used.
    final int length = intLength > 0 ? intLength : 2 * 1024; // default size when the length is unknown
    byte[] result = null;
    java.io.FileInputStream fis = null;
    try
    {
      fis = new java.io.FileInputStream(fl);
      result = readAllBytes(fis, length);
    }
    finally
    {
      if (fis != null)
      {
        fis.close();
      }
    }
    return result;
  }
  
  /**
  * Writes all bytes to a file from an array.
  * @param fl -- the file to write to
  * @param bytes -- the bytes to write to the file
  * @throws java.io.IOException
  */
  @Override
  public void writeAllBytes(final java.io.File fl, final byte[] bytes) throws java.io.IOException
  {
    java.io.FileOutputStream fos = null;
    try
    {
      fos = new java.io.FileOutputStream(fl);
      fos.write(bytes);
    }
    finally
    {
      if (fos != null)
      {
        fos.close();
      }
    }
  }
  
  @Override
  public byte[] readAllBytes(final java.io.FileInputStream fis, final int length) throws java.io.IOException, EOFException
  {
    return NdIOUtil.defaultJavaReadAllBytes(fis, length);
  }

  @Override
  public void writeAllBytes(final java.io.FileOutputStream fos, final byte[] bytes) throws java.io.IOException
  {
    fos.write(bytes);
  }
  
  /**
   * Always UTF8 for Java.
   */
  @Override
  public String decodeUTF8(final byte[] data) throws UnsupportedEncodingException
  {
    // "UTF8" is an alias that every Java platform supports for UTF-8.
    return new String(data, "UTF8");
  }

  /**
   * Always UTF8 for Java.
   */
  @Override
  public byte[] encodeUTF8(final String str) throws UnsupportedEncodingException
  {
    return str.getBytes("UTF8");
  }
}
