/*
 * Static front end over one NdStringsLoader, turning message keys into text and filling in one to
 * four arguments or an array; the HMI server uses getString and formatThree for its error
 * messages.
 */
package com.quarilix.util.hmi;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
	/**
	 * The loader is built in the static initialiser from this class's own Class object, resolved
	 * by name and cached in ndStringsClass.
	 */
	private static NdStringsLoader loader = new NdStringsLoader( NdStrings.ndStringsClass == null ? NdStrings.ndStringsClass = classForName(
			"com.quarilix.util.hmi.NdStrings" ) : NdStrings.ndStringsClass );
	static Class ndStringsClass;

	static String getString( String key ) {
		return loader.get( key );
	}

	static String formatArray( String key, Object[] args ) {
		return loader.format( key, args );
	}

	static String formatOne( String key, Object arg ) {
		return loader.format( key, arg );
	}

	static String formatTwo( String key, Object arg1, Object arg2 ) {
		return loader.format( key, arg1, arg2 );
	}

	static String formatThree( String key, Object arg1, Object arg2, Object arg3 ) {
		return loader.format( key, arg1, arg2, arg3 );
	}

	static String formatFour( String key, Object arg1, Object arg2, Object arg3, Object arg4 ) {
		return loader.format( key, arg1, arg2, arg3, arg4 );
	}

	static Class classForName( String className ) {
		try {
			return Class.forName( className );
		} catch ( ClassNotFoundException ccfx ) {
			throw new NoClassDefFoundError( ccfx.getMessage() );
		}
	}
}
