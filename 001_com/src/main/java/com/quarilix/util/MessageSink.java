package com.quarilix.util;

/**
 * A common interface to allow other components to send flow/diagnostic messages.
 */
public interface MessageSink {
    /**
     * Notifies the sink of a new message.
     * @param message The message to deliver
     */
    void accept(String message);
}
