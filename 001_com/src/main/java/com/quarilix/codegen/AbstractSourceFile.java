/*
 * Shares the naming and URI logic of in-memory compiler file objects: subclasses supply a simple
 * name, a package name and an extension, and everything else is derived from them.
 * getQualifiedName joins package and simple name, getName returns that qualified name, and toUri
 * turns it into a slash-separated path plus extension. The other JavaFileObject methods return
 * fixed values: null nesting kind and access level, a last-modified time of zero, and a delete
 * that reports success.
 */
package com.quarilix.codegen;

import com.quarilix.util.NdWrappedRuntimeException;

import java.net.URI;
import java.net.URISyntaxException;

import javax.lang.model.element.Modifier;
import javax.lang.model.element.NestingKind;
import javax.tools.JavaFileObject;

abstract class AbstractSourceFile implements JavaFileObject
  {
  protected AbstractSourceFile()
    {
    }

//---------------------------------------
// JavaFileObject interface
//---------------------------------------

  @Override
  public NestingKind getNestingKind()
    {
    return null;
    }

  @Override
  public Modifier getAccessLevel()
    {
    return null;
    }

//---------------------------------------
// Instance methods
//---------------------------------------

  protected abstract String getExtension();

  public abstract String getSimpleName();

  public abstract String getPackageName();

  public String getQualifiedName()
    {
    String qualifiedName;

    String packageName = getPackageName();

    // A null or empty package gives the bare simple name, so a class in the default package gets
    // no leading dot.
    if (packageName != null && packageName.length() > 0)
      qualifiedName = packageName + "." + getSimpleName();
    else
      qualifiedName = getSimpleName();

    return qualifiedName;
    }

  private String getResourcePath()
    {
    // Dots are replaced before the extension is appended, so the extension keeps its dot: package
    // "a.b", class "C" and ".java" give "a/b/C.java".
    String resourcePath = getQualifiedName().replace('.', '/');
    return resourcePath + getExtension();
    }

//---------------------------------------
// JavaFileObject methods
//---------------------------------------

  public URI toUri()
    {
    URI result;
    try
      {
      result = new URI(getResourcePath());
      }
    catch (URISyntaxException e)
      {
      // toUri declares no checked exception, so a path the URI parser rejects is rethrown
      // unchecked.
      throw new NdWrappedRuntimeException(e);
      }
    return result;
    }

  public String getName()
    {
    return getQualifiedName();
    }

  public long getLastModified()
    {
    return 0L;
    }

  public boolean delete()
    {
    return true;
    }
  }
