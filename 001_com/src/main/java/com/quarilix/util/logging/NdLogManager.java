package com.quarilix.util.logging;

import java.io.IOException;

/**
 * Gives loggers by name (or class, with an optional id, or from a logger configuration) and
 * keeps the log handlers registered under an id.
 */
public interface NdLogManager
{
	NdLogger getLogger(Class c);

	NdLogger getLogger(Class c, String id);

	NdLogger getLogger(String name);

	NdLogger getLogger(String category, String id);

	NdLogger getLogger(NdLoggerConfig loggerConfig);

	/**
	 * Looks up a logger already registered under the key.
	 */
	NdLogger getRegisteredLogger(String hashKey);

	/**
	 * A handler registered here is found again by the same id through getLogHandler.
	 */
	void registerLogHandler(String id, NdLogHandler logHandler);

	NdLogHandler getLogHandler(String id);

	String[] getRegisteredLoggerNames();

	void close() throws IOException;
}
