package com.quarilix.util.logging;

import com.quarilix.util.NdWrappedIOException;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A Java Logging API log handler.
 * <p/>
 * <p>The Java Logging API has a level hierarchy which maps directly to this level system.
 * The log handler control also wraps a java.util.logging.Handler to allow Java Logging
 * API functionality to be configurably used. Additionally, filters and formatters
 * for non-default log handler implementations may be specified.
 */
public class NdJavaLogHandler implements NdLogHandler
{
	/**
	 * Constructs a log handler for the given level of logging.
	 * A java.util.logging.ConsoleHandler is used.
	 *
	 * @param level the level of logging to be recorded
	 */
	public NdJavaLogHandler(NdLogLevel level)
	{
		this(level, null);
	}

	/**
	 * Constructs a log handler for the given level of logging.
	 * A java.util.logging.ConsoleHandler is used.
	 *
	 * @param level the level of logging to be recorded
	 * @param id    The ID of the log handler
	 */
	public NdJavaLogHandler(NdLogLevel level, String id)
	{
		this.level = level;
		this.id = id;
		this.handler = new ConsoleHandler();
	}

	/**
	 * Constructs a log handler for the given level of logging using the specified Java Logging API objects.
	 *
	 * @param level            the level of logging to be recorded
	 * @param handlerFactory   factory used to create the specified java.util.logging.Handler implementation
	 * @param formatterFactory factory used to create the java.util.logging.Formatter implementation
	 * @param filterFactory    factory used to create the java.util.logging.Filter implementation
	 */
	public NdJavaLogHandler(NdLogLevel level, String id, NdLogFactory handlerFactory, NdLogFactory formatterFactory,
			NdLogFactory filterFactory)
	{
		this.level = level;
		this.id = id;

		if (handlerFactory == null)
		{
			handler = new ConsoleHandler();
		}
		else
		{
			// The factory result is cast, so a factory producing another type fails with
			// ClassCastException.
			handler = (Handler) handlerFactory.createInstanceOfType(Handler.class);
		}

		if (formatterFactory != null)
		{
			formatter = (Formatter) formatterFactory.createInstanceOfType(Formatter.class);
			handler.setFormatter(formatter);
		}

		if (filterFactory != null)
		{
			filter = (Filter) filterFactory.createInstanceOfType(Filter.class);
			handler.setFilter(filter);
		}
	}

	/**
	 * Returns the log handler's id.
	 *
	 * @return id The log handler's id
	 */
	@Override
	public String getId()
	{
		return id;
	}

	/**
	 * Sets the java.util.logging.Handler to use.
	 *
	 * @param handler a java.util.logging.Handler
	 */
	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	/**
	 * Returns the java.util.logging.Handler being used.
	 *
	 * @return handler a java.util.logging.Handler
	 */
	public Handler getHandler()
	{
		return this.handler;
	}

	/**
	 * Logs a record, setting some or all properties (others will have defaults applied).
	 *
	 * @param record The log record
	 */
	@Override
	public void log(NdLogRecord record)
	{
		publishRecord(record);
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
	 * Returns the java.util.logging.Level equivalent of the given NdLoglevel.
	 *
	 * @return the java.util.logging.Level equivalent
	 */
	protected Level convertLevel(NdLogLevel level)
	{
		// Level.parse rejects names java.util.logging does not know, so every NdLogLevel name must
		// match a JUL level name.
		return Level.parse(level.getName());
	}

	/**
	 * Publishes the record into Java Logging API.
	 *
	 * @param record Log record
	 */
	private void publishRecord(NdLogRecord record)
	{
		// Filtered here first; the JUL handler level set below is a second, matching check.
		if (!NdNamedLogger.isLogLevelEnabled(this.level, record.getLevel()))
		{
			return;
		}

		LogRecord jlRec = new LogRecord(convertLevel(record.getLevel()), record.getMessage());

		if (record.getLoggerName() != null)
		{
			// Without a name, the JUL record keeps its default null logger name.
			jlRec.setLoggerName(record.getLoggerName());
		}

		// The level is pushed on every publish so setLevel takes effect without touching the
		// handler.
		this.handler.setLevel(convertLevel(this.level));
		this.handler.publish(jlRec);
	}

	/**
	 * Closes the log.
	 */
	@Override
	public void close() throws IOException
	{
		try
		{
			handler.close();
		}
		catch (SecurityException e)
		{
			// A JUL SecurityException is turned into an IO exception to fit the close contract.
			throw new NdWrappedIOException(e);
		}
	}

	private NdLogLevel level;
	private String id;
	private Handler handler;
	private Filter filter;
	private Formatter formatter;
}
