/*
 * Parses command-line arguments where each token starting with a dash names an argument and the
 * tokens after it are its values. Values of the form key=value become sub-arguments in a
 * Hashtable, other values are kept as a single String or a Vector, and an argument with no values
 * stores an empty string. Names are stored and looked up in lower case, while originalArgNames
 * keeps the spelling as given for reporting extra arguments.
 */
package com.quarilix.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdAdvancedCommandLineUtil 
{
	private Hashtable originalArgNames;
	/**
	 * Values of these arguments are never split on '=', so a value containing '=' stays whole; the
	 * name match is case-sensitive.
	 */
	private final String unsplitArgNames[] = { "-projectName", "-projectDirectory" };
	private Hashtable  argValues;
	public static final char PROP_VALUE_SEPARATOR = '=';
	
	public NdAdvancedCommandLineUtil() 
	{

	}

	public NdAdvancedCommandLineUtil( String[] args ) 
	{
		processArgs( args );
	}

	private void storeArg( String argName, Vector vec ) 
	{
    	Object argValue = null;
    	if ( vec.size() == 0 )
    		argValue = "";
    	else
    	{
    		Object obj = argValues.get(argName.toLowerCase());
    		// An earlier table for the same argument is reused, so repeated arguments merge their
    		// key/value pairs.
    		Hashtable ht = (obj instanceof Hashtable) ? (Hashtable)obj : new Hashtable();
    		Vector vecRemaining = new Vector();
    		for ( int i = 0; i < vec.size(); i++ )
    		{
    			String value = (String)vec.elementAt(i);
    			int sepPos = (isUnsplitArg(argName)) ? -1 : value.indexOf( NdAdvancedCommandLineUtil.PROP_VALUE_SEPARATOR );
    			if ( sepPos > -1 )	// we are a key/value pair
    			{
    			    String key = value.substring( 0, sepPos ).toLowerCase();
    			    String useVal= "";
    			    // The key length equals sepPos, so this checks for text after '='; "a=" stores
    			    // key a with an empty value.
    			    if ( value.length() > key.length() + 1 )
    				    useVal = value.substring( sepPos + 1, value.length() );    					
    			    ht.put( key, useVal );
    			}
    			else	// we're just a value
    				vecRemaining.addElement( value );
    		}
    		if ( ht.size() > 0 )
    		{
    			// Plain values mixed with pairs go into the table under the argument's own
    			// lower-case name; for "-opt a=1 b" the table is {a=1, -opt=b}.
    			if ( vecRemaining.size() > 1 )
    				ht.put( argName.toLowerCase(), vecRemaining );
    			else if ( vecRemaining.size() == 1 )
    				ht.put( argName.toLowerCase(), vecRemaining.elementAt(0) );
    			argValue = ht;
    		}
    		else
    		{
    			// With no pairs, earlier plain values of a repeated argument come first: "-in a
    			// -in b" stores a, then the Vector [a, b].
    			if ( obj instanceof Vector ) // we already have some values
    			{
    				Vector vecExisting = (Vector)obj;
    				for ( int i = 0; i < vecExisting.size(); i++ )
    					vec.insertElementAt( vecExisting.elementAt(i), i );
    			}
        		if ( obj instanceof String ) // we already have a value
        			vec.insertElementAt( obj, 0 );
        		if ( vec.size() == 1 )	// we only have one value
        			argValue = vec.firstElement();
        		else	// we have multiple values
        			argValue = vec.clone();
    		}
    	}
    	argValues.put( argName.toLowerCase(), argValue );
    	originalArgNames.put( argName.toLowerCase(), argName );
   }

	protected void processArgs( String[] args ) 
	{
		argValues = new Hashtable();
		originalArgNames = new Hashtable();
		String currentArg = null;
		Vector vec = new Vector();
		for ( int i = 0; i < args.length; i++ ) 
		{
			String val = args[i];
			if ( val.startsWith( "-" ) ) 
			{
				if ( currentArg != null )
					storeArg( currentArg, vec );
				currentArg = val;
		    	vec.removeAllElements();
			} 
			else 
			{
				// Tokens before the first dash-prefixed argument are dropped.
				if ( currentArg != null ) 
					vec.addElement( val );
			}
			// The last argument is stored after the final token; an empty array stores nothing.
			if ( i == args.length - 1 ) 
			{
				if ( currentArg != null ) // clean up
					storeArg( currentArg, vec );
			}
		}
	}

	/**
	 * Subclasses return the names they accept; null here makes getExtraArgs return null.
	 */
	protected String[] getAllowedArgNames() 
	{
		return null;
	}

	public Hashtable getExtraArgs() 
	{
		Hashtable allowed = new Hashtable();
		String[] allowedArgNames = getAllowedArgNames();
		if ( allowedArgNames == null )
			return null;
		for ( int i = 0; i < allowedArgNames.length; i++ )
			allowed.put( allowedArgNames[i].toLowerCase(), allowedArgNames[i] );
		Hashtable extra = new Hashtable();
		Enumeration enumExtra = argValues.keys();
		while ( enumExtra.hasMoreElements() ) 
		{
			String argName = (String)enumExtra.nextElement();
			// Allowed names are lower-cased to match the stored keys; each unlisted argument is
			// reported under its original spelling.
			if ( allowed.get(argName) == null ) 
			{
				String name = (String)originalArgNames.get( argName );
				extra.put( name, getArgValue( argName ) );
			}
		}
		return extra.size() > 0 ? extra : null;
	}

	public boolean hasArg( String argName ) 
	{
		return argValues.containsKey( argName.toLowerCase() );
	}

	public Object getArgValue( String argName ) 
	{
		return argValues.get(argName.toLowerCase());
	}

	public boolean hasSubArg( String argName, String subArgName ) 
	{
		Object argValue = getArgValue( argName );
		if ( argValue instanceof Hashtable )
			return ((Hashtable)argValue).containsKey(subArgName.toLowerCase());
		return false;
	}

	public Hashtable getSubArgs( String argName ) 
	{
		Object argValue = getArgValue( argName );
		return (argValue instanceof Hashtable) ? (Hashtable)argValue : null;
	}

	public String getSubArgValue( String argName, String subArgName ) 
	{
		Object argValue = getArgValue( argName );
		if ( argValue instanceof Hashtable )
			return (String)((Hashtable)argValue).get(subArgName.toLowerCase());
		return null;
	}

    private boolean isUnsplitArg( String argName )
    {
    	for ( int i = 0; i < unsplitArgNames.length; i++ )
    		if ( argName.equals(unsplitArgNames[i]) )
    			return true;
    	return false;
    }
}
