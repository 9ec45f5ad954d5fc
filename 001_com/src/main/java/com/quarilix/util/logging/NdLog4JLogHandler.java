package com.quarilix.util.logging;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.message.SimpleMessage;

/**
 * Records are filtered by this handler's own level and then written directly to its appender; the
 * Log4j logger looked up in the constructors is never consulted when records are written.
 */
public class NdLog4JLogHandler implements NdLogHandler
{
  /** The logging level at or above which the handler will log messages. */
  private NdLogLevel level;
  
  /** the handler's id **/
  private String id;
  
  /** the category name used by Log4J */
  private String loggerName;
  
  /** Appender for the log4j framework */
  private Appender appender;
  
  /** Layout for log records */
  private Layout layout = null;
  
  /** Filter for the log records */
  private Filter filter = null;
  
  /** Logger for the log4j framework */
  private Logger logger;
  
  /**
   * Constructs a log handler with default appender, layout and filter.
   * 
   * @param level the minimum logging level for this handler. 
   * 		Log records having a level lower than the one specifies
   * 		will be ignored.
   */
	public NdLog4JLogHandler(NdLogLevel level)
	{
		// A null id and a null category, so records go through the root logger and getId returns
		// null.
		this(level,null,null);
	}
	
	/**
	 * Constructs a log handler with default appender, layout and filter
   * using the specific categoryName for the internal logger.
	 * 
	 * @param level the minimum logging level for this handler. 
	 * 		Log records having a level lower than the one specifies
	 * 		will be ignored.
	 * @param categoryName the name of the log4j category to which
	 * 		the log handler will be attached. If the name is <code>null</code> 
	 * 		the root category will  be used.
	 */
	public NdLog4JLogHandler(NdLogLevel level, String categoryName)
	{
		this(level, null, categoryName);
	}
  
  /**
   * Constructs a log handler with a defined layout.
   * 
   * @param level the minimum logging level for this handler. 
   * 		Log records having a level lower than the one specifies
   * 		will be ignored.
   * @param categoryName the name of the log4j category to which
   * 		the log handler will be attached. If the name is <code>null</code> 
   * 		the root category will  be used.
   * @param id the handler's id
   * @param layoutPattern the pattern used to format log records
   */
  public NdLog4JLogHandler(NdLogLevel level, String categoryName, 
                                String id, String layoutPattern)
  {
    // Argument order differs from the other constructors: the caller's categoryName goes second
    // and id third in the delegated call.
    this(level, id, categoryName);
    if(layoutPattern != null)
    {
      layout = PatternLayout.newBuilder().withPattern(layoutPattern).build();
      // A layout pattern replaces the default appender with one that writes to System.err; a null
      // pattern keeps the default console appender.
      appender = ((ConsoleAppender.Builder)ConsoleAppender.newBuilder()
          .setTarget(ConsoleAppender.Target.SYSTEM_ERR)
          .setLayout(layout).setName("Console")).build();
    }
  }
  
  /**
   * Constructs a log handler with default appender, layout and filter.
   * 
   * @param level the minimum logging level for this handler. 
   * 		Log records having a level lower than the one specifies
   * 		will be ignored.
   * @param id the handler's id
   * @param categoryName the name of the log4j category to which
   * 		the log handler will be attached. If the name is <code>null</code> 
   * 		the root category will  be used.
   */
  public NdLog4JLogHandler(NdLogLevel level, String id, String categoryName) 
  {
    this.level= level;
    this.id = id;
    
    // set Logger
    loggerName = categoryName;
    if(loggerName != null)
    {
      logger = LogManager.getLogger(loggerName);
    }
    else
    {
      logger = LogManager.getRootLogger();
    } 
    // With a null layout Log4j supplies its default pattern layout.
    appender = ConsoleAppender.createDefaultAppenderForLayout(null);
  }

  /**
   * Constructs a log handler whose appender, layout and filter are created
   * by the given factories.
   * 
   * @param level the minimum logging level for this handler. 
   * 		Log records having a level lower than the one specifies
   * 		will be ignored.
   * @param id the handler's id
   * @param categoryName the name of the log4j category to which
   * 		the log handler will be attached. If the name is <code>null</code> 
   * 		the root category will  be used.
   * @param appenderFactory factory used to create the appender of the log4j 
   * 		framework. If this factory is <code>null</code> a console appender
   * 		will be used.
   * @param layoutFactory factory used to create the layout of the log4j 
   * 		framework. If this factory is <code>null</code> no layout is set.
   * @param filterFactory factory used to create the filter of the log4j 
   * 		framework. If this factory is <code>null</code> no filter is set.
   */
  public NdLog4JLogHandler(NdLogLevel level, String id, 
                                String categoryName, NdLogFactory appenderFactory, 
                                NdLogFactory layoutFactory, NdLogFactory filterFactory)
  {
    this.level= level;
    this.id = id;
    
    // set Logger
    loggerName = categoryName;
    if(loggerName != null)
    {
      logger = LogManager.getLogger(loggerName);
    }
    else
    {
      logger = LogManager.getRootLogger();
    }    
        
    // set layout
    if(layoutFactory != null)
    {
      // createInstanceOfType throws a configuration exception when the created object is not a
      // Layout.
      layout = (Layout)layoutFactory.createInstanceOfType(Layout.class);      
    }
    
    // set filter
    if(filterFactory != null)
    {
      filter = (Filter)filterFactory.createInstanceOfType(Filter.class);      
    }
    
    // create appender
    if(appenderFactory == null)
    {
      // use default appender
      appender = ((ConsoleAppender.Builder)((ConsoleAppender.Builder)((ConsoleAppender.Builder)ConsoleAppender.newBuilder()
          .setFilter(filter)).setLayout(layout)).setName("Console")).build();      
    }
    else
    {
      // create the appender
      NdLog4JAppenderBuilder builder = 
        (NdLog4JAppenderBuilder)appenderFactory.createInstanceOfType(
            NdLog4JAppenderBuilder.class);
      
      // The appender builder decides how the layout and filter are used; either can be null.
      appender = builder.createAppender(layout, filter);
    }
  }
  
  /**
   * Returns the handler's id.
   * 
   * @return the handler's id.
   */
  @Override
  public String getId()
  {
    return id;
  }
  
  /**
   * Sets the appender used by the handler.
   * 
   * @param appender the appender used by the handler.
   */
  public void setAppender(Appender appender)
  {
    this.appender = appender;
  }

  /**
   * Returns the appender used by the handler.
   * 
   * @return the appender used by the handler.
   */
  public Appender getAppender()
  {
    return appender;
  }
  
  /**
   * Receive and publish a log record from the logger.
   *
   * @param record a NetDoc <code>NdLogRecord</code>, which will be translated into a Log4J logging Event
   */
  @Override
  public void log(NdLogRecord record)
  {
    appendRecord(record);
  }
  
  /**
   * Return the current log level for this handler.
   * 
   * @return log level for this handler.
   */
  @Override
  public NdLogLevel getLevel()
  {
    return level;
  }

  /**
   * Set the log level for this handler.
   * 
   * @param level the new log level for this handler.
   */
  @Override
  public void setLevel(NdLogLevel level)
  {
    this.level = level;
  }

  /**
   * Converts a NetDoc log level to its log4j equivalent level.
   * 
   * @param level The Netdoc log level.
   * 
   * @return The log4j level that corresponds to the one in <code>level</code>.
   */
  protected Level convertLevel(NdLogLevel level)
  {
    Level result;

    // Matches the values of the predefined NdLogLevel constants; CONFIG, FINE, FINER and FINEST
    // all become DEBUG, so they cannot be told apart in Log4j output.
    switch (level.intValue())
    {
    case Integer.MAX_VALUE:
      result = Level.OFF;
      break;

    case 1000:
      result = Level.ERROR;
      break;

    case 900:
      result = Level.WARN;
      break;

    case 700:
    case 500:
    case 400:
    case 300:
      result = Level.DEBUG;
      break;

    case 800:
      result = Level.INFO;
      break;

    case Integer.MIN_VALUE:
      result = Level.ALL;
      break;

    // Custom level values that are not listed here fall back to INFO.
    default:
      result = Level.INFO;
      break;
    }
    
    return result;
  }
  
  /**
   * Converts the NdLogRecord to a Log4j logging event and appends it.
   * 
   * @param record The NdLogRecord to publish
   */
  private void appendRecord(NdLogRecord record)
  {
    // check if this record should be logged
    if (!NdNamedLogger.isLogLevelEnabled(level, record.getLevel()))
    {
      // Dropped records never create an event, so filtering costs no event allocation.
      return;
    }
    
    // Otherwise Initialize the event with the data from record.
    Log4jLogEvent event = createEvent(
        record.getLoggerName(), 
        record.getLevel(), 
        record.getMessage(),
        record.getUserData(),
        System.currentTimeMillis()); 
    
    // Forward the event to the Log4j appender
    appender.append(event);
  } 

  /**
   * Creates an event.
   * 
   * @param name The logger's name.
   * @param level The logger's level.
   * @param message The messsage to log.
   * @param userData User data to attach to the log message.
   * @param time Date when the log message was created.
   * 
   * @return a log4j <code>Log4jLogEvent</code> instance
   */
  private Log4jLogEvent createEvent(String name, NdLogLevel level, String message, Object userData, long time)
  {
    Throwable throwable = null;
    // Only a Throwable in the user data is kept; any other user data is discarded.
    if (userData instanceof Throwable)
      throwable = (Throwable)userData;
    
    Log4jLogEvent.Builder builder =
      Log4jLogEvent.newBuilder()
        .setLoggerName(name)
        .setLevel(convertLevel(level))
        .setMessage(new SimpleMessage(message));
    
    if (throwable != null)
    {
      builder = builder.setThrown(throwable);
    }
    
    // A time of zero leaves the timestamp Log4j sets when building.
    if(time != 0)
    {
      builder = builder.setTimeMillis(time);
    }  
    
    return builder.build();
  }
  
  /**
   * Stops the appender.
   */
  @Override
  public void close()
  {
    // After stopping, further calls to log still reach the stopped appender.
    appender.stop();
  }
}
