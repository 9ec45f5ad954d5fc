/*
 * Configures handlers that forward to a named, pre-registered logger; by default it uses the
 * java.util.logging variant.
 */
package com.quarilix.util.logging;

public class NdRegisteredLoggerLogHandlerFactory extends NdLogHandlerFactory {
  private String loggerName;

  public NdRegisteredLoggerLogHandlerFactory() {
    this("com.quarilix.util.logging.NdRegisteredJavaLoggerLogHandler"); //$NON-NLS-1$
  }

  public NdRegisteredLoggerLogHandlerFactory(String handlerClassName) {
    this(handlerClassName, null);
  }

  public NdRegisteredLoggerLogHandlerFactory(String handlerClassName,
      Object[] args) {
    super(handlerClassName, args);
    // Set after the superclass constructor, so it replaces any id set there.
    handlerId = "registeredLogHandler"; //$NON-NLS-1$
  }

  public void setLoggerName(String loggerName) {
    this.loggerName = loggerName;
  }

  public String getLoggerName() {
    return loggerName;
  }

  @Override
  public synchronized NdLogHandler createLogHandler() {
    // An unset level defaults to INFO. The array order (level, id, logger name) matches the
    // three-argument constructors of both registered-logger handlers.
    NdLogLevel level = logLevel == null ? NdLogLevel.INFO : logLevel;

    return createLogHandler(new Object[] { level, handlerId, loggerName });
  }

}
