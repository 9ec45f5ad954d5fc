package com.quarilix.util.crypto;

/**
 * Encryption manager that lazily creates its cipher from a cipher factory.
 */
public class NdDefaultEncryptionManager implements NdEncryptionManager
{
    /**
     * The encryption cipher.
     */
    private NdEncryptionCipher cipher;
    
    /**
     * Factory for getting the cipher
     */
    private NdEncryptionCipherFactory cipherFactory;
    
    /**
     * Constructor
     */
    public NdDefaultEncryptionManager(NdEncryptionCipherFactory aCipherFactory)
    {
        cipherFactory = aCipherFactory;
    }

    /**
     * Build the encrypted cipher object
     */
    private void initCipher()
            throws NdEncryptionCipherException
    {
        // If createCipher throws, cipher stays null and the next call tries again.
        cipher = cipherFactory.createCipher();
    }

    /**
     * Get the encryption cipher
     * This method always returns the same cipher object once it has been created.
     */
    public NdEncryptionCipher getEncryptionCipher() 
            throws NdEncryptionCipherException
    {
        // Once created, the cipher is reused and the factory is not consulted again.
        if (cipher == null) initCipher();
        return cipher;
    }
    
}
