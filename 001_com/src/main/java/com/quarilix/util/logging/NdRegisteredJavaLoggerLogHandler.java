/*
 * Forwards records to a java.util.logging Logger that must already be registered with the global
 * LogManager under the given name. The constructor looks the logger up once. Each record that
 * passes the handler's level is copied into a LogRecord and handed to that logger.
 */
package com.quarilix.util.logging;

import com.quarilix.dynobj.xml.NdConfigurationRuntimeException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class NdRegisteredJavaLoggerLogHandler implements NdLogHandler {
  private NdLogLevel level;
  private String loggerName;
  private String id;
  private Logger logger;

  public NdRegisteredJavaLoggerLogHandler(NdLogLevel level) {
    this(level, null, null);
  }

  public NdRegisteredJavaLoggerLogHandler(NdLogLevel level, String id,
      String loggerName) {
    this.level = level;
    this.id = id;
    this.loggerName = loggerName;

    // LogManager.getLogger only finds loggers already created and registered, so an unknown name
    // gives null and construction fails with a configuration error.
    logger = LogManager.getLogManager().getLogger(this.loggerName);
    if (logger == null) {
      throw new NdConfigurationRuntimeException(NdStrings.format("RegisteredLoggerNotFound", //$NON-NLS-1$
          this.loggerName));
    }
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public void log(NdLogRecord record) {
    publish(record);
  }

  @Override
  public NdLogLevel getLevel() {
    return level;
  }

  @Override
  public void setLevel(NdLogLevel level) {
    this.level = level;
  }

  /**
   * Level.parse accepts standard names such as WARNING, or integer strings, and throws
   * IllegalArgumentException for other names.
   */
  protected Level convertLevel(NdLogLevel level) {
    return Level.parse(level.getName());
  }

  private void publish(NdLogRecord record) {
    if(!NdNamedLogger.isLogLevelEnabled(level, record.getLevel()))
      return;

    // Only the level, message and logger name are carried over; user data is not passed on.
    LogRecord _record = new LogRecord(convertLevel(record.getLevel()),
        record.getMessage());
    if (record.getLoggerName() != null) {
      _record.setLoggerName(record.getLoggerName());
    }

    logger.log(_record);
  }

  @Override
  public void close() throws IOException {
  }
}
