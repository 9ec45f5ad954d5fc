package com.quarilix.objects.base;

import com.quarilix.util.NdStringsLoader;

/**
 * String resources for framework library.
 *
 */
public class NdStrings {
	/**
	 * One loader is shared by all of the static lookups, keyed on this class for its resources.
	 */
	private static NdStringsLoader loader = new NdStringsLoader( com.quarilix.objects.base.NdStrings.class );  
	
	/**
	 * Retrieve a string without formatting
	 * @param key string key
	 * @return the string
	 */
	static String getString( String key ) {
		return loader.get( key );
	}
	
	/**
	 * Format a string with arbitrary list of arguments
	 */
	static String formatWithArray( String key, Object[] args ) {
		return loader.format( key, args );
	}

	/**
	 * Format a string with a single argument
	 */
	static String formatWith1( String key, Object arg1 )  
	{
		return loader.format(key, arg1);
	}							 
	
	/**
	 * Format a string with two arguments
	 */
	static String formatWith2( String key, Object arg1, Object arg2 )  
	{
		return loader.format(key, arg1, arg2);
	}							 


	/**
	 * Format a string with three arguments
	 */
	static String formatWith3( String key, Object arg1, Object arg2, Object arg3 )  
	{
		return loader.format(key, arg1, arg2, arg3 );
	}							 
	

	/**
	 * Format a string with four arguments
	 */
	static String formatWith4( String key, Object arg1, Object arg2, Object arg3, Object arg4 )  
	{
		return loader.format(key, arg1, arg2, arg3, arg4 );
	}
}
