/*
 * Looks up and formats package messages by resource id, passing each id and its fill-in arguments
 * to one shared NdStringsLoader; NdAssemblyReference uses formatMessage and formatMessage2 for its
 * error texts.
 */
package com.quarilix.objects.dotnet;

import com.quarilix.util.NdStringsLoader;

/** This class is an interface to the base strings class. */
public class NdStrings
{
	/**
	 * Built once, when the class initializes, from NdStrings.class, and shared by every method
	 * here.
	 */
	private static NdStringsLoader stringsLoader = new NdStringsLoader(NdStrings.class);
	
	/**
	 * Package-private, like the other methods, so only code in this package can call it.
	 */
	static String getMessage(String resourceId)
	{
		return stringsLoader.get(resourceId);
	}
	
	/**
	 * Takes any number of fill-ins as an array, for counts that the fixed-argument methods below
	 * do not cover.
	 */
	static String formatMessageArray(String resourceId, Object[] fillins)
	{
		return stringsLoader.format(resourceId, fillins);
	}
	
	static String formatMessage(String resourceId, Object argument1)
	{
		return stringsLoader.format(resourceId, argument1);
	}
	
	static String formatMessage2(String resourceId, Object argument1, Object argument2)
	{
		return stringsLoader.format(resourceId, argument1, argument2);
	}

	static String formatMessage3(String resourceId, Object argument1, Object argument2, Object argument3)
	{
		return stringsLoader.format(resourceId, argument1, argument2, argument3);
	}

	static String formatMessage4(String resourceId, Object argument1, Object argument2, Object argument3, Object argument4)
	{
		return stringsLoader.format(resourceId, argument1, argument2, argument3, argument4);
	}

}
