package com.quarilix.objects.jdbc;

/**
 * Provides common functions for all Blaze Objects Java Client classes.
 *
 * <p>Some application-level methods are provided to update a client
 * log file.
 */
public class DbDebugLog extends DbLogger {
    /**
     * Updates the client debugging log with an application-supplied message.
     *
     * @param message the message to log
     */
    public static void log(String message) {
        // Listeners and the connection log always receive the message; the debug flag only adds
        // console output.
        DbLogger.log(message);

        if (debug) {
            System.out.println(message);
            // Prints the caller's stack to stderr so the code path that logged this message can be
            // found.
            Thread.dumpStack();
        }
    }

    /**
     * Updates the client debugging log with an application-supplied message
     * followed by the stack trace of the supplied exception.
     *
     * @param message   the message to log
     * @param throwable the <code>Throwable</code> to add to the log
     */
    public static void logException(String message, Throwable throwable) {
        // Lookup supplies the localized label; a null throwable gives the text "null" here but
        // makes printStackTrace below throw.
        String logMessage = message + '\n' +
          NdStrings.lookup("Exception") + throwable;

        DbLogger.log(logMessage);

        if (debug) {
            System.out.println(logMessage);
            throwable.printStackTrace();
        }
    }

    /*
     * Debugging flag for writing more verbose messages to the console
     */
    public static boolean isDebug() {
        return debug;
    }

    /**
     * Sets the debugging flag on or off.
     *
     * @param flag true for additional logging, false otherwise
     */
    public static void setDebug(boolean flag) {
        // This is a static flag, so it affects every caller in the JVM, and it is not
        // synchronized.
        debug = flag;
    }

    // ===============
    // = Private Data =
    // ===============

    private static boolean debug = false;
}
