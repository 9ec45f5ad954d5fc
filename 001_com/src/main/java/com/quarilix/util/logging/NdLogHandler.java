package com.quarilix.util.logging;

import java.io.IOException;

/**
 * Receives the log records of the loggers it is attached to and writes those at or above its
 * level to its destination.
 */
public interface NdLogHandler
{
	String getId();

	/**
	 * Records below the handler's level are not written.
	 */
	void log(NdLogRecord record);

	NdLogLevel getLevel();

	void setLevel(NdLogLevel level);

	void close() throws IOException;
}
