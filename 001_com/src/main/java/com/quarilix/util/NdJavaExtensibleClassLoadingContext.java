/*
 * Routes class and resource lookups to a class loader created by Java5Support from the given
 * parent. The parent is kept so the loader can be rebuilt later. Classpath changes go to the
 * current loader. A reset replaces the loader, so classes loaded before the reset stay tied to the
 * old loader.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.Java2Support;
import com.quarilix.objects.java5.Java5Support;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NdJavaExtensibleClassLoadingContext implements
  NdExtensibleClassLoadingContext, NdExtensibleClassLoadingInfo {
  private NdExtensibleClassLoader extensibleClassLoader;
  private ClassLoader parentClassLoader;

  NdExtensibleClassLoader getExtensibleClassLoader() {
    return extensibleClassLoader;
  }

  public NdJavaExtensibleClassLoadingContext() {
    this(null);
  }

  public NdJavaExtensibleClassLoadingContext(ClassLoader parent) {
    this.parentClassLoader = parent;
    this.extensibleClassLoader = Java5Support.createBasicClassLoader(parentClassLoader);
  }

  public static NdExtensibleClassLoadingContext tryNewJavaExtensibleClassLoadingContext(ClassLoader parent) {
    // Returns null instead of a context when .NET support is enabled, so callers must handle null.
    if (NdDotNETLib.isDotNETSupportEnabled()) return null;
    return new NdJavaExtensibleClassLoadingContext(parent);
  }

  /**
   * Synchronized like the classpath methods, so class lookups do not interleave with a reset that
   * replaces the loader.
   */
  public synchronized Class classForName(String className) throws ClassNotFoundException {
    return Java2Support.classForName(className, true, extensibleClassLoader);
  }

  public URL getResource(String name) {
    return extensibleClassLoader.getResource(name);
  }

  public InputStream getResourceAsStream(String name) {
    return extensibleClassLoader.getResourceAsStream(name);
  }

  public synchronized void addClasspathEntries(String[] newEntries) throws IOException {
    extensibleClassLoader.addClasspathEntries(newEntries);
  }

  public synchronized String[] getClasspathEntries() {
    return extensibleClassLoader.getClasspathEntries();
  }

  public synchronized void resetClasspathEntries() {
    // A new loader is built first, so entries added to the old one are dropped with it;
    // resetClasspathEntries then runs on the fresh loader.
    extensibleClassLoader = Java5Support.createBasicClassLoader(parentClassLoader);
    extensibleClassLoader.resetClasspathEntries();
  }

  public URL[] getURLs() {
    return extensibleClassLoader.getURLs();
  }
}
