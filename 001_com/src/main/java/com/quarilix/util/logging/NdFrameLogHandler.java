package com.quarilix.util.logging;

import com.quarilix.system.NdFrameLog;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.io.IOException;

/**
 * An NdFrameLogHandler that writes to an NdFrameLog.
 */
public class NdFrameLogHandler implements NdLogHandler
{
	/**
	 * Creates a FrameLogHandler.
	 * <p/>
	 * <p><code>NdFrameLogHandler</code> allows specifying a level of log and a frame log specific ID parameter
	 *
	 * @param level The level of log to be recorded
	 */
	public NdFrameLogHandler(NdLogLevel level)
	{
		this(level, "FrameLog");
	}

	/**
	 * Creates a FrameLogHandler with the given ID and the given level of logging.
	 * <p/>
	 * <p><code>NdFrameLogHandler</code> allows specifying a level of log and a frame log specific ID parameter
	 *
	 * @param level The level of logging to be recorded
	 * @param id    The frame log ID
	 */
	public NdFrameLogHandler(NdLogLevel level, String id)
	{
		this.id = id;
		this.level = level;
		// The frame log is created at construction, so one is made per handler even if nothing is
		// logged.
		this.frameLog = new NdFrameLog(id, false);
	}

	/**
	 * Returns the loghandler's id.
	 *
	 * @return id The loghandler's id
	 */
	@Override
	public String getId()
	{
		return id;
	}

	/**
	 * Logs a record, setting some or all properties (others will have defaults applied).
	 *
	 * @param record The log record
	 */
	@Override
	public void log(NdLogRecord record)
	{
		writeRecord(record);
	}

	/**
	 * Returns the lowest level being logged.
	 *
	 * @return log level The level of logging being recorded
	 */
	@Override
	public NdLogLevel getLevel()
	{
		return level;
	}

	/**
	 * Sets the lowest level of logging that will be recorded.
	 *
	 * @param level The level of logging to be recorded
	 */
	@Override
	public void setLevel(NdLogLevel level)
	{
		this.level = level;
	}

	/**
	 * Writes the record to the log.
	 *
	 * @param record Log record
	 */
	private void writeRecord(NdLogRecord record)
	{
		// Records below the handler level are dropped here, since nothing else filters them.
		if (!NdNamedLogger.isLogLevelEnabled(level, record.getLevel()))
		{
			return;
		}

		frameLog.writeln(record.getMessage());

		if (record.getUserData() != null)
		{
			Object userData = record.getUserData();
			// Throwables are written as full stack traces; other user data uses toString.
			if (userData instanceof Throwable)
			{
				frameLog.writeln(NdWrappedExceptionSupport.getStackTrace((Throwable) userData));
			}
			else
			{
				frameLog.writeln(userData.toString());
			}
		}
	}

	/**
	 * Closes the log.
	 */
	@Override
	public void close() throws IOException
	{
		frameLog.close();
	}

	private String id;
	private NdLogLevel level;
	private NdFrameLog frameLog;
}
