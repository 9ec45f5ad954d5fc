package com.quarilix.util.crypto;

import com.quarilix.dynobj.NdDynObjFactory;
import com.quarilix.dynobj.NdFactoryBase;

/**
 * Factory class that builds a specific encryption cipher depending on distribution
 */
public class NdEncryptionCipherFactory
        extends NdDynObjFactory
{
    private static final String DEFAULT_CIPHER = NdEncryptionCipher.AES_CIPHER_NAME;
    private static final String DEFAULT_PARAMETER_FACTORY = NdEncryptionCipher.AES_KEYSPEC_FACTORY;

    private static final String JAVA_NAME_PROPERTY = "javaName";

    /**
     * Cipher from last incarnation
     */
    private String javaCipher;

    /**
     * Distribution to use if not the default
     */
    private String javaProvider;
    
    /**
     * Parameter factory for last incarnation
     */
    private String javaCipherParameterFactory;

    /**
     * Fully-qualified class of cipher factory to use by default.
     */
    public static String getDefaultCipherFactory()
    {
        return NdEncryptionCipher.ENCRYPTION_CIPHER_FACTORY; 
    }
    
    /**
     * Default cipher to use if none is specified
     */
    public static String getDefaultCipher()
    {
        return DEFAULT_CIPHER;
    }
    
    /**
     * Default parameter factory to use if none is specified.
     */
    public static String getDefaultParameterFactory()
    {
        return DEFAULT_PARAMETER_FACTORY;
    }
    
    /**
     * Default Constructor
     */
    public NdEncryptionCipherFactory()
    {
        // Only this constructor fills in the AES defaults. The other constructors leave cipher and
        // parameter factory null until set.
        this(getDefaultCipherFactory());
        setJavaCipher(getDefaultCipher());
        setJavaCipherParameterFactory(getDefaultParameterFactory());
    }
    
    /**
     * Construct this by class path name
     */
    public NdEncryptionCipherFactory(String aClassPath)
    {
        this(aClassPath, new Object[0]);
    }
    
    /**
     * Construct this by class path name
     */
    public NdEncryptionCipherFactory(String aClassPath, Object args[])
    {
        super(aClassPath, args);
    }
    
    /**
     * Construct with another factory.
     */
    public NdEncryptionCipherFactory(NdFactoryBase aFactory)
    {
        super(aFactory);
    }

    /* ======================
    Java Methods
    ====================== */
    
    /**
     * Java cipher for last incarnation.
     *
     * @return Java cipher for last incarnation
     */
    public String getJavaCipher()
    {
        return javaCipher;
    }

    /**
     * Set java cipher for last incarnation.
     *
     * @param aString   Java cipher for last incarnation
     */
    public void setJavaCipher(String aString)
    {
        javaCipher = aString;
    }

    /**
     * Distribution to use if not the default.
     *
     * @return Distribution to use if not the default
     */
    public String getJavaProvider()
    {
        return javaProvider;
    }

    /**
     * Set distribution to use if not the default.
     *
     * @param aString   Distribution to use if not the default
     */
    public void setJavaProvider(String aString)
    {
        javaProvider = aString;
    }

    /* ======================
    .Net Methods
    ====================== */
    
    /**
     * .Net Cipher.
     */
    public String getDotNETCipher()
    {
        // The .Net getters always return null and their setters ignore the value, so configs
        // carrying those properties still load.
        return null;
    }
    
    /**
     * Setter so .Net config still compatibles
     */
    public void setDotNETCipher(String aString)
    {
        // no op 
    }

    /**
     * Java cipher parameter factory name
     */
    public String getJavaCipherParameterFactory()
    {
        return javaCipherParameterFactory;
    }

    /**
     * Set java cipher parameter factory name
     */
    public void setJavaCipherParameterFactory(String aParamFactoryName)
    {
        javaCipherParameterFactory = aParamFactoryName;
    }
    
    /**
     * .Net parameter factory  name
     */
    public String getDotNETCipherParameterFactory()
    {
        return null;
    }
    
    /**
     * Setter so .Net config still compatibles
     */
    public void setDotNETCipherParameterFactory(String aString)
    {
        // no op 
    }
    
    /**
     * Create a cipher based on the last incarnation of this parameter
     */
    public NdEncryptionCipher createCipher()
            throws NdEncryptionCipherException
    {
        // Reads the cipher and parameter factory at call time and builds a new creator each call,
        // so later setter calls affect later ciphers.
        return createCipherCreator().createCipher(getJavaCipher(), getJavaCipherParameterFactory());
    }
    
    private CipherCreator createCipherCreator()
    {
        // The provider goes first, ahead of the configured arguments. The created class needs a
        // constructor taking it there, and a null provider is still passed.
        Object[] args = getJavaMethodArg();
        Object[] outArgs = new Object[args.length+1];
        outArgs[0] = getJavaProvider();
        System.arraycopy(args, 0, outArgs, 1, args.length);
        
        return (CipherCreator)newInstance(outArgs);
    }
    
    /**
     * Returns whether this parameter should be used or not for outputting to the config file
     */
    public boolean useInConfig(String aBasePropertyName)
    {
        // Leaves javaName out of config output when it names the default cipher factory. Every
        // other property follows the superclass rule.
        if (JAVA_NAME_PROPERTY.equals(aBasePropertyName) 
                && getDefaultCipherFactory().equals(getJavaName()))
        {
            return false;
        }
        
        return super.useInConfig(aBasePropertyName);
    }
    
    
}
