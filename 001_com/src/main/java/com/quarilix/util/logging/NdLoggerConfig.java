package com.quarilix.util.logging;

import com.quarilix.dynobj.xml.NdXmlConfiguration;

import java.io.IOException;

/**
 * A logger configuration bean.
 * 
 */
public class NdLoggerConfig extends NdXmlConfiguration {

   /**
    * The log handler factories for registered loggers.
    */
   private NdRegisteredLoggerLogHandlerFactory[] registeredLoggerLogHandlerFactories;

   /**
    * The log handler factories for file handlers.
    */
   private NdFileLogHandlerFactory[] fileLogHandlerFactories;

   /**
    * The log handler factories for console handlers.
    */
   private NdLogHandlerFactory[] logHandlerFactories;

   /**
    * The log handler factories for java handlers.
    */
   private NdJavaLogHandlerFactory[] javaLogHandlerFactories;

   /**
    * The log handler factories for log4j handlers.
    */
   private NdLog4LogHandlerFactory[] log4LogHandlerFactories;

   /**
    * The log level for this logger.
    */
   private NdLogLevel logLevel;

   /**
    * The log handler factories for Windows event handlers.
    */
   private NdWindowsEventLogHandlerFactory[] windowsEventLogHandlerFactories;

   /**
    * The name of this logger.
    */
   private String name;

   /**
    * The named log handlers for this logger.
    */
   private String[] namedLogHandlers;

   /**
    * Sets the name of this logger.
    * 
    * @param name
    *           name of this logger.
    */
   @Override
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Returns this logger's name.
    * 
    * @return this logger's name.
    */
   @Override
   public String getName() {
      return name;
   }

   /**
    * Sets this logger's log level.
    * 
    * @param logLevel
    *           log level for this logger.
    */
   public void setLogLevel(String logLevel) {
      // The string is parsed now, so getLogLevel returns the parsed level's string form rather
      // than the raw input. A null input gives whatever NdLogLevel.parse returns for null.
      this.logLevel = NdLogLevel.parse(logLevel);
   }

   /**
    * Returns this logger's log level.
    * 
    * @return this logger's log level.
    */
   public String getLogLevel() {
      // Returns null while no level is set, and NdNamedLogManager then uses its own default level.
      return logLevel == null ? null : logLevel.toString();
   }

   /**
    * Sets this logger's named log handlers.
    * 
    * @param handlers
    *           this logger's named log handlers.
    */
   public void setNamedLogHandler(String[] handlers) {
      // The array is stored, not copied. Each name must match a handler id already registered with
      // the manager, or building the logger fails.
      this.namedLogHandlers = handlers;
   }

   /**
    * Sets this logger's specified named log handler.
    * 
    * @param i
    *           index of the named log handler to set.
    * @param handler
    *           the named log handler to set.
    */
   public void setNamedLogHandler(int i, String handler) {
      // Fails with NullPointerException until setNamedLogHandler(String[]) has supplied the array.
      this.namedLogHandlers[i] = handler;
   }

   /**
    * Returns this logger's named log handlers.
    * 
    * @return this logger's named log handlers.
    */
   public String[] getNamedLogHandler() {
      return namedLogHandlers;
   }

   /**
    * Returns this logger's specified named log handler.
    * 
    * @param i
    *           the named log handler index.
    * @return this logger's specified named log handler.
    */
   public String getNamedLogHandler(int i) {
      return namedLogHandlers[i];
   }

   /**
    * Sets this logger's console log hander factories.
    * 
    * @param logHandlerFactories
    *           console log hander factories.
    */
   public void setLogHandlerFactory(NdLogHandlerFactory[] logHandlerFactories) {
      this.logHandlerFactories = logHandlerFactories;
   }

   /**
    * Sets the specified console log hander factory.
    * 
    * @param i
    *           index of the log hander factory to set.
    * @param logHandlerFactory
    *           the console log hander factory to set.
    */
   public void setLogHandlerFactory(int i, NdLogHandlerFactory logHandlerFactory) {
      // Fails with NullPointerException until the array setter has supplied the array; the array
      // is never grown here.
      this.logHandlerFactories[i] = logHandlerFactory;
   }

   /**
    * Returns this logger's console log hander factories.
    * 
    * @return this logger's console log hander factories.
    */
   public NdLogHandlerFactory[] getLogHandlerFactory() {
      return logHandlerFactories;
   }

   /**
    * Returns the specified console log hander factory.
    * 
    * @param i
    *           index of the console log hander factory to get.
    * @return the specified console log hander factory.
    */
   public NdLogHandlerFactory getLogHandlerFactory(int i) {
      return (logHandlerFactories[i]);
   }

   /**
    * Sets this logger's Java log hander factories.
    * 
    * @param javaLogHandlerFactories
    *           Java log hander factories.
    */
   public void setJavaLogHandlerFactory(NdJavaLogHandlerFactory[] javaLogHandlerFactories) {
      this.javaLogHandlerFactories = javaLogHandlerFactories;
   }

   /**
    * Sets the specified Java log hander factory.
    * 
    * @param i
    *           index of the Java log hander factory to set.
    * @param javaLogHandlerFactory
    *           the Java log hander factory to set.
    */
   public void setJavaLogHandlerFactory(int i, NdJavaLogHandlerFactory javaLogHandlerFactory) {
      // Fails with NullPointerException until the array setter has supplied the array.
      this.javaLogHandlerFactories[i] = javaLogHandlerFactory;
   }

   /**
    * Returns this logger's Java log hander factories.
    * 
    * @return this logger's Java log hander factories.
    */
   public NdJavaLogHandlerFactory[] getJavaLogHandlerFactory() {
      return javaLogHandlerFactories;
   }

   /**
    * Returns the specified Java log hander factory.
    * 
    * @param i
    *           index of the Java log hander factory to get.
    * @return the specified Java log hander factory.
    */
   public NdJavaLogHandlerFactory getJavaLogHandlerFactory(int i) {
      return (javaLogHandlerFactories[i]);
   }

   /**
    * Sets this logger's log4j log hander factories.
    * 
    * @param log4LogHandlerFactories
    *           log4j log hander factories.
    */
   public void setLog4LogHandlerFactory(NdLog4LogHandlerFactory[] log4LogHandlerFactories) {
      this.log4LogHandlerFactories = log4LogHandlerFactories;
   }

   /**
    * Sets the specified log4j log hander factory.
    * 
    * @param i
    *           index of the log4j log hander factory to set.
    * @param log4LogHandlerFactory
    *           the log4j log hander factory to set.
    */
   public void setLog4LogHandlerFactory(int i, NdLog4LogHandlerFactory log4LogHandlerFactory) {
      // Fails with NullPointerException until the array setter has supplied the array.
      this.log4LogHandlerFactories[i] = log4LogHandlerFactory;
   }

   /**
    * Returns this logger's log4j log hander factories.
    * 
    * @return this logger's log4j log hander factories.
    */
   public NdLog4LogHandlerFactory[] getLog4LogHandlerFactory() {
      return log4LogHandlerFactories;
   }

   /**
    * Returns the specified log4j log hander factory.
    * 
    * @param i
    *           index of the log4j log hander factory to get.
    * @return the specified log4j log hander factory.
    */
   public NdLog4LogHandlerFactory getLog4LogHandlerFactory(int i) {
      return (log4LogHandlerFactories[i]);
   }

   /**
    * Sets this logger's file log hander factories.
    * 
    * @param fileLogHandlerFactories
    *           file log hander factories.
    */
   public void setFileLogHandlerFactory(NdFileLogHandlerFactory[] fileLogHandlerFactories) {
      this.fileLogHandlerFactories = fileLogHandlerFactories;
   }

   /**
    * Sets the specified file log hander factory.
    * 
    * @param i
    *           index of the file log hander factory to set.
    * @param fileLogHandlerFactory
    *           the file log hander factory to set.
    */
   public void setFileLogHandlerFactory(int i, NdFileLogHandlerFactory fileLogHandlerFactory) {
      // Fails with NullPointerException until the array setter has supplied the array.
      this.fileLogHandlerFactories[i] = fileLogHandlerFactory;
   }

   /**
    * Returns this logger's file log hander factories.
    * 
    * @return this logger's file log hander factories.
    */
   public NdFileLogHandlerFactory[] getFileLogHandlerFactory() {
      return fileLogHandlerFactories;
   }

   /**
    * Returns the specified file log hander factory.
    * 
    * @param i
    *           index of the file log hander factory to get.
    * @return the specified file log hander factory.
    */
   public NdFileLogHandlerFactory getFileLogHandlerFactory(int i) {
      return (fileLogHandlerFactories[i]);
   }

   /**
    * Sets this logger's registered logger log hander factories.
    * 
    * @param registeredLoggerLogHandlerFactories
    *           registered logger log hander factories.
    */
   public void setRegisteredLoggerLogHandlerFactory(NdRegisteredLoggerLogHandlerFactory[] registeredLoggerLogHandlerFactories) {
      this.registeredLoggerLogHandlerFactories = registeredLoggerLogHandlerFactories;
   }

   /**
    * Sets the specified registered log hander factory.
    * 
    * @param i
    *           index of the registered log hander factory to set.
    * @param registeredLoggerLogHandlerFactory
    *           the registered log hander factory to set.
    */
   public void setRegisteredLoggerLogHandlerFactory(int i, NdRegisteredLoggerLogHandlerFactory registeredLoggerLogHandlerFactory) {
      // Fails with NullPointerException until the array setter has supplied the array.
      this.registeredLoggerLogHandlerFactories[i] = registeredLoggerLogHandlerFactory;
   }

   /**
    * Returns this logger's registered log handler factories.
    * 
    * @return this logger's registered log handler factories.
    */
   public NdRegisteredLoggerLogHandlerFactory[] getRegisteredLoggerLogHandlerFactory() {
      return registeredLoggerLogHandlerFactories;
   }

   /**
    * Returns the specified registered log hander factory.
    * 
    * @param i
    *           index of the registered log hander factory to get.
    * @return the specified registered log hander factory.
    */
   public NdRegisteredLoggerLogHandlerFactory getRegisteredLoggerLogHandlerFactory(int i) {
      return (registeredLoggerLogHandlerFactories[i]);
   }

   /**
    * Sets this logger's Windows event log hander factories.
    * 
    * @param windowsEventLogHandlerFactories
    *           Windows event log hander factories.
    */
   public void setWindowsEventLogHandlerFactory(NdWindowsEventLogHandlerFactory[] windowsEventLogHandlerFactories) {
      this.windowsEventLogHandlerFactories = windowsEventLogHandlerFactories;
   }

   /**
    * Sets the specified Windows event log hander factory.
    * 
    * @param i
    *           index of the Windows event log hander factory to set.
    * @param windowsEventLogHandlerFactory
    *           the Windows event log hander factory to set.
    */
   public void setWindowsEventLogHandlerFactory(int i, NdWindowsEventLogHandlerFactory windowsEventLogHandlerFactory) {
      // Fails with NullPointerException until the array setter has supplied the array.
      this.windowsEventLogHandlerFactories[i] = windowsEventLogHandlerFactory;
   }

   /**
    * Returns this logger's Windows event log hander factories.
    * 
    * @return this logger's Windows event log hander factories.
    */
   public NdWindowsEventLogHandlerFactory[] getWindowsEventLogHandlerFactory() {
      return windowsEventLogHandlerFactories;
   }

   /**
    * Returns the specified Windows event log hander factory.
    * 
    * @param i
    *           index of the Windows event log hander factory to get.
    * @return the specified Windows event log hander factory.
    */
   public NdWindowsEventLogHandlerFactory getWindowsEventLogHandlerFactory(int i) {
      return (windowsEventLogHandlerFactories[i]);
   }

   /**
    * Returns all log handler factories for this logger.
    * 
    * @return all log handler factories for this logger.
    */
   public NdLogHandlerFactory[] getAllLogHandlerFactories() {
      // Null groups count as zero, so the result is never null and is empty when nothing is
      // configured. For example, 2 console and 1 file factories give an array of length 3.
      int handlerCount = 0;

      if (logHandlerFactories != null) {
         handlerCount += logHandlerFactories.length;
      }

      if (fileLogHandlerFactories != null) {
         handlerCount += fileLogHandlerFactories.length;
      }

      if (registeredLoggerLogHandlerFactories != null) {
         handlerCount += registeredLoggerLogHandlerFactories.length;
      }

      if (javaLogHandlerFactories != null) {
         handlerCount += javaLogHandlerFactories.length;
      }

      if (log4LogHandlerFactories != null) {
         handlerCount += log4LogHandlerFactories.length;
      }

      if (windowsEventLogHandlerFactories != null) {
         handlerCount += windowsEventLogHandlerFactories.length;
      }

      NdLogHandlerFactory[] allLogHandlerFactories = new NdLogHandlerFactory[handlerCount];

      // The copy order here is console, file, Java, log4j, registered logger, Windows event, which
      // is not the order used for counting. Only the total matters for sizing, but callers see
      // handlers in this copy order. Each startPos step must match its group's length, or later
      // groups would overwrite earlier ones or leave null slots.
      int startPos = 0;
      if (logHandlerFactories != null) {
         System.arraycopy(logHandlerFactories, 0, allLogHandlerFactories,
               startPos, logHandlerFactories.length);
         startPos += logHandlerFactories.length;
      }

      if (fileLogHandlerFactories != null) {
         System.arraycopy(fileLogHandlerFactories, 0, allLogHandlerFactories,
               startPos, fileLogHandlerFactories.length);
         startPos += fileLogHandlerFactories.length;
      }

      if (javaLogHandlerFactories != null) {
         System.arraycopy(javaLogHandlerFactories, 0, allLogHandlerFactories,
               startPos, javaLogHandlerFactories.length);
         startPos += javaLogHandlerFactories.length;
      }

      if (log4LogHandlerFactories != null) {
         System.arraycopy(log4LogHandlerFactories, 0, allLogHandlerFactories,
               startPos, log4LogHandlerFactories.length);
         startPos += log4LogHandlerFactories.length;
      }

      if (registeredLoggerLogHandlerFactories != null) {
         System.arraycopy(registeredLoggerLogHandlerFactories, 0,
               allLogHandlerFactories, startPos,
               registeredLoggerLogHandlerFactories.length);
         startPos += registeredLoggerLogHandlerFactories.length;
      }

      if (windowsEventLogHandlerFactories != null) {
         System.arraycopy(windowsEventLogHandlerFactories, 0,
               allLogHandlerFactories, startPos,
               windowsEventLogHandlerFactories.length);
         startPos += windowsEventLogHandlerFactories.length;
      }

      return allLogHandlerFactories;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void updateBaseFilePath(String basePath) throws IOException {
      // The base path is passed to every handler factory only when it is non-null. Each element
      // must be non-null, because it is used without a check.
      super.updateBaseFilePath(basePath);

      if (basePath != null) {
         NdLogHandlerFactory[] allLogHandlerFactories = getAllLogHandlerFactories();
         for (int i = 0; i < allLogHandlerFactories.length; ++i) {
            allLogHandlerFactories[i].updateBaseFilePath(basePath);
         }

      }
   }
}
