package com.quarilix.util.logging;

import com.quarilix.dynobj.xml.NdConfigurationRuntimeException;
import com.quarilix.dynobj.xml.NdXmlConfigurableFactory;

/**
 * A <code>NdLogManager</code> factory.
 * 
 */
public class NdLogManagerFactory extends NdXmlConfigurableFactory {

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
    * The log handler factories for Windows event handlers.
    */
   private NdWindowsEventLogHandlerFactory[] windowsEventLogHandlerFactories;

   /**
    * The default log level for all loggers and log handlers.
    */
   private String defaultLogLevel;

   /**
    * Constructs a log manager factory.
    */
   public NdLogManagerFactory() {
      // With no class name given, the factory builds NdNamedLogManager instances, whose
      // (NdLogLevel) constructor matches the leading level argument that createLogManager always
      // passes.
      this("com.quarilix.util.logging.NdNamedLogManager");
   }

   /**
    * Constructs a log manager factory.
    * 
    * @param className
    *           log manager implementation class name.
    */
   public NdLogManagerFactory(String className) {
      // No Java method arguments are set here, so createLogManager passes only the parsed default
      // level to the constructor.
      super(className);
   }

   /**
    * Constructs a log manager factory.
    * 
    * @param className
    *           log manager implementation class name.
    * @param javaMethodArg
    *           the Java method arguments used when creating instances.
    */
   public NdLogManagerFactory(String className, Object[] javaMethodArg) {
      // These arguments are passed to the constructor after the default level, so the
      // implementation class needs a constructor that takes an NdLogLevel first and then these
      // values in this order.
      super(className, javaMethodArg);
   }

   /**
    * Sets this factory's console log hander factories.
    * 
    * @param logHandlerFactories
    *           console log hander factories.
    */
   public void setLogHandlerFactory(NdLogHandlerFactory[] logHandlerFactories) {
      // The array is stored, not copied, so later changes to it by the caller are seen by
      // registerAllLogHandlers.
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
      // Needs a prior array of enough length from the array setter; with none set this throws
      // NullPointerException, and an index past the end throws ArrayIndexOutOfBoundsException.
      this.logHandlerFactories[i] = logHandlerFactory;
   }

   /**
    * Returns this factory's console log hander factories.
    * 
    * @return this factory's console log hander factories.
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
    * Sets this factory's Java log hander factories.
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
      // Fails with NullPointerException until setJavaLogHandlerFactory(NdJavaLogHandlerFactory[])
      // has supplied the array.
      this.javaLogHandlerFactories[i] = javaLogHandlerFactory;
   }

   /**
    * Returns this factory's Java log hander factories.
    * 
    * @return this factory's Java log hander factories.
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
    * Sets this factory's log4j log hander factories.
    * 
    * @param log4LogHandlerFactories
    *           log4j log hander factories.
    */
   public void setLog4LogHandlerFactory(NdLog4LogHandlerFactory[] log4LogHandlerFactories) {
      this.log4LogHandlerFactories = log4LogHandlerFactories;
   }

   /**
    * Sets the specified log4 log hander factory.
    * 
    * @param i
    *           index of the log4 log hander factory to set.
    * @param log4LogHandlerFactory
    *           the log4 log hander factory to set.
    */
   public void setLog4LogHandlerFactory(int i, NdLog4LogHandlerFactory log4LogHandlerFactory) {
      // Fails with NullPointerException until the array setter has supplied the array; the array
      // is never grown here.
      this.log4LogHandlerFactories[i] = log4LogHandlerFactory;
   }

   /**
    * Returns this factory's log4 log hander factories.
    * 
    * @return this factory's log4 log hander factories.
    */
   public NdLog4LogHandlerFactory[] getLog4LogHandlerFactory() {
      return log4LogHandlerFactories;
   }

   /**
    * Returns the specified log4 log hander factory.
    * 
    * @param i
    *           index of the log4 log hander factory to get.
    * @return the specified log4j log hander factory.
    */
   public NdLog4LogHandlerFactory getLog4LogHandlerFactory(int i) {
      return (log4LogHandlerFactories[i]);
   }

   /**
    * Sets this factory's file log hander factories.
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
      // Fails with NullPointerException until the array setter has supplied the array; the array
      // is never grown here.
      this.fileLogHandlerFactories[i] = fileLogHandlerFactory;
   }

   /**
    * Returns this factory's file log hander factories.
    * 
    * @return this factory's file log hander factories.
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
    * Sets this factory's registered logger log hander factories.
    * 
    * @param registeredLoggerLogHandlerFactories
    *           registered logger log hander factories.
    */
   public void setRegisteredLoggerLogHandlerFactory(NdRegisteredLoggerLogHandlerFactory[] registeredLoggerLogHandlerFactories) {
      this.registeredLoggerLogHandlerFactories = registeredLoggerLogHandlerFactories;
   }

   /**
    * Sets the specified registered logger log hander factory.
    * 
    * @param i
    *           index of the registered logger log hander factory to set.
    * @param registeredLoggerLogHandlerFactory
    *           the registered logger log hander factory to set.
    */
   public void setRegisteredLoggerLogHandlerFactory(int i, NdRegisteredLoggerLogHandlerFactory registeredLoggerLogHandlerFactory) {
      // Fails with NullPointerException until the array setter has supplied the array; the array
      // is never grown here.
      this.registeredLoggerLogHandlerFactories[i] = registeredLoggerLogHandlerFactory;
   }

   /**
    * Returns this factory's registered logger log hander factories.
    * 
    * @return this factory's registered logger log hander factories.
    */
   public NdRegisteredLoggerLogHandlerFactory[] getRegisteredLoggerLogHandlerFactory() {
      return registeredLoggerLogHandlerFactories;
   }

   /**
    * Returns the specified registered logger log hander factory.
    * 
    * @param i
    *           index of the registered logger log hander factory to get.
    * @return the specified registered logger log hander factory.
    */
   public NdRegisteredLoggerLogHandlerFactory getRegisteredLoggerLogHandlerFactory(int i) {
      return (registeredLoggerLogHandlerFactories[i]);
   }

   /**
    * Sets this factory's Windows event log hander factories.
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
      // Fails with NullPointerException until the array setter has supplied the array; the array
      // is never grown here.
      this.windowsEventLogHandlerFactories[i] = windowsEventLogHandlerFactory;
   }

   /**
    * Returns this factory's Windows event log hander factories.
    * 
    * @return this factory's Windows event log hander factories.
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
    * Creates an NdLogManager and registers all configured log handlers with it.
    * 
    * @return created NdLogManager.
    */
   public NdLogManager createLogManager() {
      // A null argument list is treated the same as an empty one.
      Object[] methodArgs = getJavaMethodArg();

      if (methodArgs == null) {
         methodArgs = new Object[0];
      }

      // The default level always goes first, ahead of the configured arguments; with two
      // configured arguments, args has length 3 and holds them at indexes 1 and 2.
      Object[] args = new Object[methodArgs.length + 1];
      // getDefaultLogLevel never returns null or an empty string, because it falls back to INFO.
      args[0] = NdLogLevel.parse(getDefaultLogLevel());
      System.arraycopy(methodArgs, 0, args, 1, methodArgs.length);

      NdLogManager logManager = (NdLogManager) newInstance(args);

      // Handlers are registered only after the manager exists, since each one is added to this
      // manager by its id.
      registerAllLogHandlers(logManager);

      return (logManager);
   }

   /**
    * Registers all configured log handlers.
    * 
    * @param logManager
    *           log manager with which to register handlers.
    */
   protected void registerAllLogHandlers(NdLogManager logManager) {
      // The groups are registered in a fixed order: console, file, registered logger, Java, log4j,
      // Windows event. Because registerLogHandler on NdNamedLogManager keeps the first handler for
      // an id, an earlier group wins when two handlers share an id. A group left null is skipped.
      if (logHandlerFactories != null) {
         registerAllLogHandlers(logManager, logHandlerFactories);
      }

      if (fileLogHandlerFactories != null) {
         registerAllLogHandlers(logManager, fileLogHandlerFactories);
      }

      if (registeredLoggerLogHandlerFactories != null) {
         registerAllLogHandlers(logManager, registeredLoggerLogHandlerFactories);
      }

      if (javaLogHandlerFactories != null) {
         registerAllLogHandlers(logManager, javaLogHandlerFactories);
      }

      if (log4LogHandlerFactories != null) {
         registerAllLogHandlers(logManager, log4LogHandlerFactories);
      }

      if (windowsEventLogHandlerFactories != null) {
         registerAllLogHandlers(logManager, windowsEventLogHandlerFactories);
      }
   }

   /**
    * Registers all configured log handlers.
    * 
    * @param logManager
    *           log manager with which to register handlers.
    * @param logHandlerFactories
    *           the log handler factories used to register handlers.
    */
   protected void registerAllLogHandlers(NdLogManager logManager, NdLogHandlerFactory[] logHandlerFactories) {
      // Every element must be non-null, because registerLogHandler calls methods on it without a
      // check.
      for (int i = 0; i < logHandlerFactories.length; ++i) {
         registerLogHandler(logManager, logHandlerFactories[i]);
      }
   }

   /**
    * Registers the specified log handler.
    * 
    * @param logManager
    *           log manager with which to register the handler.
    * @param logHandlerFactory
    *           the log handler factory used to create the handler to be
    *           registered.
    */
   protected void registerLogHandler(NdLogManager logManager, NdLogHandlerFactory logHandlerFactory) {
      // A handler with no level of its own inherits the factory default. This must run before
      // createLogHandler so that the new handler is built with that level.
      if (logHandlerFactory.isLogLevelConfigured() == false) {
         logHandlerFactory.setLogLevel(getDefaultLogLevel());
      }

      NdLogHandler logHandler = logHandlerFactory.createLogHandler();
      // Handlers are keyed by id in the manager, so a handler without an id could never be found
      // by name and is rejected.
      if (logHandler.getId() == null) {
         throw new NdConfigurationRuntimeException(NdStrings.get("HandlerWithoutId"));
      }

      logManager.registerLogHandler(logHandler.getId(), logHandler);
   }

   /**
    * Sets the default log level for all log managers and log handlers.
    * 
    * @param defaultLogLevel
    *           default log level for all log managers and log handlers.
    */
   public void setDefaultLogLevel(String defaultLogLevel) {
      this.defaultLogLevel = defaultLogLevel;
   }

   /**
    * Returns the default log level for all log managers and log handlers.
    * 
    * @return the default log level for all log managers and log handlers.
    */
   public String getDefaultLogLevel() {
      // An unset or empty level is replaced by INFO's name, and the value is stored back into the
      // field. After that the getter never returns null or an empty string, and later calls see
      // the stored value.
      if ((defaultLogLevel == null) || (defaultLogLevel.length() == 0)) {
         defaultLogLevel = NdLogLevel.INFO.getName();
      }

      return defaultLogLevel;
   }
}
