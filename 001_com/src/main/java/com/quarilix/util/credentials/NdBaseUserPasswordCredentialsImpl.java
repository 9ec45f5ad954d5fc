package com.quarilix.util.credentials;

/**
 * Credentials made of a user id and a password.
 */
public class NdBaseUserPasswordCredentialsImpl
{
    protected String userId;
    protected String password;

    /**
     * Leaves user id and password null. Subclasses can set the protected fields.
     */
    public NdBaseUserPasswordCredentialsImpl()
    {
    }

    public NdBaseUserPasswordCredentialsImpl(String aUserId, String aPassword)
    {
        userId = aUserId;
        password = aPassword;
    }
}
