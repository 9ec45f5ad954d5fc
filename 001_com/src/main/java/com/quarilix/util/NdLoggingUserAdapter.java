package com.quarilix.util;

import com.quarilix.util.logging.NdLogHandler;
import com.quarilix.util.logging.NdNamedLogManager;

/**
 * This class is for use by non-platform users to access NetDecisions platform logging capabilities.
 * By providing the ability to register log handlers, users gain the ability to route NetDecisions
 * platform log records into user defined destinations - such as a database or message listener.
 */
public class NdLoggingUserAdapter {

    /**
     * Private constructor
     */
    private NdLoggingUserAdapter() {
    }

    /**
     * Register a user written log handler. This allows user written logging code to receive log
     * messages created by NetDecisions.
     * 
     * @param handler
     *            user written NdLogHandler implementation.
     */
    public static void registerLogHandler( NdLogHandler handler ) {
        // The handler is registered under its id with the platform's log manager, so every logger
        // configured with that handler name sends its records to it.
        NdNamedLogManager.getInstance().registerLogHandler( handler.getId(), handler );
    }

}
