/*
 * Looks up this package's message text by key through one shared loader, which is created once
 * when the class initializes and is bound to this class object; each helper hands the key and its
 * arguments straight to that loader.
 */
package com.quarilix.util.cobol;

import com.quarilix.util.NdStringsLoader;

/**
 * <p>Loads localized strings for this package.
 * </p>
 *
 * @product com_quarilix_util
 * @internal
 */
public class NdStrings
{
	// Localized string facility for this package.
	private static NdStringsLoader _loader = new NdStringsLoader(NdStrings.cachedClass == null ? 
		(NdStrings.cachedClass = loadClass("com.quarilix.util.cobol.NdStrings")) : NdStrings.cachedClass);
	/**
	 * This field is still null when _loader is initialized, so that initializer calls loadClass
	 * and stores the result here.
	 */
	static Class cachedClass;

	static String getString( String key )
	{
	    return _loader.get( key );
	}

	static String formatWithArgs(String key, Object args[]) 
	{
	    return _loader.format( key, args );
	}
	
	static String formatWith1Arg( String key, Object arg )
	{
	    return _loader.format( key, arg );
	}
	
    static String formatWith2Args( String key, Object arg, Object arg1 )
    {
        return _loader.format( key, arg, arg1 );
    }
    
    static String formatWith3Args( String key, Object arg, Object arg1, Object arg2 )
    {
        return _loader.format( key, arg, arg1, arg2 );
    }
    
    static String formatWith4Args( String key, Object arg, Object arg1, Object arg2, Object arg3 )
    {
        return _loader.format( key, arg, arg1, arg2, arg3 );
    }

	static Class loadClass( String className ) 
	{
		try 
		{
			return Class.forName( className );
		} 
		catch (ClassNotFoundException e) 
		{
			// Rethrowing as an unchecked error lets loadClass run inside a static field
			// initializer, which cannot throw a checked exception.
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

}
