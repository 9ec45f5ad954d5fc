/*
 * Database runtime exception that wraps either a message or a source throwable. A static debug
 * switch makes instances built from a message print their stack trace when they are created.
 * getException narrows the wrapped throwable to an Exception.
 */
package com.quarilix.objects.jdbc;

import com.quarilix.util.NdWrappedRuntimeException;

/** Runtime exception for database-related errors, optionally wrapping a source throwable. */
public class DbRuntimeException extends NdWrappedRuntimeException
{
	DbRuntimeException (String message)
	{
		super (message);
		if (debug)
		{
			printStackTrace ();
		}
	}


	DbRuntimeException (Throwable throwable)
	{
		super (throwable);
	}


	public Throwable getThrowable ()
	{
		return super.getSourceThrowable ();
	}


	public Exception getException ()
	{
		Throwable throwable = getThrowable ();
		if (throwable instanceof Exception)
		{
			return (Exception)throwable;
		}
		else
		{
			// An Error or other non-Exception throwable gives null, and so does a null source,
			// because null instanceof Exception is false.
			return null;
		}
	}


	public static boolean isDebug ()
	{
		return debug;
	}


	public static void setDebug (boolean newDebug)
	{
		debug = newDebug;
	}

	/**
	 * This flag is separate from the one in DbLogger2.
	 */
	private static boolean debug = false;
}
