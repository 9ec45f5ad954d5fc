/*
 * Implements the class-loader helper with plain ClassLoader calls. The context loader is always
 * the one the caller passes in, and setting one does nothing. classForName with a loader ignores
 * initialize and falls back to Class.forName when the loader is null. getURLs answers an empty
 * array for loaders that are not URLClassLoader.
 */
package com.quarilix.objects.java;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;

public class NdJava1ClassLoaderUtil implements NdClassLoaderUtil
//-------------------------------------------------------------------------------------------
{
	public Class classForName(String name)
		throws ClassNotFoundException
		{return Class.forName(name);}
	
	public Class classForName(String name, boolean initialize, ClassLoader loader)
		throws ClassNotFoundException
		{
		if (loader == null)
			return classForName(name);
		else
			return loader.loadClass(name);
		}
	
	public ClassLoader getContextClassLoader(Thread thread, ClassLoader current)
		{return current;}

	/**
	 * Without context class loaders there is nothing to set; getContextClassLoader answers the
	 * caller's loader.
	 */
	public void setContextClassLoader(Thread thread, ClassLoader loader)
		{}

	public URL[] getURLs(ClassLoader loader)
		{
		if (loader instanceof URLClassLoader)
			return ((URLClassLoader) loader).getURLs();
		return new URL[0];
		}

	public Enumeration getResources(ClassLoader loader, String name)
		throws IOException
		{return loader.getResources(name);}

	/**
	 * Follows ClassLoader.getParent, so the result can be null when the parent is the bootstrap
	 * loader.
	 */
	public ClassLoader getParentLoader(ClassLoader loader)
		{return loader.getParent();}

	public ClassLoader getSystemClassLoader()
		{return ClassLoader.getSystemClassLoader();}
}
