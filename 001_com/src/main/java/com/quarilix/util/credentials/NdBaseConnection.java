package com.quarilix.util.credentials;

/**
 * A connection delivered by credentials.
 */
public interface NdBaseConnection
{
    /**
     * Identifies the connection by name.
     */
    String getName();
}
