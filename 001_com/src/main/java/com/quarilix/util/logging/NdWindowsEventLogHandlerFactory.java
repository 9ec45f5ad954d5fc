/*
 * Collects settings for a handler, by default NdWindowsEventLogHandler, and builds it by passing
 * them as constructor arguments.
 */
package com.quarilix.util.logging;

public class NdWindowsEventLogHandlerFactory extends NdLogHandlerFactory {
  private String loggerName;
  private String sourceName;
  private String machineName;

  public NdWindowsEventLogHandlerFactory() {
    this("com.quarilix.util.logging.NdWindowsEventLogHandler");
  }

  public NdWindowsEventLogHandlerFactory(String handlerClassName) {
    this(handlerClassName, null);
  }

  public NdWindowsEventLogHandlerFactory(String handlerClassName, Object[] args) {
    super(handlerClassName, args);
    // Set after the superclass constructor, so it replaces any id set there.
    handlerId = "eventLogHandler";
  }

  public void setLoggerName(String loggerName) {
    this.loggerName = loggerName;
  }

  public String getLoggerName() {
    return loggerName;
  }

  public void setSourceName(String sourceName) {
    this.sourceName = sourceName;
  }

  public String getSourceName() {
    return sourceName;
  }

  public void setMachineName(String machineName) {
    this.machineName = machineName;
  }

  public String getMachineName() {
    return machineName;
  }

  @Override
  public synchronized NdLogHandler createLogHandler() {
    // An unset level becomes INFO. The five values go in the order level, id, logger name, source
    // name, machine name, which the handler class's constructor must accept. Unset names are
    // passed as null.
    NdLogLevel level = logLevel == null ? NdLogLevel.INFO : logLevel;

    return createLogHandler(new Object[] { level, handlerId, loggerName,
        sourceName, machineName });

  }

}
