package com.quarilix.util.logging;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.io.IOException;

/**
 * The AdvisorLogger defines basic logging configuration.
 */
public class AdvisorLogger {
  /** {@value} */
  public static final String ADVISOR_LOGGER_NAME = "advisorLogger";
  /** {@value} */
  public static final String DEFAULT_FILE_NAME = "advisor.log";
  private static final NdLogLevel DEFAULT_LEVEL = NdLogLevel.WARNING;
  private static final String DEFAULT_PATTERN = "%d{dd MMM yyyy HH:mm:ss,SSS} [%t] %-5p %c %x - %m%n";
  /**
   * The default limit is 1 MiB: 1 * 1024 * 1024 = 1048576 bytes per file before rollover.
   */
  private static final int DEFAULT_LIMIT = 1 * 1024 * 1024;

  private String fileName = DEFAULT_FILE_NAME;
  private NdLogLevel level = DEFAULT_LEVEL;
  private String location = NdSystemProperties.getAdvisorHome();
  private String pattern =  DEFAULT_PATTERN;
  private int limit =  DEFAULT_LIMIT;
  private int count = 10;
  /**
   * The dirty flag marks a setting change; the logger is rebuilt lazily on the next log call.
   */
  private boolean dirty = true;

  private NdLogger logger;
  private NdLogManager logManager;
  private NdLoggerConfig defaultLoggerConfig;

  private static AdvisorLogger instance = null;
  private static String fileLogHandlerClassName;

  static {
    // The file handler uses log4net when .NET support is on and Log4j otherwise; this is fixed
    // once when the class loads.
    if(NdDotNETLib.isDotNETSupportEnabled()) {
      fileLogHandlerClassName = "com.quarilix.util.logging.NdLog4netFileLogHandler";
    } else {
      fileLogHandlerClassName = "com.quarilix.util.logging.NdLog4JFileLogHandler";
    }
  }
  
  private AdvisorLogger() {
    initialize();
  }

  /**
   * Return the AdvisorLogger instance
   * 
   * @return The AdvisorLogger instance
   */
  public static AdvisorLogger getInstance() {
    // The instance is created lazily without synchronization, so concurrent first calls can build
    // more than one instance.
    if (instance == null) {
      instance = new AdvisorLogger();
    }
    return instance;
  }

  private void initialize() {
    String enableLog = NdSystemProperties.getSystemProperty("nd.enableUILogging");
    // Only when nd.enableUILogging is "true" is the logger built eagerly at FINEST; otherwise
    // logger stays null until a setter marks the object dirty.
    if(enableLog != null && enableLog.equalsIgnoreCase("true")) {
      level = NdLogLevel.FINEST;
      logger = createLogger(getDefaultLoggerConfig());
    } else {
      level = DEFAULT_LEVEL;
    }
    dirty = false;
  }

  /**
   * Gets the log level.
   * 
   * @return NdLogLevel - NdLogLevel.WARNING by default
   */
  public NdLogLevel getLevel() {
    return level;
  }

  /**
   * Sets the log level
   */
  public void setLevel(NdLogLevel level) {
    this.level = level;
    dirty = true;
  }

  /**
   * Gets the log file location.
   * 
   * @return String
   */
  public String getLocation() {
    return location;
  }

  /**
   * Sets the log file location.
   * 
   * @param location
   *          The log file location
   */
  public void setLocation(String location) {
    // A null or empty value is ignored and leaves the current value and the dirty flag unchanged.
    if (location != null && location.length() > 0) {
      this.location = location;
      dirty = true;
    }
  }

  /**
   * Gets the log file name
   * 
   * @return file name
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * Sets the log file name
   */
  public void setFileName(String fileName) {
    if (fileName != null && fileName.length() > 0) {
      this.fileName = fileName;
      dirty = true;
    }
  }

  /**
   * Gets the log file pattern.
   * 
   * @return Pattern
   */
  public String getPattern() {
    return pattern;
  }

  /**
   * Sets the log file pattern.
   */
  public void setPattern(String pattern) {
    if (pattern != null && pattern.length() > 0) {
      this.pattern = pattern;
      dirty = true;
    }
  }

  /**
   * Gets the log file limit
   * 
   * @return Limit in bytes
   */
  public int getLimit() {
    return limit;
  }

  /**
   * Sets the log file limit
   */
  public void setLimit(int limit) {
    // Zero or a negative value is ignored.
    if (limit > 0) {
      this.limit = limit;
      dirty = true;
    }
  }

  /**
   * Gets the log file count
   * 
   * @return The number of rollover files
   */
  public int getCount() {
    return count;
  }

  /**
   * Sets the log file count - i.e. number of rollover files.
   */
  public void setCount(int count) {
    if (count > 0) {
      this.count = count;
      dirty = true;
    }
  }

  /**
   * Logs a message to file with a given level
   */
  public void log(String message, NdLogLevel level) {
    logWithData(message, level, null);
  }

  /**
   * Logs a message to file with a given level and some additional data
   */
  public void logWithData(String message, NdLogLevel level, Object userData) {
    // Rebuilding closes the previous logger and manager, so changed settings take effect on the
    // next message.
    if (dirty) {
      logger = createLogger(getDefaultLoggerConfig());
      dirty = false;
    }

    // With no logger yet, the message is silently dropped.
    if (logger != null) {
      logger.log(level, message, userData);
    }
  }

  protected NdLogger createLogger(Object loggerConfig) {

    if (!(loggerConfig instanceof NdLoggerConfig)) {
      throw new IllegalArgumentException(NdStrings.format(
          "IllegalLoggerConfig", NdLoggerConfig.class.getName()));
    }

    NdLoggerConfig _loggerConfig = (NdLoggerConfig) loggerConfig;
    // Any config not named advisorLogger is replaced by the shared default, so the advisor
    // settings always apply to the advisor config.
    if (!ADVISOR_LOGGER_NAME.equals(((NdLoggerConfig) loggerConfig).getName())) {
      _loggerConfig = getDefaultLoggerConfig();
    }

    _loggerConfig.setLogLevel(getLevel().getName());

    // create defaults for handlers
    NdFileLogHandlerFactory fileHandler = new NdFileLogHandlerFactory(fileLogHandlerClassName);
    fileHandler.setLogLevel(getLevel().getName());
    fileHandler.setId(ADVISOR_LOGGER_NAME);
    fileHandler.setAppend(true);
    fileHandler.setFileName(getFileName());
    if (getLocation() != null) {
      File file = new File(getLocation());
      // The directory is created ahead of time so the file handler can open its file there; a
      // failed mkdirs is not checked.
      if (!file.exists()) {
        file.mkdirs();
      }
      fileHandler.setLocation(getLocation());
    }
    fileHandler.setLimit(getLimit());
    fileHandler.setCount(getCount());
    fileHandler.setPattern(getPattern());
    _loggerConfig.setFileLogHandlerFactory(new NdFileLogHandlerFactory[] { fileHandler });

    try {
      // The previous logger and manager are closed before new ones are made, so the log file is
      // not held twice; close errors are ignored.
      if (logger != null) {
        logger.close();
      }

      if (logManager != null) {
        logManager.close();
      }
    } catch (IOException e) {
      // do nothing
    }

    logManager = new NdLogManagerFactory().createLogManager();
    this.logger = logManager.getLogger(_loggerConfig);

    if (!ADVISOR_LOGGER_NAME.equals(_loggerConfig.getName())) {
      this.logger = logManager.getLogger(getDefaultLoggerConfig());
    }

    // The logger level is set here as well as in the config, so the current level applies right
    // away.
    this.logger.setLevel(level);

    return this.logger;
  }

  private NdLoggerConfig getDefaultLoggerConfig() {
    if (defaultLoggerConfig == null) {
      NdLoggerConfig _loggerConfig = new NdLoggerConfig();
      _loggerConfig.setName(ADVISOR_LOGGER_NAME);
      defaultLoggerConfig = _loggerConfig;
    }

    return defaultLoggerConfig;
  }
}
