package com.quarilix.util.crypto;

/**
 * Interface for a factory class that uses the classic factory pattern to create cipher objects.
 */
public interface CipherCreator
{
    /**
     * Factory method to create a new encryption cipher of the specified encryption/decryption
     * algorithm.
     */
    NdEncryptionCipher createCipher(String cipherName, String keySpecClassName)
            throws NdEncryptionCipherException;
    
}
