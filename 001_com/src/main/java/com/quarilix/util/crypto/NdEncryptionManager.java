package com.quarilix.util.crypto;

/**
 * Provides the encryption cipher
 */
public interface NdEncryptionManager
{

    /**
     * Get the encryption cipher
     */
    NdEncryptionCipher getEncryptionCipher()
        throws NdEncryptionCipherException;

}
