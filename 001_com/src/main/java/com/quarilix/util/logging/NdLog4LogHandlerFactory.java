package com.quarilix.util.logging;

import com.quarilix.objects.dotnet.NdDotNETLib;

/**
 * Builds handlers through the six-argument constructor (level, id, category, appender, layout and
 * filter factories), followed by any configured arguments.
 */
public class NdLog4LogHandlerFactory extends NdLogHandlerFactory
{
  /** default implementation class name for the log handler */
  private static String defaultHandlerClass;
  
  /** default id for the log handler */
  private static String defaultHandlerId;
  
  /** Name of the category used by log4J to log messages */
  private String categoryName;
  
  static
  {
    // The implementation is chosen once when the class loads; changing .NET support later has no
    // effect on new factories.
    if (NdDotNETLib.isDotNETSupportEnabled())
    {
      defaultHandlerClass = "com.quarilix.util.logging.NdLog4netLogHandler";
      defaultHandlerId = "log4netLogHandler";
    }
    else
    {
      defaultHandlerClass = "com.quarilix.util.logging.NdLog4JLogHandler";
      defaultHandlerId = "log4JLogHandler";
    }
  }
  
  /** factory used to create the <code>Appender</code> instance */
  private NdLogFactory appenderFactory;
  
  /** factory used to create the <code>Layout</code> instance */
  private NdLogFactory layoutFactory;
  
  /** factory used to create the <code>Filter</code> instance */
  private NdLogFactory filterFactory;
    
  /**
   * Creates a factory for the default Log4j or Log4net log handler.
   */
  public NdLog4LogHandlerFactory()
  {
    this(defaultHandlerClass);
  }
  
  /**
   * Creates a factory for the class of type NdLogHandler with name
   * specified by the <code>logHandlerClassName</code> parameter.
   * 
   * @param logHandlerClassName the name of the class to use when creating
   *                            log handlers
   */
  public NdLog4LogHandlerFactory(String logHandlerClassName)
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
  public NdLog4LogHandlerFactory(String logHandlerClassName, Object[] args)
  {
    super(logHandlerClassName, args);
    // Overrides the base default id, so setId must be called after construction to take effect.
    handlerId = defaultHandlerId;
  }
  
  /**
   * Sets the name of the log4j category used for log handler.
   * 
   * @param categoryName the name for the category
   */
  public void setCategoryName(String categoryName)
  {
    this.categoryName = categoryName;
  }
  
  /**
   * Gets the name of the log4j category used for log handler.
   * 
   * @return the name for the category
   */
  public String getCategoryName()
  {
    return categoryName;
  }

  /**
   * Set the factory to create the <code>Appender</code> of the log4j framework
   * @param appenderFactory <code>Appender</code> factory
   */
  public void setAppenderFactory(NdLogFactory appenderFactory)
  {
    this.appenderFactory = appenderFactory;
  }
  
  /**
   * Returns the factory to create the <code>Appender</code> of the log4j framework
   */
  public NdLogFactory getAppenderFactory()
  {
    return appenderFactory;
  }
  
  /**
   * Set the factory to create the <code>Layout</code> of the log4j framework
   * @param layoutFactory <code>Layout</code> factory
   */
  public void setLayoutFactory(NdLogFactory layoutFactory)
  {
    this.layoutFactory = layoutFactory;
  }
  
  /**
   * Returns the factory to create the <code>Layout</code> of the log4j framework
   */
  public NdLogFactory getLayoutFactory()
  {
    return layoutFactory;
  }
  
  /**
   * Set the factory to create the <code>Filter</code> of the log4j framework
   * @param filterFactory <code>Filter</code> factory
   */
  public void setFilterFactory(NdLogFactory filterFactory)
  {
    this.filterFactory = filterFactory;
  }
  
  /**
   * Returns the factory to create the <code>Filter</code> of the log4j framework
   */
  public NdLogFactory getFilterFactory()
  {
    return filterFactory;
  }
  
  /**
   * Creates the log4j log handler.
   * @see com.quarilix.util.logging.NdLogHandlerFactory#createLogHandler()
   */
  @Override
  public synchronized NdLogHandler createLogHandler()
  {
    // A null level falls back to INFO here, whereas the base class passes its level through
    // unchanged.
    NdLogLevel level = 
      logLevel == null ? NdLogLevel.INFO : logLevel;
    
    // The order must match the six-argument NdLog4JLogHandler constructor; any configured
    // arguments are appended after these.
    return createLogHandler(
      new Object[] { level, handlerId, categoryName, appenderFactory, layoutFactory, filterFactory});

  }
}
