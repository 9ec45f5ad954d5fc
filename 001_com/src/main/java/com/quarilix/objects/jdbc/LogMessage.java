package com.quarilix.objects.jdbc;

/**
 * Represents a message logged by <code>DbLogger</code>.
 *
 */
public class LogMessage {
    /**
     * Constructs a new <code>LogMessage</code> instance.
     *
     * @param message the message to log
     */
    public LogMessage(String message) {
        // The string is stored as given, so a null message is kept and returned unchanged by
        // getMessage.
        this.message = message;
    }

    /**
     * Returns the message represented by this instance.
     *
     * @return the log message
     */
    public String getMessage() {
        return message;
    }

    private String message;
}
