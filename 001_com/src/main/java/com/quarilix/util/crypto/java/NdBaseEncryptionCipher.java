package com.quarilix.util.crypto.java;

import javax.crypto.Cipher;

/**
 * Base of the distributed encryption ciphers: before each decryption the subclass decides
 * whether decryption is allowed.
 */
public abstract class NdBaseEncryptionCipher extends AbstractJavaEncryptionCipher
{
    public NdBaseEncryptionCipher(Cipher aJavaCipher, NdJavaEncryptionKeySpecFactory aKeySpecFactory)
    {
        super(aJavaCipher, aKeySpecFactory);
    }

    @Override
    protected void prepare()
    {
        // The check runs in prepare, so a SecurityException stops the operation before anything is
        // decrypted.
        checkDecryptAllowed();
    }

    /**
     * Throws a SecurityException when the caller may not decrypt.
     */
    protected abstract void checkDecryptAllowed();
}
