package com.quarilix.util.logging;

import com.quarilix.dynobj.xml.NdXmlConfigurableFactory;

/**
 * The log handler factory creates <code>NdLogHandler</code> instances. It
 * takes a class name of some class implementing the <code>NdLogHandler</code>
 * interface and creates an instance of that class. The instance will then be
 * used by the logger to perform the log operations.
 * <p>
 * A log handler is a user defined class implementing <code>NdLogHandler</code> 
 * interface.
 */
public class NdLogHandlerFactory extends NdXmlConfigurableFactory
{
  /** Logging level used to configure the log handlers. */
  protected NdLogLevel logLevel = NdLogLevel.INFO;

  /** The log handler's id. */
  protected String handlerId = "logHandler";
  
  /**
   * Lets callers tell an explicit level from the INFO default even when both hold the same value.
   */
  private boolean logLevelConfigured;
  
  /**
   * Creates a factory for the default implementation of NdLogHandler.
   */
  public NdLogHandlerFactory()
  {
    this("com.quarilix.util.logging.NdConsoleLogHandler");
  }

  /**
   * Creates a factory for the class of type NdLogHandler with name
   * specified by the <code>logHandlerClassName</code> parameter.
   * 
   * @param logHandlerClassName the name of the class to use when creating
   *                            log handlers
   */
  public NdLogHandlerFactory(String logHandlerClassName)
  {
    this(logHandlerClassName, null);
  }

  /**
   * Creates a factory for the class of type NdLogHandler with
   * specified name and arguments.
   * 
   * @param logHandlerClassName the name of the class to use when creating
   *                            log handlers
   * @param args object array of the arguments of the constructors
   */
  public NdLogHandlerFactory(String logHandlerClassName, Object[] args)
  {
    super(logHandlerClassName, args);
  }

  /**
   * Sets the identifier for the log handler created by the factory.
   * 
   * @param handlerId identifier for the Java log handler
   */
  public void setId(String handlerId)
  {
    this.handlerId= handlerId;
  }

  /**
   * Gets the identifier for the log handlers created by the factory.
   * 
   * @return the identifier for the log handlers created by the factory
   */
  public String getId()
  {
    return handlerId;
  }

  /**
   * Sets the minimum log level for the log handlers created by the factory.
   * 
   * @param logLevel log level for the Java log handler
   */
  public void setLogLevel(String logLevel)
  {
    // An unknown name throws IllegalArgumentException, and logLevelConfigured then stays
    // unchanged.
    this.logLevel = NdLogLevel.parse(logLevel);
    logLevelConfigured = true;
  }

  /**
   * Gets the minimum log level for the log handlers created by the factory.
   * 
   * @return  the minimum log level for the log handlers created by the factory
   */
  public String getLogLevel()
  {
    if (logLevel != null)
      return logLevel.toString();
    else
      return null;
  }

  /**
   * Creates a new instance of a class of the specified name and returns it as 
   * an instance of the NdLogHandler class.
   * 
   * @return the new log handler
   */
  public synchronized NdLogHandler createLogHandler()
  {
    // A factory that was never configured passes (INFO, "logHandler") to a two-argument
    // constructor of the handler class.
    return createLogHandler(new Object[] { logLevel, handlerId });
  }
  
  /**
   * Creates an instance of the class type associated with this factory using the supplied
   * argument list followed by the configured arguments.  The combined list has to 
   * correspond to one of the constructors in the associated class.
   * 
   * @param args array of arguments passed to the log handler's constructor
   * @return a new log handler
   */
  protected NdLogHandler createLogHandler(Object[] args)
  {
    // The combined argument count changes with each call's arguments, so a cached constructor from
    // an earlier call could no longer fit.
    resetConstructorCache();
    Object[] javaMethodArg = getJavaMethodArg();
    
    if (javaMethodArg == null)
      javaMethodArg = new Object[0];

    // Caller arguments come first, e.g. 2 given plus 1 configured gives 3 constructor arguments in
    // that order.
    Object[] allArgs = new Object[javaMethodArg.length + args.length];
    System.arraycopy(args, 0, allArgs, 0, args.length);
    System.arraycopy(javaMethodArg, 0, allArgs,
                     args.length, javaMethodArg.length);

    // A class with no constructor matching the combined list fails here.
    return (NdLogHandler)newInstance(allArgs);
  }
  
  /**
   * This method indicates that the logging level was set in the factory
   * configuration.
   */
  public boolean isLogLevelConfigured()
  {
    return logLevelConfigured;
  }
}
