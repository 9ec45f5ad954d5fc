package com.quarilix.util.credentials;

/**
 * A class implementing this gets a chance to wrap the connection delivered by the credentials.
 */
public interface ConnectionWrapper
{
    /**
     * Returns a wrapped version of the connection
     */
    NdBaseConnection wrapConnection(NdBaseConnection aConnection);

}
