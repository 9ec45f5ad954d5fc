package com.quarilix.util.logging;

import java.io.File;

import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Log handler that writes log records to a rolling log file through a
 * Log4j <code>RollingFileAppender</code>.
 */
public class NdLog4JFileLogHandler extends NdLog4JLogHandler
{
  /**
   * Create a new instance of <code>NdLog4JFileLogHandler</code>.
   * 
   * @param level
   *          minimum log level for handled log records
   * @param id
   *          log handler ID
   * @param logpath
   *          the directory where the log files will be located
   * @param logFileName
   *          the name of the log file
   * @param layoutPattern
   *          the layout to use for all new log files
   * @param maxSizeOfLogFile
   *          the max size for the log file
   * @param maxBackups
   *          maximum number of log files that will be created
   * @param appendToFile
   *          enables appending to existing file instead of creating a new one
   */
  public NdLog4JFileLogHandler(NdLogLevel level, String id, String logpath, String logFileName, 
                               String layoutPattern, int maxSizeOfLogFile, int maxBackups,
                               boolean appendToFile) 
  {
    // A null category makes the parent use the Log4j root logger.
    this(level, id, null, logpath, logFileName, layoutPattern, maxSizeOfLogFile, maxBackups, 
         appendToFile);
  }

  /**
   * Create a new instance of <code>NdLog4JFileLogHandler</code>.
   * 
   * @param level
   *          minimum log level for handled log records
   * @param id
   *          identifier of the client
   * @param categoryName
   *          category name
   * @param logpath
   *          the directory where the log files will be located
   * @param logFileName
   *          the name of the log file
   * @param layoutPattern
   *          the layout to use for all new log files
   * @param maxSizeOfLogFile
   *          the max size for the log file
   * @param maxBackups
   *          maximum number of log files that will be created
   * @param appendToFile
   *          enables appending to existing file instead of creating a new one
   */
  public NdLog4JFileLogHandler(NdLogLevel level, String id, String categoryName,
  		String logpath, String logFileName, String layoutPattern, 
  		int maxSizeOfLogFile, int maxBackups, boolean appendToFile)
  {
    super(level, id, categoryName);
    
    // create layout
    PatternLayout layout;
    if(layoutPattern != null)
    {
      layout = PatternLayout.newBuilder().withPattern(layoutPattern).build();
    }
    else
    {
      // use the default layout
      layout = PatternLayout.newBuilder().build();
    }
    
    String fileName;
    // With a null path the file name is used relative to the working directory.
    if(logpath != null)
    {
      StringBuilder builder = new StringBuilder(logpath);
      // Adds a separator only when one is missing, e.g. "logs" + "Blaze.log" gives
      // "logs/Blaze.log" on Unix.
      if(!logpath.endsWith(File.separator))
      {
        builder.append(File.separator);
      }    
      
      builder.append(logFileName);
      
      fileName = builder.toString();
    }
    else
    {
      fileName = logFileName;
    }
    
    // Rolled files get a numeric suffix, e.g. "Blaze.log.1" up to "Blaze.log.20" with the
    // factory's 20 backups.
    String filePattern = fileName + ".%i";
    
    RollingFileAppender.Builder appenderBuilder =
      RollingFileAppender.newBuilder()
        .withFileName(fileName)
        .withAppend(appendToFile)
        .withFilePattern(filePattern);
    
    // Zero backups leaves Log4j's default rollover strategy in place.
    if(maxBackups != 0)
    {
      DefaultRolloverStrategy strategy = 
        DefaultRolloverStrategy.newBuilder().withMax(String.valueOf(maxBackups))
          .withFileIndex("min").build(); 
      appenderBuilder = appenderBuilder.withStrategy(strategy);
    }
    
    RollingFileAppender.Builder fileBuilder;
    // The size is passed as a string of plain bytes, e.g. 10240000 is about 9.8 MB; zero leaves
    // the size to Log4j's default for a null value.
    if(maxSizeOfLogFile != 0)
    {
      fileBuilder =
        appenderBuilder.withPolicy(
          SizeBasedTriggeringPolicy.createPolicy(String.valueOf(maxSizeOfLogFile)));
    }
    else
    {
      fileBuilder =
        appenderBuilder.withPolicy(
          SizeBasedTriggeringPolicy.createPolicy(null));
    }
    
    // The appender name is the handler id; the appender is built here but not started by this
    // constructor.
    RollingFileAppender appender = 
      ((RollingFileAppender.Builder)fileBuilder.setLayout(layout).setName(id)).build();
   
    // save appender
    setAppender(appender);    
  }
}
