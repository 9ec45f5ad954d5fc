package com.quarilix.objects.jdbc;

/**
 * An interface for an object that receives notification of
 * <code>DbLogger</code> messages. This interface is not part
 * of the public API.
 *
 * @see DbLogger
 */
public interface LogListener {
    /**
     * Invoked when the <code>DbLogger</code> posts a message.
     *
     * @param logMessage the message
     */
    void onLogMessage(LogMessage logMessage);
}
