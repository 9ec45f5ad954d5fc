/*
 * Holds one compilation unit's source text, which can come from a Reader, a String, a
 * CompressedString or a File. getContent returns text already held, or else reads the whole of
 * openReader's reader once, keeps the text and closes and drops that reader. openReader returns a
 * held reader, or opens the file, or wraps the current text in a StringReader. compress moves the
 * text into a CompressedString and drops the plain copy; compress, uncompress and isCompressed are
 * synchronized, while getContent and openReader are not.
 */
package com.quarilix.codegen;

import com.quarilix.util.CompressedString;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdCompressible;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class SourceContent implements NdCompressible
  {
  private final String className;
  private final String packageName;
  /**
   * Holds a reader that has not yet been consumed; getContent clears it after reading, so later
   * calls use the stored text instead.
   */
  private Reader reader;
  private String content;
  private CompressedString compressedContent;
  private final File file;
  /**
   * Set while getContent is reading, so a nested getContent call made through openReader returns
   * null rather than recursing.
   */
  private boolean reading;

  public SourceContent(String className, String packageName, Reader reader)
    {
    NdBaseObject.advAssert(reader != null);
    NdBaseObject.advAssert(className != null);
    NdBaseObject.advAssert(packageName != null);
    this.className = className;
    this.packageName = packageName;
    this.reader = reader;
    this.file = null;
    this.compressedContent = null;
    }

  public SourceContent(String className, String packageName, String content)
    {
    NdBaseObject.advAssert(content != null);
    NdBaseObject.advAssert(className != null);
    NdBaseObject.advAssert(packageName != null);
    this.className = className;
    this.packageName = packageName;
    this.content = content;
    this.file = null;
    this.compressedContent = null;
    }

  public SourceContent(String className, String packageName, CompressedString compressedContent)
    {
    NdBaseObject.advAssert(compressedContent != null);
    NdBaseObject.advAssert(className != null);
    NdBaseObject.advAssert(packageName != null);
    this.className = className;
    this.packageName = packageName;
    this.content = null;
    this.compressedContent = compressedContent;
    this.file = null;
    }

  public SourceContent(String className, String packageName, File file)
    {
    NdBaseObject.advAssert(file != null);
    NdBaseObject.advAssert(className != null);
    NdBaseObject.advAssert(packageName != null);
    this.className = className;
    this.packageName = packageName;
    this.file = file;
    this.compressedContent = null;
    }

  /**
   * A file takes precedence over held text, so a file-backed instance opens a new FileReader
   * whenever no reader is held, even after its text has been read.
   */
  public Reader openReader()
    {
    Reader reader = this.reader;

    if (reader == null)
      {
      if (file != null)
        {
        try
          {
          reader = new FileReader(file);
          }
        catch (IOException e)
          {
          throw new NdWrappedRuntimeException(e);
          }
        // The opened reader is kept so that getContent, which calls this method, can find it and
        // then close and clear it.
        this.reader = reader;
        }
      else
        {
        // With no file and no text, this calls back into getContent; the reading flag makes that
        // nested call return null, so this method returns null instead of looping.
        String s = getContent();
        if (s != null)
          {
          reader = new StringReader(s);
          this.reader = reader;
          }
        }
      }

    return reader;
    }

  public String getContent()
    {
    String s;
    // Compressed text takes precedence over plain text; compress leaves only one of the two set.
    CompressedString localCompressed = this.compressedContent;
    if (localCompressed == null)
      s = this.content;
    else
      s = localCompressed.toString();

    if (s == null)
      {
      if (!reading)
        {
        reading = true;

        Reader reader = null;

        try
          {
          reader = openReader();
          if (reader != null)
            {
            char[] chars;
            try
              {
              chars = NdIOUtil.readAllChars(reader);
              }
            catch (IOException e)
              {
              throw new NdWrappedRuntimeException(e);
              }
            s = new String(chars);
            this.content = s;
            }
          }
        finally
          {
          reading = false;
          // The reader is closed even when reading fails, and it is cleared only if it is still
          // the held one, so a reader set in the meantime is kept.
          NdIOUtil.closeSafely(reader);
          if (reader != null && this.reader == reader)
            this.reader = null;
          }
        }
      }

    return s;
    }

  public File getFile()
    {
    return file;
    }

  public String getClassName()
    {
    return className;
    }

  public String getPackageName()
    {
    return packageName;
    }

  /**
   * On the first call the text is read, loading a file or reader if needed, wrapped and
   * compressed, and the plain copy is dropped; later calls only compress the existing wrapper
   * again.
   */
  public synchronized void compress()
    {
    if (compressedContent == null)
      {
      compressedContent = new CompressedString(getContent());
      content = null;
      compressedContent.compress();
      }
    else
      compressedContent.compress();
    }

  /**
   * Has no effect when compress has never been called.
   */
  public synchronized void uncompress()
    {
    if (compressedContent != null)
      compressedContent.uncompress();
    }

  public synchronized boolean isCompressed()
    {
    boolean compressed;
    if (compressedContent != null)
      compressed = compressedContent.isCompressed();
    else
      compressed = false;
    return compressed;
    }
  }
