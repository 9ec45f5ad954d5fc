/*
 * Wraps a JCE cipher and a key-spec factory through its base class, and overrides only the
 * decryption check.
 */
package com.quarilix.util.crypto.java;

import com.quarilix.security.AccessPermission;
import com.quarilix.security.NdAccessController;
import com.quarilix.util.NdSystemProperties;

import javax.crypto.Cipher;

/**
 * Encryption cipher in the Kit distro. When the system property
 * nd.enableSecureDecryption is set, decryption requires NdDecryptPermission.
 */
public class NdJavaKitEncryptionCipher extends NdBaseEncryptionCipher
{
    private static final AccessPermission PERMISSION =
            new AccessPermission(NdDecryptPermission.class.getName(), "BlazeAdvisor");
    
    /**
     * Constructor
     */
    public NdJavaKitEncryptionCipher(Cipher aJavaCipher, NdJavaEncryptionKeySpecFactory aKeySpecFactory)
    {
        super(aJavaCipher, aKeySpecFactory);
    }
    
    @Override
    protected void checkDecryptAllowed()
    {
        boolean enableDecrypt = false;
        try
        {
            // If reading the property throws SecurityException, the check falls back to requiring
            // the permission instead of skipping it.
            enableDecrypt = NdSystemProperties.getBooleanSystemProperty("nd.enableSecureDecryption");
        }
        catch (SecurityException e)
        {
            // treat as enabled
            enableDecrypt = true;
        }
        
        if (enableDecrypt)
        {
            // This is reached only when the property is true or cannot be read. When it is unset
            // or false, the method returns without any permission check.
            NdAccessController.checkPermission(PERMISSION);
        }
    }
}
