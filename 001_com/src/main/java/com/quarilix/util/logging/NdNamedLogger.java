package com.quarilix.util.logging;

import java.io.IOException;
import java.util.Vector;

/**
 * A named logger that is persistent once created.
 * 
 */
public class NdNamedLogger implements NdLogger {
   /**
    * Returns <code>true</code> if a message of the given log level is enabled
    * based on the setting of the logger.
    * 
    * @param loggerLogLevel
    *           the log level of the logger.
    * @param messageLogLevel
    *           the log level of the message.
    * @return <code>true</code> if the log level of the message is enabled
    *         based on the setting of the logger; <code>false</code>
    *         otherwise.
    */
   public static boolean isLogLevelEnabled(NdLogLevel loggerLogLevel,
         NdLogLevel messageLogLevel) {
      // Lower intValue means more verbose. A message passes when its value is at least the
      // logger's, so a logger at INFO lets WARNING through and blocks FINE.
      return loggerLogLevel.intValue() <= messageLogLevel.intValue();
   }

   /**
    * Name of this logger.
    */
   private String name;

   /**
    * This logger's log level.
    */
   private NdLogLevel level;

   /**
    * The list of log handlers attached to this logger.
    */
   private Vector handlers;

   /**
    * Default <code>NdConsoleLogHandler</code>; also used when no handlers
    * are attached.
    */
   private NdLogHandler consoleHandler;

   /**
    * Sequence number assigned to the next log record.
    */
   private long sequenceNumber = 0L;

   /**
    * Constructs a named logger with the given name and log level.
    * 
    * @param name
    *           the name of the logger.
    * @param level
    *           the log level of the logger.
    */
   public NdNamedLogger(String name, NdLogLevel level) {
      this.name = name;
      this.level = level;
      handlers = new Vector();
      // The console handler is kept in its own field even after it is removed from the list, so
      // setLevel can update it and dispatchRecord can fall back to it.
      consoleHandler = new NdConsoleLogHandler(level, name);
      addHandler(consoleHandler);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void fine(String msg) {
      logMessage(NdLogLevel.FINE, msg, null);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void fine(String msg, Object obj) {
      logMessage(NdLogLevel.FINE, msg, obj);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void finer(String msg) {
      logMessage(NdLogLevel.FINER, msg, null);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void finer(String msg, Object obj) {
      logMessage(NdLogLevel.FINER, msg, obj);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void finest(String msg) {
      logMessage(NdLogLevel.FINEST, msg, null);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void finest(String msg, Object obj) {
      logMessage(NdLogLevel.FINEST, msg, obj);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void info(String msg) {
      logMessage(NdLogLevel.INFO, msg, null);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void info(String msg, Object obj) {
      logMessage(NdLogLevel.INFO, msg, obj);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void warning(String msg) {
      logMessage(NdLogLevel.WARNING, msg, null);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void warning(String msg, Object obj) {
      logMessage(NdLogLevel.WARNING, msg, obj);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void severe(String msg) {
      logMessage(NdLogLevel.SEVERE, msg, null);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void severe(String msg, Object obj) {
      logMessage(NdLogLevel.SEVERE, msg, obj);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void log(NdLogLevel logLevel, String msg) {
      logMessage(logLevel, msg, null);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void log(NdLogLevel logLevel, String msg, Object obj) {
      logMessage(logLevel, msg, obj);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void log(NdLogRecord logRecord) {
      dispatchRecord(logRecord);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void addHandler(NdLogHandler handler) {
      handlers.addElement(handler);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void removeHandler(NdLogHandler handler) {
      handlers.removeElement(handler);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public NdLogHandler[] getHandlers() {
      NdLogHandler logHandlers[] = null;

      // The array is copied while holding the Vector's lock, so dispatch works on a snapshot. A
      // handler added or removed during logging does not affect the current record.
      synchronized (handlers) {
         logHandlers = new NdLogHandler[handlers.size()];
         handlers.copyInto(logHandlers);
      }

      return logHandlers;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public NdLogLevel getLevel() {
      return (level);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setLevel(NdLogLevel level) {
      this.level = level;
      // Also set level on the default console handler.
      consoleHandler.setLevel(level);
   }

   /**
    * Creates a log record for this logger with the next sequence number.
    * 
    * @param level
    *           log level of the log record.
    * @param msg
    *           message contained in the log record.
    * @param obj
    *           object attached to the log record.
    * @return the created log record.
    */
   protected NdLogRecord createLogRecord(NdLogLevel level, String msg, Object obj) {
      // sequenceNumber++ is not atomic, so concurrent callers may get the same number.
      return (new NdDefaultLogRecord(name, System.currentTimeMillis(),
            sequenceNumber++, level, msg, obj));
   }

   /**
    * Creates and dispatches a <code>NdLogRecord</code> to all handlers
    * associated with this logger.
    * 
    * @param level
    *           log level of the log record.
    * @param msg
    *           message contained in the log record.
    * @param obj
    *           object attached to the log record.
    */
   private void logMessage(NdLogLevel level, String msg, Object obj) {
      dispatchRecord(createLogRecord(level, msg, obj));
   }

   /**
    * Sends a <code>NdLogRecord</code> to its handlers.
    * 
    * @param logRecord
    *           log record to send to handlers.
    */
   private void dispatchRecord(NdLogRecord logRecord) {
      NdLogHandler[] logHandlers = getHandlers();
      NdLogLevel recordLevel = logRecord.getLevel();

      // With every handler removed, records still reach the console handler, and this path skips
      // the level check.
      if (logHandlers == null || logHandlers.length <= 0) {
         // Log to the default console handler.
         consoleHandler.log(logRecord);
      } else {

         for (int i = 0; i < logHandlers.length; i++) {
            // The check uses the logger's level, not each handler's level, and gives the same
            // answer on every pass. Handlers may still filter by their own level.
            if (isLogLevelEnabled(level, recordLevel) == false) {
               continue;
            }

            logHandlers[i].log(logRecord);
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public synchronized void close() throws IOException {
      // Clean up the attached handlers, if any.
      for (int i = 0; i < handlers.size(); ++i) {
         // The loop holds this logger's lock, but add and remove lock only the Vector.
         NdLogHandler logHandler = (NdLogHandler) handlers.elementAt(i);
         logHandler.close();
      }
   }
}
