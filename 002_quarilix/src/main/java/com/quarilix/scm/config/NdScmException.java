/*
 * Exception used across the SCM configuration and execution code. Its constructors pass a message,
 * a wrapped cause or both to NdWrappedException.
 */
package com.quarilix.scm.config;

import com.quarilix.util.NdWrappedException;

public class NdScmException extends NdWrappedException
{
	public NdScmException()
	{
	}

	public NdScmException( Throwable rootException )
	{
		super( rootException );
	}

	public NdScmException( String message )
	{
		super( message );
	}

	public NdScmException( String message, Throwable rootException )
	{
		super( message, rootException );
	}
}
