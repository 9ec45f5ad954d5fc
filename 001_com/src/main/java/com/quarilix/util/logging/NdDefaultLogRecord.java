package com.quarilix.util.logging;

/**
 * Default implementation of the NdLogRecord.
 */
public class NdDefaultLogRecord implements NdLogRecord
{
	/**
	 * Constructs a log record using user date/time.
	 *
	 * @param millis         The date/time of the event
	 * @param sequenceNumber The sequence number of the log record
	 * @param message        The log message
	 */
	public NdDefaultLogRecord(long millis, long sequenceNumber, NdLogLevel level, String message, Object userData)
	{
		// Delegates with a null logger name, so getLoggerName returns null until setLoggerName is
		// called.
		this(null, millis, sequenceNumber, level, message, userData);
	}

	/**
	 * Constructs a log record using user date/time.
	 *
	 * @param loggerName     The name the logger which is associated with this log record
	 * @param millis         The date/time of the event
	 * @param sequenceNumber The sequence number of the log record
	 * @param message        The log message
	 * @param userData       Any user data, usually a Throwable
	 */
	public NdDefaultLogRecord(String loggerName, long millis, long sequenceNumber, NdLogLevel level, String message, Object userData)
	{
		// Values are stored as given; userData is kept by reference, not copied.
		this.millis = millis;
		this.sequenceNumber = sequenceNumber;
		this.message = message;
		this.userData = userData;
		this.level = level;
		this.loggerName = loggerName;
	}

	@Override
	public String getLoggerName()
	{
		return loggerName;
	}

	public void setLoggerName(String loggerName)
	{
		this.loggerName = loggerName;
	}

	@Override
	public String getMessage()
	{
		return message;
	}

	@Override
	public void setMessage(String message)
	{
		this.message = message;
	}

	@Override
	public Object getUserData()
	{
		return userData;
	}

	@Override
	public void setUserData(Object userData)
	{
		this.userData = userData;
	}

	@Override
	public NdLogLevel getLevel()
	{
		return level;
	}

	@Override
	public void setLevel(NdLogLevel level)
	{
		this.level = level;
	}

	@Override
	public long getSequenceNumber()
	{
		return sequenceNumber;
	}

	@Override
	public void setSequenceNumber(long sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public long getMillis()
	{
		return millis;
	}

	@Override
	public void setMillis(long millis)
	{
		this.millis = millis;
	}

	private long millis;
	private long sequenceNumber;
	private String loggerName;
	private String message;
	private NdLogLevel level;
	private Object userData;
}
