package com.quarilix.objects.jdbc;

import java.util.Vector;

/**
 * Logging interface for the Java client library.
 * <p> This "public static" class manages the list of listeners
 * and handles passing client-library posted log messages to the listeners.
 *
 * @see LogListener
 *
 */
public class DbLogger {

  /**
   * Add a message to the log.
   * @param logMessage the message to log
   */
 public static void log(String logMessage)
  {
      // notifyListeners passes the message to any listeners, the connection log and,
      // when enabled, the console.
      notifyListeners(logMessage);
      return;
  }

  /** Determines if log messages are sent to the console. */
  public static void setEchoToConsole(boolean echoToConsole)
  {
    DbLogger.echoToConsole = echoToConsole;
  }

  /**
   * Add a listener to the list of classes that receive client library log
   * messages.
   */
  public static void addListener(LogListener listener)
  {
    // The list is created lazily; Vector synchronizes each add and remove.
    if (listeners == null)
      listeners = new Vector();

    listeners.addElement(listener);

    return;
  }

  /** Removes a log listener. */
  public static void removeListener(LogListener listener)
  {
    // Throws NullPointerException when called before any listener has been added.
    listeners.removeElement(listener);

    return;
  }

  /**
   * Notify registered listeners that an interesting
   * event has occurred.
   *
   * @param logMessage the text of the log.
   */
  private static void notifyListeners(String logMessage)
  {
    if (listeners != null)
      for (int i = 0; i < listeners.size(); i++)
      ((LogListener) listeners.elementAt(i)).onLogMessage(new LogMessage(logMessage));

    NdDbConnection.log(logMessage);

    if (echoToConsole)
      System.out.println(logMessage);

    return;
  }

  private static Vector listeners;
  private static boolean echoToConsole;
}
