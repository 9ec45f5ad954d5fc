/*
 * Base for command executors that prepares file paths for a command line by wrapping in quotes
 * each path segment that contains a space.
 */
package com.quarilix.util;

import java.io.File;
import java.util.StringTokenizer;

public abstract class NdAbstractExternalCommandExecutor implements CallDispatcher
{
	public static final String QUOTATION = "\"";
	
    public String processingPath( String path ) 
    {
        // Splitting with returnDelims set to true keeps the separators as tokens, so they are
        // copied back unchanged; on a slash-separated system "/my dir/x" becomes /"my dir"/x.
        StringTokenizer token = new StringTokenizer( path, File.separator, true );
        StringBuffer sb = new StringBuffer();
        String tok;
        while ( token.hasMoreTokens() )
        {
            tok = token.nextToken();
            if ( tok.indexOf( " " ) >= 0 )
            {
                // A segment that already starts or ends with a quote is copied as is.
                if ( !tok.startsWith( QUOTATION ) && !tok.endsWith( QUOTATION ) )
                    sb.append( QUOTATION + tok + QUOTATION );
                else
                    sb.append( tok );
            }
            else
                sb.append( tok );
        }
        return sb.toString();
    }

    public void processingPath( String[] paths ) 
    {
        if ( paths != null )
        {
            for ( int i = 0; i < paths.length; i++ )
			{
                // Rewrites the array in place; a null array is ignored.
                paths[i] = processingPath( paths[i] );
			}
        }
    }
}
