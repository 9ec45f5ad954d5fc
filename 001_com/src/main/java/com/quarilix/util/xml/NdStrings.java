/*
 * Package-private lookup of message strings by key through one NdStringsLoader built from this
 * class when the class is initialized; the format helpers hand one to four separate arguments, or
 * an array, to the loader's format for the keyed message.
 */
package com.quarilix.util.xml;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
	private static NdStringsLoader loader = new NdStringsLoader( NdStrings.class );

	static String getString( String key ) {
	  return loader.get( key );
	}

	static String formatArray( String key, Object[] arguments ) {
	  return loader.format( key, arguments );
	}

	static String formatOne( String key, Object argumentOne ) {
	  return loader.format( key, argumentOne );
	}

	static String formatTwo( String key, Object argumentOne, Object argumentTwo ) {
	  return loader.format( key, argumentOne, argumentTwo );
	}

	static String formatThree( String key, Object argumentOne, Object argumentTwo, Object argumentThree ) {
	  return loader.format( key, argumentOne, argumentTwo, argumentThree );
	}

	static String formatFour( String key, Object argumentOne, Object argumentTwo, Object argumentThree, Object argumentFour ) {
	  return loader.format( key, argumentOne, argumentTwo, argumentThree, argumentFour );
	}
}
