/*
 * Declares class loading and class-loader queries (forName, context loaders, URLs, resources,
 * parent and system loaders) as one interface, so callers reach these operations through whichever
 * implementation they hold.
 */
package com.quarilix.objects.java;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

public interface NdClassLoaderUtil
{
	public Class classForName (String className) throws ClassNotFoundException;
	public Class classForName (String className, boolean initialize, ClassLoader loader) throws ClassNotFoundException;
	public ClassLoader getContextClassLoader (Thread t, ClassLoader loader);
	public void setContextClassLoader (Thread t, ClassLoader loader);
	public URL[] getURLs (ClassLoader loader);
	public Enumeration getResources (ClassLoader loader, String name) throws IOException;
	public ClassLoader getParentLoader (ClassLoader loader);
	public ClassLoader getSystemClassLoader ();
} // end of file
