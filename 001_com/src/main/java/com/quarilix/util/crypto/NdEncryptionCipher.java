package com.quarilix.util.crypto;

/**
 * Interface to a encryption cipher as used by the encryption manager
 */
public interface NdEncryptionCipher
{
    /**
     * Passed to Cipher.getInstance, possibly with a mode and padding suffix, so these must be JCE
     * algorithm names.
     */
    String TRIPLE_DES_CIPHER_NAME = "TripleDES";
    String AES_CIPHER_NAME = "AES";

    /*
      Interface customizations.
    */

    // Encryption Cipher factory; default if not set
    String ENCRYPTION_CIPHER_FACTORY = "com.quarilix.util.crypto.java.NdJavaEncryptionCipherFactory";

    // KeySpec factory for Triple Des
    String TRIPLE_DES_KEYSPEC_FACTORY = "com.quarilix.util.crypto.java.NdJavaTripleDESKeySpecFactory";
    
    // KeySpec factory for AES; default if not set
    String AES_KEYSPEC_FACTORY = "com.quarilix.util.crypto.java.NdJavaAESKeySpecFactory";
    
    /**
     * Take a piece of text and encrypt it, returning a string that can be
     * used to recover the text later.
     */
    String encrypt(String aText, String aPassword)
            throws NdEncryptionCipherException;

    /**
     * Take an encrypted block of text and decrypt it, returning
     * the text to its original format.
     */
    String decrypt(String anEncodedText, String aPassword)
            throws NdEncryptionCipherException;

}
