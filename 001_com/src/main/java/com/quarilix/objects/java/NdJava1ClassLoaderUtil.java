package com.quarilix.objects.java;

public class NdJava1ClassLoaderUtil implements NdClassLoaderUtil
//-------------------------------------------------------------------------------------------
{
	public Class classForName(String name)
		throws ClassNotFoundException
		{return Class.forName(name);}
	
	public Class classForName(String name, boolean initialize, ClassLoader loader)
		throws ClassNotFoundException
		{
		// A null loader falls back to Class.forName; the initialize flag is never consulted on
		// either path.
		if (loader == null)
			return classForName(name);
		else
			return loader.loadClass(name);
		}
	
	/**
	 * The thread argument is ignored; the caller's current loader is always returned.
	 */
	public ClassLoader getContextClassLoader(Thread the, ClassLoader current)
		{return current;}
}
