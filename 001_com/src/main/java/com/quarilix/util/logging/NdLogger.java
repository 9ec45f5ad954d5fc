/*
 * Provides one pair of calls per level, each with and without an attached object, beside log for
 * an explicit level or a prebuilt record; addHandler, removeHandler and getHandlers manage the
 * handlers that receive records, while getLevel, setLevel and close cover the logger itself.
 */
package com.quarilix.util.logging;

import java.io.IOException;

/**
 * A logger at a level, handing the records it makes to its handlers.
 */
public interface NdLogger
{
	void fine(String msg);

	void fine(String msg, Object obj);

	void finer(String msg);

	void finer(String msg, Object obj);

	void finest(String msg);

	void finest(String msg, Object obj);

	void info(String msg);

	void info(String msg, Object obj);

	void warning(String msg);

	void warning(String msg, Object obj);

	void severe(String msg);

	void severe(String msg, Object obj);

	void log(NdLogLevel logLevel, String msg);

	void log(NdLogLevel logLevel, String msg, Object obj);

	void log(NdLogRecord logRecord);

	void addHandler(NdLogHandler handler);

	void removeHandler(NdLogHandler handler);

	NdLogHandler[] getHandlers();

	NdLogLevel getLevel();

	void setLevel(NdLogLevel level);

	void close() throws IOException;
}
