package com.quarilix.util.logging;

/**
 * One logged event: its level, message, attached data (usually a Throwable), time, sequence
 * number and the name of the logger that made it.
 */
public interface NdLogRecord
{
	String getLoggerName();

	String getMessage();

	void setMessage(String message);

	/**
	 * Usually a Throwable attached to the message, but it may be any object.
	 */
	Object getUserData();

	void setUserData(Object userData);

	NdLogLevel getLevel();

	void setLevel(NdLogLevel level);

	long getSequenceNumber();

	void setSequenceNumber(long sequenceNumber);

	long getMillis();

	void setMillis(long millis);
}
