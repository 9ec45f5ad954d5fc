package com.quarilix.util.logging;

import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;

/**
 * A StreamLogHandler for logging to the console.
 * <p/>
 * <p>This class is a subclass of NdStreamLogHandler, and has the same format property with the same defaults.
 * <br/>
 * The following properties are also used:
 * <ul>
 * <li>stdOut: Boolean; logs standard output or standard error (default)</li>
 * </ul>
 */

public class NdConsoleLogHandler extends NdStreamLogHandler
{
	/**
	 * Constructs a console log handler with this log level. Since no format is specified, default format is used.
	 * Logs to standard error by default
	 *
	 * @param level the level of logging to be recorded
	 */
	public NdConsoleLogHandler(NdLogLevel level)
	{
		// A null id is passed through to the stream handler constructor.
		this(level, null);
	}

	/**
	 * Constructs a console log handler with a custom ID and this log level. Since no format is specified, default format is used.
	 * Logs to standard error by default
	 *
	 * @param level the level of logging to be recorded
	 * @param id The ID of the log handler
	 */
	public NdConsoleLogHandler(NdLogLevel level, String id)
	{
		super(level, id);
		try
		{
			// Standard error is the starting stream, matching the false default of stdOut.
			setOutputStream(System.err);
		}
		catch (IOException e)
		{
			throw new NdWrappedRuntimeException(e);
		}
	}

	/**
	 * Sets whether the stream is standard output (true) or standard error (false).
	 *
	 * @param stdOut If true, logs to standard output. If false, logs to standard error
	 */
	public void setStdOut(boolean stdOut)
	{
		// Only switches streams on an actual change, so repeated calls with the same value do not
		// reset the output stream.
		if (this.stdOut != stdOut)
		{
			try
			{
				if (stdOut)
				{
					setOutputStream(System.out);
				}
				else
				{
					setOutputStream(System.err);
				}
			}
			catch (IOException e)
			{
				throw new NdWrappedRuntimeException(e);
			}
		}
		this.stdOut = stdOut;
	}

	/**
	 * Returns whether the log handler writes to the standard output or standard error.
	 *
	 * @return <code>true</code> if output is stdout, <code>false</code> if stderr
	 */
	public boolean getStdOut()
	{
		return stdOut;
	}

	/**
	 * Logs a record, setting some or all properties (others will have defaults applied).
	 *
	 * @param record The log record
	 */
	@Override
	public void log(NdLogRecord record)
	{
		// The counter is static and shared by every console handler, and the increment is not
		// synchronized, so concurrent callers may get the same number.
		record.setSequenceNumber(sequenceCounter++);
		super.log(record);
		// Flushed per record so console output appears immediately rather than sitting in a
		// buffer.
		flush();
	}

	/**
	 * Flushes the log.
	 * <p/>
	 * <p> Since stdout and stderr can't be closed, the log is just flushed
	 */
	@Override
	public synchronized void close() throws IOException
	{
		// The standard streams are left open; closing them would silence every later writer in the
		// process.
		flush();
	}

	/**
	 * Flushes and closes the handler
	 */
	@Override
	protected synchronized void flushAndClose() throws IOException
	{
		flush();
	}

	private boolean stdOut; // default is stderr

	/**
	 * Starts at 0 for each class load and is not reset by close.
	 */
	private static long sequenceCounter = 0;
}
