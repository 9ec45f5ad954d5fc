/*
 * Turns a password into a 24-byte Triple DES key with CipherUtil.deriveKeyBytes and supplies
 * random IVs, so the cipher factory uses a CBC transformation.
 */
package com.quarilix.util.crypto.java;

import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.crypto.CipherUtil;

import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.spec.DESedeKeySpec;

/**
 * Parameter factory for the Triple Des algorithm
 */
public class NdJavaTripleDESKeySpecFactory implements NdJavaEncryptionKeySpecFactory
{
    /**
     * Key length is 64+64+64 bits (24 bytes total)
     */
    private static final int KEY_LENGTH = 24;

    public KeySpec generateKeySpec(String aPasswordString)
    {
        byte[] b = CipherUtil.deriveKeyBytes(aPasswordString, KEY_LENGTH);
        
        try
        {
            // DESedeKeySpec rejects keys shorter than 24 bytes, and deriveKeyBytes always returns
            // exactly KEY_LENGTH bytes here, so the checked InvalidKeyException is rethrown
            // unchecked.
            return new DESedeKeySpec(b);
        }
        catch (InvalidKeyException e)
        {
            throw new NdWrappedRuntimeException(e);
        }
    }

    public byte[] generateIV()
    {
        SecureRandom secRand = new SecureRandom();
        // 8 bytes matches the DES block size.
        byte[] b = new byte[8];
        secRand.nextBytes(b);
        return b;
    }

    public boolean generatesIV()
    {
        return true;
    }
}
