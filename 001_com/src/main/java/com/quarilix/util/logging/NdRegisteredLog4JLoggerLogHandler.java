/*
 * Forwards records to a Log4j 2 logger whose name must appear in the active configuration. The
 * constructor checks the configuration first, then fetches the logger. Each record passing the
 * handler's level is logged with its level mapped from java.util.logging integer values, and
 * Throwable user data is attached as the exception.
 */
package com.quarilix.util.logging;

import com.quarilix.dynobj.xml.NdConfigurationRuntimeException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;

public class NdRegisteredLog4JLoggerLogHandler implements NdLogHandler {
  private NdLogLevel level;
  private String id;
  private Logger logger;

  public NdRegisteredLog4JLoggerLogHandler(NdLogLevel level) {
    this(level, null, null);
  }

  public NdRegisteredLog4JLoggerLogHandler(NdLogLevel level, String id,
      String loggerName) {
    this.level = level;
    this.id = id;
    boolean found = false;
    // The cast succeeds only with the Log4j core context; any other implementation counts as not
    // found. containsKey matches configured logger names, not loggers that merely inherit from the
    // root.
    try {
      found = ((LoggerContext) LogManager.getContext(false)).getConfiguration()
          .getLoggers().containsKey(loggerName);
    } catch (ClassCastException ex) {
      found = false;
    }
    if (!found) {
      throw new NdConfigurationRuntimeException(NdStrings.format(
          "RegisteredLoggerNotFound", loggerName));
    }
    logger = LogManager.getLogger(loggerName);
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
   * The fine levels collapse onto DEBUG, e.g. 300 (FINEST) and 700 (CONFIG) both give DEBUG, while
   * 900 (WARNING) gives WARN. Any unlisted value, such as a custom 850, falls back to INFO.
   */
  protected Level convertLevel(NdLogLevel level) {
    // map the java.util.logging style integer levels to log4j levels
    switch (level.intValue()) {
    case Integer.MIN_VALUE:
      return Level.ALL;
    case 300:
      return Level.DEBUG;
    case 400:
      return Level.DEBUG;
    case 500:
      return Level.DEBUG;
    case 700:
      return Level.DEBUG;
    case 800:
      return Level.INFO;
    case 900:
      return Level.WARN;
    case 1000:
      return Level.ERROR;
    case Integer.MAX_VALUE:
      return Level.OFF;
    default:
      return Level.INFO;
    }
  }

  private void publish(NdLogRecord record) {
    if(!NdNamedLogger.isLogLevelEnabled(level, record.getLevel()))
      return;
    logRecord(record.getLevel(), record.getMessage(), record.getUserData());
  }

  /**
   * Non-Throwable user data is dropped, and only the message is logged.
   */
  private void logRecord(NdLogLevel level, String msg, Object userData) {

    Throwable thrown = null;
    if (userData instanceof Throwable) {
      thrown = (Throwable) userData;
    }

    if (thrown != null) {
      logger.log(convertLevel(level), msg, thrown);
    } else {
      logger.log(convertLevel(level), msg);
    }
  }

  @Override
  public void close() {
  }
}
