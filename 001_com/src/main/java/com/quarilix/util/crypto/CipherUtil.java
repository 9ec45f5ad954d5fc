package com.quarilix.util.crypto;

import com.quarilix.security.NdSecurityManagerFactory;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.MaskedPassword;

import java.io.UnsupportedEncodingException;

/**
 * Utility class with static helper methods and variables for ciphers.
 */
public class CipherUtil
{
    /**
     * Runs once, when the class loads, so the security manager is in place before any helper here
     * is used.
     */
    static
    {
        // Install the security manager
        NdSecurityManagerFactory.install();
    }
        
    private CipherUtil()
    {}
    
    /**
     * Builds a fresh factory, and so a fresh cipher, on every call.
     */
    public static NdEncryptionCipher newCipher(String aCipherName, String aKeySpecFactory, String aProvider)
            throws NdEncryptionCipherException
    {
        return newCipherFactory(aCipherName, aKeySpecFactory, aProvider).createCipher();
    }

    public static NdEncryptionCipherFactory newCipherFactory(String aCipherName, String aKeySpecFactory, String aProvider)
    {
        NdEncryptionCipherFactory factory = new NdEncryptionCipherFactory();
        
        // These setters overwrite the AES defaults set by the factory constructor. A null key spec
        // factory later makes createCipher throw NdEncryptionCipherException.
        factory.setJavaCipher(aCipherName);
        factory.setJavaCipherParameterFactory(aKeySpecFactory);
        factory.setJavaProvider(aProvider);
        
        return factory;
    }
    
    public static NdEncryptionManager newEncryptionManager(NdEncryptionCipherFactory aCipherFactory)
    {
        return new NdDefaultEncryptionManager(aCipherFactory);
    }
    
    /**
     * This utility method derives a key byte array of the specified size from
     * a password input.
     * 
     * @param aString the password represented as a string
     * @param aKeyLength the number of bytes length for the derived key
     */
    public static byte[] deriveKeyBytes(String aString, int aKeyLength)
    {
        byte[] b1 = null;
        try
        {
            // The key length counts UTF-8 bytes, not characters, so non-ASCII passwords fill the
            // key faster.
            b1 = aString.getBytes("UTF8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Since UTF8 gotta be supported by the JVM, don't force this to be a checked exception
            throw new NdWrappedRuntimeException(e);
        }
        
        byte[] b2 = new byte[aKeyLength];

        // Short input is copied and then extended. Longer input is folded into the key by XOR.
        if (b1.length <= aKeyLength)
        {
            // Copy up to the bit length of the key
            System.arraycopy(b1, 0, b2, 0, b1.length);
            if (b1.length < aKeyLength)
            {
                // If the resulting array isn't as long as the key, fill the rest
                // by XORing bytes already in the key
                int idx1 = 0;
                int idxOffset = 0;
                // idx1 trails ii by b1.length. The second index always falls in the first
                // b1.length bytes, mirroring idx1 within its block, so only filled bytes are read.
                // Example: input a,b with key length 5 gives a, b, a^b, b^a, a.
                for (int ii = b1.length; ii < aKeyLength; ++ii)
                {
                    b2[ii] = (byte) (b2[idx1] ^ b2[b1.length + idxOffset - idx1 - 1]);
                    ++idx1;

                    // Each time idx1 finishes a block of b1.length bytes, the offset moves up by
                    // the same amount.
                    if (idx1 % b1.length == 0)
                    {
                        idxOffset = idxOffset + b1.length;
                    }
                }
            }
        }
        else
        {
            // Take the input array and configure it into the key array, XORing it repeatedly
            // throughout
            System.arraycopy(b1, 0, b2, 0, b2.length);
            
            int idx2 = 0;
            // Extra input bytes wrap around the key. Example: 5 bytes into 3 gives b0^b3, b1^b4,
            // b2.
            for (int ii = b2.length; ii < b1.length; ++ii)
            {
                // do the XOR
                b2[idx2] ^= b1[ii];
                // increment key array
                ++idx2;
                // reset the key array if needed
                if (idx2 >= b2.length) idx2 = 0;
            }
        }
        
        return b2;
    }

    /**
     * Convenience wrapper for encrypting text against a manager
     */
    public static String encryptWithManager(NdEncryptionManager aManager, String aText)
        throws NdEncryptionCipherException
    {
        return encrypt(aManager.getEncryptionCipher(), aText);
    }

    /**
     * Convenience wrapper for decrypting text against a manager
     */
    public static String decryptWithManager(NdEncryptionManager aManager, String aText)
        throws NdEncryptionCipherException
    {
    	return decrypt(aManager.getEncryptionCipher(), aText);
    }
    
    /**
     * Convenience wrapper for encrypting text (to make it a little hard to view)
     */
    public static String encrypt(NdEncryptionCipher aCipher, String aText)
        throws NdEncryptionCipherException
    {
        try
        {
            // The password is rebuilt from the masked bytes on every call. An encoding failure
            // surfaces as the checked cipher exception.
            return aCipher.encrypt(aText, unmaskToString(MaskedPassword.getMaskedBytes()));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new NdEncryptionCipherException(e);
        }
    }
    
    /**
     * Convenience wrapper for decrypting text
     */
    public static String decrypt(NdEncryptionCipher aCipher, String aText)
        throws NdEncryptionCipherException
    {
    	try
    	{
    		return aCipher.decrypt(aText, unmaskToString(MaskedPassword.getMaskedBytes()));
    	}
    	catch (UnsupportedEncodingException anEx)
    	{
    		throw new NdEncryptionCipherException(anEx);
    	}
    }
    
    /**
     * XORs the array with a repeating mask and decodes the result as UTF-8
     */
    private static String unmaskToString(byte[] anArray)
        throws UnsupportedEncodingException
    {
        final byte MASK[] = { 0, 0, 0, 0 };
        byte b[] = new byte[anArray.length];
        int x = 0;
        // x cycles through 0..MASK.length-1, so the mask repeats along the array. The output has
        // the same length as the input.
        for (int ii=0; ii<anArray.length; ii++)
        {
            b[ii] = (byte)(anArray[ii] ^ MASK[x++]);
            if (x == MASK.length) x = 0;
        }
        return new String(b, "UTF8");
    }

}
