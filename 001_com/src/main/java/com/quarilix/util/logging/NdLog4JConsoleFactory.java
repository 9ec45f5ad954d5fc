package com.quarilix.util.logging;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This factory determines if a file handler should be used and if so where log
 * files will be placed. It also detects if a logging library (Log4j/Log4net)
 * are available and attempts to use those libraries if they are present. If no
 * logging library is found a default console handler is used. A default log
 * level will be set to INFO otherwise the value for the property
 * 'nd.logLevel' will be used if set.
 * <p>
 * File logging is used when the log directory ('nd.logFileLocation', by
 * default the current directory) exists or can be created and is writable.
 * 
 * @see NdLogger
 */
public class NdLog4JConsoleFactory
{
  /** Default logging level (INFO). */
  private static NdLogLevel currentLevel = NdLogLevel.INFO;

  /** Max size for log file. */
  private static final int maxFileSize = 10240000;

  /** Max number of backup log files. */
  private static final int maxBackups = 20;

  /** The default log layout. */
  private static final String logPattern = "[%-5p] [%t] [%d{MMM dd yyyy HH:mm}]: %m%n";

  /** Dir where log files will be placed, defaults to the current dir. */
  private static String logDirectory = ".";

  /** Name of the log file. */
  private static final String logFileName = "Blaze.log";
  
  /** A map for the loggers that have already been created. */
  private static Map loggers = new HashMap();
  
  /** True if initialization has occurred, false otherwise. */
  private static boolean initialized = false;
  
  /** True if a logging library can be used. */
  private static boolean logLibraryAvailable = true;
  
  /** Log to files. */
  private static boolean fileLoggingEnabled = false;
  
  
  /** Initialize the logger factory. */
  private static void initialize()
  {
    // Runs once per class lifetime; it is only called from getLogger, which holds the class lock,
    // so the setup cannot run twice.
    if (!initialized)
    {
      // Attempt to set the level.
      try
      {
        // A value that NdLogLevel.parse rejects throws IllegalArgumentException, which is caught
        // below, so the level stays INFO.
        String strLevel = NdSystemProperties.getSystemProperty("nd.logLevel");
        if (strLevel != null)
          currentLevel = NdLogLevel.parse(strLevel);
      }
      catch (Exception e)
      {
        // Ignore exception - use default level.
        e.printStackTrace();
      }
      
      // Attempt to read alternate directory for log files.
      // Don't do this if DMP_ENV is set.
      boolean insideCDS = NdSystemProperties.getSystemProperty("DMP_ENV") != null;
  
      // When DMP_ENV is set the directory is never checked, so fileLoggingEnabled stays false and
      // only console handlers are built.
      if (!insideCDS)
      {
        try
        {
          String strLogFileDir = NdSystemProperties.getSystemProperty("nd.logFileLocation");
          if (strLogFileDir != null)
            logDirectory = strLogFileDir;
          
          // Attempt to use a directory for file logging.
          // If not present, try to create the directory.
          try
          {
            File file = new File(logDirectory);
            // mkdirs returns false if creation fails, which leaves file logging off without any
            // error.
            if (!file.exists())
              fileLoggingEnabled = file.mkdirs();
            else
              fileLoggingEnabled = true;
            
            // An existing directory that is not writable also turns file logging off.
            fileLoggingEnabled = fileLoggingEnabled && file.canWrite();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        catch (Exception e)
        {
          // Ignore exception - use default directory.
          e.printStackTrace();
        }
        
        try
        {
          // Determine if Log4j or Log4net is available: 
          if (NdDotNETLib.isDotNETSupportEnabled())
            Class.forName("log4net.Core.Level");
          else
          {
            // Both the core Appender and the API Logger must load; a missing jar throws
            // ClassNotFoundException, which turns off library use for the whole process.
            Class.forName("org.apache.logging.log4j.core.Appender");
            Class.forName("org.apache.logging.log4j.Logger");
          }
        }
        catch (Exception e)
        {
          // Use of log library is not available.
          logLibraryAvailable = false;
        }
      }
      else
      {
        // DMP_ENV is set, do not use any external logging utilities.
        logLibraryAvailable = false;
      }
      
      // Set even after a failed probe, so the probes are never retried.
      initialized = true;
    }
  }

  /**
   * Get a <code>NdLogger</code> object for the named client. This method
   * determines whether logging should use a standard NetDoc console handler or
   * some external logging library.
   * 
   * @param id
   *          client identifier
   * @return logger the logger for the supplied client id
   */
  public static synchronized NdLogger getLogger(String id)
  {
    // The cache is a plain HashMap guarded by the class lock; concurrent first calls for the same id
    // build only one logger.
    if (loggers.get(id) != null)
      return (NdLogger)loggers.get(id);
    
    Object[] args = null;
    Class cls = null;
    NdLogger logger = null;
    NdLogHandler handler = null;
    
    // If not already initialized, initialize the factory.
    initialize();

    // Determine the log level and name before starting.
    logger = new NdNamedLogger(id, currentLevel);
        
    // If a logging library is not available, just get a console handler. 
    if (!logLibraryAvailable)
    {
      handler = new NdConsoleLogHandler(currentLevel, id);
    }
    else
    {
      // Logging library is available.  Either use file logging or console.
      if (fileLoggingEnabled)
      {
        String className = null;
        
        // Determine if Log4j or Log4net is available: 
        if (NdDotNETLib.isDotNETSupportEnabled())
          className = "com.quarilix.util.logging.NdLog4netFileLogHandler";
        else
          className = "com.quarilix.util.logging.NdLog4JFileLogHandler";
        
        // Create arguments for a file logging handler:
        // level, id, category name, directory, file name, layout pattern,
        // max file size, max backups, append to file.
        Object[] fileHandlerConstructorArgs =
        {
            currentLevel,
            id,
            id,
            logDirectory,
            logFileName,
            logPattern,
            new Integer(maxFileSize),
            new Integer(maxBackups),           
            new Boolean("true")
        };
        
        // Create the file log handler by reflection.
        try
        {
          // The parameter types must match a public constructor exactly; the Integer and Boolean
          // arguments are unboxed to the int and boolean parameters by reflection.
          handler = (NdLogHandler)
            Class.forName(className).getConstructor(
              new Class[] { NdLogLevel.class, String.class, String.class, 
                            String.class, String.class, String.class,
                             int.class, int.class,
                             boolean.class }).newInstance(fileHandlerConstructorArgs);          
        }
        catch (Exception e)
        {
          // Use the default built-in console logger.
          handler = new NdConsoleLogHandler(currentLevel, id);
        }
      }
      else
      {
        // Console logging is active, use a Log4j console appenders for log messages.
        args = new Object[] { currentLevel, id, id, logPattern };
  
        String className = null;
        
        // Determine if Log4j or Log4net is available: 
        if (NdDotNETLib.isDotNETSupportEnabled())
          className = "com.quarilix.util.logging.NdLog4netLogHandler";
        else
          className = "com.quarilix.util.logging.NdLog4JLogHandler";
        
        try
        {
          cls = Class.forName(className); 
          // The four-String-style signature is (level, categoryName, id, layoutPattern); id is
          // passed twice, so it serves as both the category name and the handler id.
          Constructor ctor = cls.getConstructor(
              new Class[] { NdLogLevel.class, String.class, String.class, String.class });
            
          handler = (NdLogHandler)ctor.newInstance(args);
        }
        catch (Exception e)
        {
          // Use the default built-in console logger.
          handler = new NdConsoleLogHandler(currentLevel, id);
        }
      }
    }
  
    // Replace the default handler with the configured one.
    logger.removeHandler(logger.getHandlers()[0]);
    // Assumes the new logger starts with at least one handler; an empty handler array would throw
    // ArrayIndexOutOfBoundsException.
    logger.addHandler(handler);
    loggers.put(id, logger);
    
    return logger;
  }
}
