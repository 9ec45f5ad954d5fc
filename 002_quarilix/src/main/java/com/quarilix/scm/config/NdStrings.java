/*
 * Package-private static access to message strings. It looks up or formats each key through one
 * NdStringsLoader, which is built for this class when the class initializes.
 */
package com.quarilix.scm.config;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
	static String getString(String extensionKey)
	{
		return loader.get(extensionKey);
	}

	static String formatMessage(String extensionKey, Object[] args)
	{
		return loader.format(extensionKey, args);
	}

	static String formatMessage(String extensionKey, Object arg)
	{
		return loader.format(extensionKey, arg);
	}

	static String formatMessage(String extensionKey, Object arg1, Object arg2)
	{
		return loader.format(extensionKey, arg1, arg2);
	}

	static String formatMessage(String extensionKey, Object arg1,
		Object arg2, Object arg3)
	{
		return loader.format(extensionKey, arg1, arg2, arg3);
	}

	static String formatMessage(String extensionKey, Object arg1,
		Object arg2, Object arg3, Object arg4)
	{
		return loader.format(extensionKey, arg1, arg2, arg3, arg4);
	}

	/**
	 * Turns a ClassNotFoundException into the unchecked NoClassDefFoundError, so the static
	 * initializer needs no try block.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * This runs during class initialization while cachedClass is still null, so loadClass assigns
	 * it. The later declaration has no initializer and keeps that value.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(
		NdStrings.cachedClass == null ? (NdStrings.cachedClass = loadClass(
		"com.quarilix.scm.config.NdStrings")) : NdStrings.cachedClass);
	
	static Class cachedClass;
}
