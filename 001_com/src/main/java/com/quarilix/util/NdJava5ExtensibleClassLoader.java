/*
 * Defines extensible classes in a protection domain that names this loader and whose code source
 * is the class file's location.
 */
package com.quarilix.util;

import java.io.File;
import java.net.MalformedURLException;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.ProtectionDomain;

public class NdJava5ExtensibleClassLoader extends NdExtensibleClassLoader {
  public NdJava5ExtensibleClassLoader(ClassLoader parent) {
    super(parent);
  }

  public NdJava5ExtensibleClassLoader(ClassLoader parent, boolean parentLast) {
    super(parent, parentLast);
  }

  protected Class defineExtensibleClass(String resolvedName, byte[] classBytes, File classFile)
      throws NdWrappedClassNotFoundException {
    try {
      // An empty signer array marks the code as unsigned. A file path that cannot become a URL is
      // rethrown as NdWrappedClassNotFoundException.
      CodeSource codeSource = new CodeSource(classFile.toURI().toURL(), new CodeSigner[0]);
      ProtectionDomain domain = new ProtectionDomain(codeSource, null, this, null);
      return defineClass(resolvedName, classBytes, 0, classBytes.length, domain);
    } catch (MalformedURLException e) {
      throw new NdWrappedClassNotFoundException(e);
    }
  }
}
