package com.quarilix.util.crypto;

import com.quarilix.util.NdWrappedException;

/**
 * Wrapper of exceptions for encryption cipher issues.
 */
public class NdEncryptionCipherException
        extends NdWrappedException
{
    /**
     * Constructor for an exception that wraps an existing one.
     */
    public NdEncryptionCipherException(Exception anException)
    {
        // Lets JCE, reflection and encoding errors reach callers as one checked type.
        super(anException);
    }

    /**
     * Constructor for an exception that wraps a String.
     */
    public NdEncryptionCipherException(String aString)
    {
        super(aString);
    }
}
