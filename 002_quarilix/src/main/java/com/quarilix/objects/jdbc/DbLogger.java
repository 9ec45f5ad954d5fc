package com.quarilix.objects.jdbc;

import java.util.Vector;

/**
 * Static logging of messages to registered listeners.
 */
public class DbLogger {

    /**
     * Created lazily by addListener. A static Vector, so adds and removes are synchronized on it.
     */
    private static Vector listeners;
    private static boolean echoToConsole;

    /** public interface for logging. */
    public static void log(String msg) {
        dispatch(msg);
    }

    /**
     * If true log entries are echo'd to System.out (probably the Java console).
     * 
     * @param value True to enable, false to disable
     */
    public static void setEchoToConsole(boolean value) {
        echoToConsole = value;
    }

    /**
     * Add a new listener. If the listener Vector hasn't been created yet, create it.
     */
    public static void addListener(NameHandler listener) {

        // The null check and creation are not atomic, so two threads calling at the same time
        // could each create a list.
        if (listeners == null)
            listeners = new Vector();
        listeners.addElement(listener);

        return;
    }

    /** Unregister and remove a listener. */
    public static void removeListener(NameHandler listener) {
        // Throws NullPointerException if no listener was ever added.
        listeners.removeElement(listener);

        return;
    }

    /** dispatch a message to all listeners */
    private static void dispatch(String msg) {
        // With no listeners, the message still goes to the connection log and the console echo.

        // dispatch the event to the registered listeners

        if (listeners != null)
        for (int index = 0; index < listeners.size(); index++) {
            ((NameHandler) listeners.elementAt(index))
                        .handleName(new NamedString(msg));
        }

        NdDbConnection.log(msg);

        if (echoToConsole) {
            System.out.println(msg);
        }
    } /* end dispatch */

} /* end class DbLogger */
