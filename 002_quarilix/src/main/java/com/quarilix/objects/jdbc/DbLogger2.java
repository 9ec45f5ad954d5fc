/*
 * Adds a static debug switch to DbLogger: trace and logException always hand their text to
 * DbLogger.log, and only while the switch is on also print it to standard output along with a
 * stack trace.
 */
package com.quarilix.objects.jdbc;

public class DbLogger2 extends DbLogger
{
	public static void trace (String message)
	{
		DbLogger.log (message);
		if (isDebug ())
		{
			System.out.println (message);
			Thread.dumpStack ();
		}
	}


	public static void logException (String message, Throwable throwable)
	{
		// The message is joined by a newline to the text looked up under the key "Exception" and
		// then the throwable's toString.
		String fullMessage = message + "\n" + NdStrings.lookup ("Exception") + throwable;
		DbLogger.log (fullMessage);
		if (isDebug ())
		{
			System.out.println (fullMessage);
			throwable.printStackTrace ();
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
	 * Starts off and is shared by all callers.
	 */
	private static boolean debug = false;
}
