/*
 * Supplies password-based key specs. The password's characters go into a PBEKeySpec unchanged, and
 * no IV is produced, so the cipher factory asks JCE for the algorithm name without a CBC suffix.
 */
package com.quarilix.util.crypto.java;

import java.security.spec.KeySpec;

import javax.crypto.spec.PBEKeySpec;

/**
 * KeySpec implementation for Java that follows strictly password-based encryption rules
 */
public class NdJavaPBEKeySpecFactory implements NdJavaEncryptionKeySpecFactory
{
    public NdJavaPBEKeySpecFactory()
    {
        super();
    }
    
    public KeySpec generateKeySpec(String aPasswordString)
    {
        return new PBEKeySpec(aPasswordString.toCharArray());
    }
    
    public byte[] generateIV()
    {
        return null;
    }

    public boolean generatesIV()
    {
        return false;
    }
}
