package com.quarilix.util.crypto.java;

import java.security.spec.KeySpec;

/**
 * Common interface for specifying key parameters for Java ciphers through class factories
 */
public interface NdJavaEncryptionKeySpecFactory
{
    /**
     * Creates the key spec using the specified key String.
     */ 
    KeySpec generateKeySpec(String key);
    
    /**
     * Does this key spec need an IV to accompany it?
     */
    boolean generatesIV();
    
    /**
     * If this keySpec requires an IV to be sent in plaintext (even
     * after the data is encrypted), then generate the IV
     */
    byte[] generateIV();

}
