/*
 * Loads the key strings resource once, at class initialization, through NdStringsLoader, and also
 * searches the license location directory when one is found. If the loader cannot be built,
 * stringsLoader stays null and every getter falls back: most return the key itself, and
 * getStringOrDefault returns "N/A".
 */
package com.quarilix.util;

public class NdLicenseKeyStrings
{
static {
	// Runs once when the class loads, so stringsLoader is either set or left null before any
	// getter can run.
	initialize();
}

static void initialize()
{
	try {
		String userDir = NdProductInfo.findLicenseLocation();
	    String[] searchPaths = null;
		// When no license location is found, searchPaths stays null and no extra directory is
		// passed to the loader.
		if (userDir != null) {
		    searchPaths = new String[1];
	        searchPaths[0] = userDir; // look in this directory for the keys file as well
		}
		
		stringsLoader =
			new NdStringsLoader(
					licenseKeyStringsClass == null 
							? (licenseKeyStringsClass 
								= classForNameOrFail( 
										"com.quarilix.util.NdLicenseKeyStrings" ))
				  			: licenseKeyStringsClass,
				resourceBaseName,
				keysName,
				false,
				false,
				searchPaths );
	}	
	// If we can't find a corresponding resource file, that's ok: we'll
	// just use the actual resource name as a string
	catch ( RuntimeException exc ) {
		// Only a RuntimeException is caught here; the error is reported on stderr and lookups then
		// use the fallbacks.
		System.err.println( NdStrings.formatWithArg( "UnableToFindLicenseKeyFile", resourceBaseName ) );
	}
}

static String getStringOrDefault( String resourceName, String defaultValue )
{
	String ret;
	// Without a loader the result is "N/A", not defaultValue.
	if ( stringsLoader == null ) {
		ret = "N/A";
	}
	else {
		ret = stringsLoader.get( resourceName );

		// A lookup that returns the key unchanged counts as a missing entry; for example, get("x")
		// returning "x" yields defaultValue. The value is trimmed either way.
		if ( ret.equals( resourceName ) ) {
			ret = defaultValue;
		}
	}
	return ret.trim();
}

static String getString( String resourceName )
{
	return ( stringsLoader == null ? resourceName : stringsLoader.get( resourceName ) );
}

/**
 * Without a loader, each format overload returns the bare key and ignores its arguments.
 */
static String getFormatted( String resourceName, Object[] args )
{
	return ( stringsLoader == null ? resourceName : stringsLoader.format( resourceName, args ) );
}

static String getFormatted( String resourceName, Object arg1 )
{
	return ( stringsLoader == null ? resourceName : stringsLoader.format( resourceName, arg1 ) );
}

static String getFormatted( String resourceName, Object arg1,
						Object arg2 )
{
	return ( stringsLoader == null ? resourceName : stringsLoader.format( resourceName, arg1, arg2 ) );
}

static String getFormatted( String resourceName, Object arg1,
						Object arg2, Object arg3 )
{
	return ( stringsLoader == null ? resourceName : stringsLoader.format( resourceName, arg1, arg2, arg3 ) );
}

static String getFormatted( String resourceName, Object arg1,
						Object arg2, Object arg3, Object arg4 )
{
	return ( stringsLoader == null ? resourceName : stringsLoader.format( resourceName, arg1, arg2, arg3, arg4 ) );
}

static Class classForNameOrFail( String className ) 
{
	try {
		return Class.forName( className );
	} catch ( ClassNotFoundException exc ) {
		throw new NoClassDefFoundError( exc.getMessage() );
	}
}

private static NdStringsLoader stringsLoader;
private static String resourceBaseName = "com.quarilix.licenseKeys";
private static String keysName = "keys";
static Class licenseKeyStringsClass;
}
