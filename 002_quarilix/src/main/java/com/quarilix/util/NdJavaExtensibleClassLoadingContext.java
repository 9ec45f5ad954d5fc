package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.Java2Lib;

import java.io.IOException;
import java.net.URL;

/**
 * NdJavaExtensibleClassLoadingContext is the 
 * Java implementation of NdExtensibleClassLoadingContext and
 * is functionality similar to that of NdExtensibleClassLoader,
 * except that it provides a visible side that is intended 
 * to be exposed.
 * @see NdExtensibleClassLoadingInfo
 * @see NdExtensibleClassLoadingContext
 */

public class NdJavaExtensibleClassLoadingContext
	implements
		NdExtensibleClassLoadingContext,
		NdExtensibleClassLoadingInfo
{
	/**
	 * Create a new instance of this class
	 * without an explicit parent class loader.
	 */

	public NdJavaExtensibleClassLoadingContext()
	{
		this( null );
	}

	/**
	 * Create a new instance of this class
	 * using <code>parentClassLoader</code>
	 * as the parent.
	 */

	public NdJavaExtensibleClassLoadingContext(
		ClassLoader parentClassLoader )
	{
		this.parentLoader = parentClassLoader;

		// Each context owns its own loader. The parent is also kept so that resetClasspathEntries
		// can build a fresh loader with the same parent.
		this.classLoader =
			new NdExtensibleClassLoader(
				parentClassLoader );
	}

	/**
	 * Create a new instance of NdJavaExtensibleClassLoadingContext
	 * that uses <code>parentClassLoader</code> as its
	 * parent, provided that the .NET Extensions are 
	 * not available.
	 */

	public static NdExtensibleClassLoadingContext 
		tryNewJavaExtensibleClassLoadingContext(
			ClassLoader parentClassLoader )
	{			
		// A null return means .NET support is enabled and the caller must fall back to some other
		// context.
		if ( !NdDotNETLib.isDotNETSupportEnabled() ) {
			return new NdJavaExtensibleClassLoadingContext( parentClassLoader );
		}
		else {
			return null;
		}
	}

	/**
	 * Return the Java class associated with
	 * <code>className</code>
	 * @see NdExtensibleClassLoader#classForName
	 */

	public synchronized Class classForName( String className ) 
		throws
			ClassNotFoundException
	{		
		return Java2Lib.classForName2( className, true, this.classLoader );		
	}

	/**
	 * Add class path entries specified in 
	 * <code>classPathEntries</code>
	 * @see NdExtensibleClassLoader#addClasspathEntries
	 */

	public synchronized void addClasspathEntries(
		String[] classPathEntries ) 
		throws 
			IOException
	{
		this.classLoader.addClasspathEntries(
			classPathEntries );
	}

	/**
	 * Return an array of class path entries
	 * associated with this class loader.
	 * @see NdExtensibleClassLoadingContext
	 */

	public synchronized 
		String[] getClasspathEntries()
	{
		return this.classLoader.getClasspathEntries();
	}	

	/**
	 * Replace the class loader with a new one
	 * using the same parent and reset its
	 * class path entries.
	 */

	public synchronized void resetClasspathEntries()
	{
		// The old loader is dropped rather than cleared, because classes it already loaded stay
		// bound to it.
		this.classLoader =
			new NdExtensibleClassLoader( this.parentLoader );

		this.classLoader.resetClasspathEntries();
	}

	/**
	 * Return the URLs of the class path entries
	 * found.
	 * @see NdExtensibleClassLoadingContext
	 */

	public URL[] getURLs()
	{
		return this.classLoader.getURLs();
	}

	private NdExtensibleClassLoader classLoader;
	private ClassLoader parentLoader;
}
