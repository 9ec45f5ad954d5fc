/*
 * Builds NdEncryptionCipher objects on top of JCE Cipher instances. createCipher loads the named
 * key-spec factory by reflection and asks it whether it generates an IV, which decides the
 * transformation string. getCipher then fetches the JCE cipher, and a wrapping cipher class is
 * built reflectively from that cipher and the key-spec factory. The provider is fixed at
 * construction and is used for every cipher this instance creates.
 */
package com.quarilix.util.crypto.java;

import com.quarilix.util.crypto.CipherCreator;
import com.quarilix.util.crypto.NdEncryptionCipher;
import com.quarilix.util.crypto.NdEncryptionCipherException;

import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Factory in Java that creates encryption ciphers backed by JCE ciphers.
 */
public class NdJavaEncryptionCipherFactory implements CipherCreator
{
    
    /**
     * Added to the bare algorithm name when an IV is used, so "AES" becomes
     * "AES/CBC/ISO10126Padding".
     */
    private static final String CBC_ISO10126_SUFFIX = "/CBC/ISO10126Padding";

    // The dev cipher class is used when it is on the class path, else the kit one.
    private static final String DEV_CIPHER_CLASS = "com.quarilix.util.crypto.java.dev.NdJavaDevEncryptionCipher";
    private static final String KIT_CIPHER_CLASS = "com.quarilix.util.crypto.java.NdJavaKitEncryptionCipher";
    
    /**
     * ID of Java security provider to use
     */
    private String javaProvider;
    
    /**
     * aProvider may be null, which makes getCipher use the JVM's default provider lookup.
     */
    public NdJavaEncryptionCipherFactory(String aProvider)
    {
        super();
        javaProvider = aProvider;
    }
    
    public NdEncryptionCipher createCipher(String aCipherName, String aKeySpecFactoryName)
            throws NdEncryptionCipherException
    {
        try
        {
            // A null name would fail inside Class.forName, so it is reported here with a readable
            // message instead.
            if (aKeySpecFactoryName == null)
            {
                throw new NdEncryptionCipherException(NdStrings.getString("KeySpecFactoryMustBeSpecified"));
            }

            // The named class needs a public no-argument constructor. A class that does not
            // implement NdJavaEncryptionKeySpecFactory fails with ClassCastException, which no
            // catch below wraps.
            NdJavaEncryptionKeySpecFactory keyFactory = (NdJavaEncryptionKeySpecFactory)Class.forName(aKeySpecFactoryName).newInstance();
            Cipher cipher = null;
            // Factories that generate an IV get a CBC cipher with padding; otherwise the name goes
            // to JCE unchanged.
            if (keyFactory.generatesIV())
            {
                cipher = getCipher(aCipherName + CBC_ISO10126_SUFFIX);
            }
            else
            {
                cipher = getCipher(aCipherName);
            }

            Class cipherClass = null;
            // Use the dev cipher class only if its package is present
            try
            {
                cipherClass = Class.forName(DEV_CIPHER_CLASS);
            }
            catch (ClassNotFoundException e)
            {
                // If this class is also missing, its ClassNotFoundException reaches the outer
                // catch and is wrapped there.
                cipherClass = Class.forName(KIT_CIPHER_CLASS);
            }
            // Either class must have a public constructor taking exactly (Cipher,
            // NdJavaEncryptionKeySpecFactory). An exception thrown inside that constructor arrives
            // here as InvocationTargetException.
            NdEncryptionCipher encryptionCipher = (NdEncryptionCipher)cipherClass
                .getConstructor(new Class[] { Cipher.class, NdJavaEncryptionKeySpecFactory.class })
                .newInstance(new Object[] { cipher, keyFactory });

            return encryptionCipher;
        }
        catch (ClassNotFoundException anException)
        {
            throw new NdEncryptionCipherException(anException);
        }
        catch (InstantiationException anException)
        {
            throw new NdEncryptionCipherException(anException);
        }
        catch (IllegalAccessException anException)
        {
            throw new NdEncryptionCipherException(anException);
        }
        catch (NoSuchMethodException e)
        {
            throw new NdEncryptionCipherException(e);
        }
        catch (InvocationTargetException e)
        {
            throw new NdEncryptionCipherException(e);
        }
    }
    
    /**
     * Get the cipher via JCE from JVM
     */
    private Cipher getCipher(String aCipherName)
            throws NdEncryptionCipherException
    {
        try
        {
            if (javaProvider != null)
            {
                // A provider name that is not installed raises NoSuchProviderException, which is
                // wrapped below.
                return Cipher.getInstance(aCipherName, javaProvider);
            }
            else
            {
                return Cipher.getInstance(aCipherName);
            }
        }
        catch (NoSuchPaddingException anException)
        {
            throw new NdEncryptionCipherException(anException);
        }
        catch (NoSuchAlgorithmException anException)
        {
            throw new NdEncryptionCipherException(anException);
        }
        catch (NoSuchProviderException anException)
        {
            throw new NdEncryptionCipherException(anException);
        }
    }
    
}
