/*
 * Provides static lookups of strings by key and pattern formatting with one to four arguments. All
 * of them go through one NdStringsLoader, built while the class initialises from this class's own
 * Class object.
 */
package com.quarilix.util.cobol.copybook;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
	static Class				ndStringsClass;

	/**
	 * The Class object is cached in ndStringsClass, and the field is only loaded by name while it
	 * is still null.
	 */
	private static NdStringsLoader	bundle	= new NdStringsLoader(
														(ndStringsClass != null) ? ndStringsClass
																	: (ndStringsClass = loadClass("com.quarilix.util.cobol.copybook.NdStrings")));



	static String getString(String aKey)
	{
		return bundle.get(aKey);
	}

	static String formatArgs(String aPattern, Object[] aArgs)
	{
		return bundle.format(aPattern, aArgs);
	}

	static String formatWith1(String aPattern, Object aArg1)
	{
		return bundle.format(aPattern, aArg1);
	}

	static String formatWith2(String aPattern, Object aArg1, Object aArg2)
	{
		return bundle.format(aPattern, aArg1, aArg2);
	}
	
	static String formatWith3(String aPattern, Object aArg1, Object aArg2, Object aArg3)
	{
		return bundle.format(aPattern, aArg1, aArg2, aArg3);
	}

	static String formatWith4(String aPattern, Object aArg1, Object aArg2, Object aArg3, Object aArg4)
	{
		return bundle.format(aPattern, aArg1, aArg2, aArg3, aArg4);
	}

	/**
	 * Rethrows ClassNotFoundException as NoClassDefFoundError, which is unchecked, so the method
	 * can be called from the static field initializer above.
	 */
	static Class loadClass(String aClassName)
	{
		try
		{
			return Class.forName(aClassName);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
