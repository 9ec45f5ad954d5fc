package com.quarilix.util;

import java.util.Vector;

/**
 * Provides utility methods for scripting via command line arguments.
 */
public abstract class NdCommandLineUtil
{
    /**
     * Constructor.
     */
    protected NdCommandLineUtil( String[] args )
    {
        this( args, false );
    }

    /**
     * Constructor.
     */
    protected NdCommandLineUtil( String[] args, boolean ignoreArgsCase )
    {
        this.ignoreArgsCase = ignoreArgsCase;

        if ( args != null )
        {
            // The arguments are copied, so later changes to the caller's array do not affect
            // parsing.
            this.args = new String[ args.length ];
            System.arraycopy( args, 0, this.args, 0, args.length );
        }
        else
        {
            // Null arguments become an empty array, so the lookups never need a null check.
            this.args = new String[ 0 ];
        }
    }

    /**
     * Returns true if the specified arg was found.
     */
    protected boolean hasArg( String argName )
    {
        boolean found = false;
        // The loop does not stop at the first match; the result is the same, only the scan is
        // longer.
        for ( int i = 0; i < args.length; i++ )
        {
            if ( ignoreArgsCase )
            {
                if ( args[ i ].equalsIgnoreCase( argName ) )
                    found = true;
            }
            else
            {
                if ( args[ i ].equals( argName ) )
                    found = true;
            }
        }
        return found;
    }

    /**
     * Returns the argument following the specified arg name.  If not found then null is returned.
     */
    protected String getArg( String argName )
    {
        String value = null;
        // The loop bound stops before the last element, so a name given last has no value and is
        // skipped.
        for ( int i = 0; i < args.length - 1; i++ )
        {
            if ( ignoreArgsCase )
            {
                if ( args[ i ].equalsIgnoreCase( argName ) )
                    if ( i+1 < args.length ) 
                        value = args[ i+1 ];
            }
            else
            {
                if ( args[ i ].equals( argName ) )
                    if ( i+1 < args.length ) 
                        value = args[ i+1 ];
            }
        }
        return value;
    }

    /**
     * Returns all of the arguments that apply for the specified arg name.
     * If not found the empty array is returned.
     */
    protected String[] getArgs( String argName )
    {
        Vector vector = new Vector();

        // Every occurrence adds its following value: "-x a -x b" gives {"a", "b"}.
        for ( int i = 0; i < args.length - 1; i++ )
        {
            if ( ignoreArgsCase )
            {
                if ( args[ i ].equalsIgnoreCase( argName ) )
                    if ( i+1 < args.length ) 
                        vector.addElement( args[ i+1 ] );
            }
            else
            {
                if ( args[ i ].equals( argName ) )
                    if ( i+1 < args.length ) 
                        vector.addElement( args[ i+1 ] );
            }
        }
        String[] args = new String[ vector.size() ];
        vector.copyInto( args );
        return args;
    }

    /**
     * Returns all of the arguments.
     */
    protected String[] getArgs()
    {
        // Returns the internal array itself; callers that change it change what later lookups see.
        return args;
    }

    /**
     * If true args will be matched case-insensitively, else case-sensitively.
     */
    protected boolean getIgnoreArgsCase()
    {
        return ignoreArgsCase;
    }

    /**
     * Wraps execute internally to perform all needed exception handling.
     */
    protected int doExecute()
    {
        // Starts at 1 so an exception reported by the catch gives a non-zero error code.
        int rc = 1;
        try
        {
            rc = execute();
        }
        catch ( Exception x )
        {
            System.err.println( "\n" + NdWrappedExceptionSupport.toString( x ) );
            if ( NdSystemProperties.isDebugModeEnabled() )
                x.printStackTrace();
        }
        return rc;
    }

    /**
     * Executes the main logic by the utility. 
     * @return Return code to be return to console (0 is OK, non-zero is an error).
     */
    protected abstract int execute() throws Exception;

    // private variables
    private String[] args;
    private boolean ignoreArgsCase;
}
