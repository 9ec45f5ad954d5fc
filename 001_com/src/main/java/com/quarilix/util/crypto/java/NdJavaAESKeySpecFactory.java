/*
 * Supplies AES keys and IVs. CipherUtil.deriveKeyBytes pads or folds the password into a
 * fixed-length key, and each generateIV call draws fresh random bytes, so the cipher factory uses
 * a CBC transformation for AES.
 */
package com.quarilix.util.crypto.java;

import com.quarilix.util.crypto.CipherUtil;
import com.quarilix.util.crypto.NdEncryptionCipher;

import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.spec.SecretKeySpec;

/**
 * Parameter factory for the AES Rijndael algorithm
 */
public class NdJavaAESKeySpecFactory implements NdJavaEncryptionKeySpecFactory
{
    /**
     * 32 bytes gives a 256-bit AES key.
     */
    private static final int KEY_LENGTH = 32;
    /**
     * 16 bytes matches the AES block size, which is the length a CBC IV must have.
     */
    private static final int IV_LENGTH = 16;
    
    public KeySpec generateKeySpec(String aPasswordString)
    {
        byte[] b = CipherUtil.deriveKeyBytes(aPasswordString, KEY_LENGTH);
        return new SecretKeySpec(b, NdEncryptionCipher.AES_CIPHER_NAME);
    }

    public byte[] generateIV()
    {
        SecureRandom secRand = new SecureRandom();
        byte[] b = new byte[IV_LENGTH];
        secRand.nextBytes(b);
        
        return b;
    }

    public boolean generatesIV()
    {
        return true;
    }
}
