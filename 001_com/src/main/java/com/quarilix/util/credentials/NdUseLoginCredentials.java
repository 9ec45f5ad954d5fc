/*
 * Holds a user id and password by passing both to the base user-password credentials class, and
 * adds no behaviour of its own.
 */
package com.quarilix.util.credentials;

/**
 * User id and password credentials.
 */
public class NdUseLoginCredentials extends NdBaseUserPasswordCredentialsImpl
{
    /**
     * Constructor
     */
    public NdUseLoginCredentials()
    {
        super();
    }
    
    /**
     * Constructor 
     */
    public NdUseLoginCredentials(String aUserId, String aPassword)
    {
        super(aUserId, aPassword);
    }


}
