/*
 * Adapts a SourceContent to the compiler's file-object interface as a ".java" source whose simple
 * and package names come from the content. Reading goes straight to the content's openReader and
 * getContent; opening an InputStream, OutputStream or Writer throws. Equality and hash code depend
 * only on the wrapped content, not on the index.
 */
package com.quarilix.codegen;

import com.quarilix.util.NdBaseObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import javax.tools.JavaFileObject;

public class SourceFileObject extends AbstractSourceFile
  {
  private final SourceContent source;
  /**
   * Position given at construction; only getIndex reads it, and equals ignores it.
   */
  private final int index;

  SourceFileObject(SourceContent source, int index)
    {
    this.source = source;
    this.index = index;
    }

  @Override
  protected String getExtension()
    {
    return ".java";
    }

  @Override
  public String getSimpleName()
    {
    return source.getClassName();
    }

  @Override
  public String getPackageName()
    {
    return source.getPackageName();
    }

  public int getIndex()
    {
    return index;
    }

//---------------------------------------
// JavaFileObject methods
//---------------------------------------

  public Kind getKind()
    {
    return JavaFileObject.Kind.SOURCE;
    }

  public boolean isNameCompatible(String name, Kind kind)
    {
    boolean result;

    // Only a SOURCE kind can match; for SOURCE the name is compared with the class name, for
    // example "Foo" matches a content whose class name is "Foo".
    if (kind == JavaFileObject.Kind.SOURCE)
      result = NdBaseObject.areIdentical(name, getSimpleName());
    else
      result = false;

    return result;
    }

  public InputStream openInputStream() throws IOException
    {
    // Content is reached only as characters, through openReader or getCharContent.
    throw new UnsupportedOperationException();
    }

  public OutputStream openOutputStream() throws IOException
    {
    // Output streams and writers throw IllegalStateException, while the input stream above throws
    // UnsupportedOperationException.
    throw new IllegalStateException();
    }

  public Reader openReader(boolean ignoreEncodingErrors) throws IOException
    {
    return source.openReader();
    }

  /**
   * ignoreEncodingErrors is unused; the text is returned from getContent and may be null when no
   * text can be obtained.
   */
  public CharSequence getCharContent(boolean ignoreEncodingErrors) throws IOException
    {
    return source.getContent();
    }

  public Writer openWriter() throws IOException
    {
    throw new IllegalStateException();
    }

  @Override
  public boolean equals(final Object other)
    {
    boolean result;

    if (other == this)
      result = true;
    else if (other instanceof SourceFileObject)
      result = NdBaseObject.areIdentical(this.source, ((SourceFileObject)other).source);
    else
      result = false;

    return result;
    }

  @Override
  public int hashCode()
    {
    return source.hashCode();
    }
  }
