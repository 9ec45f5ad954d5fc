package com.quarilix.util;

/**
 * <p>Utility class of static methods for obtaining a cipher object that
 * implements the CryptoService interface.</p>
 *
 * <p>The cipher class is given by name, taken from the system property
 * "com.quarilix.util.cryptography", or defaults to
 * com.quarilix.util.NdDES56Cipher.</p>
 */
public class CipherFactory
{
    /**
     * <p>Constructs an instance of the cipher class named by the
     * "com.quarilix.util.cryptography" system property, or of the default
     * cipher class if the property is not set.</p>
     *
     * @return CryptoService object of the implementation class
     *
     * @exception NdWrappedRuntimeException if the class cannot be loaded or
     *      instantiated; the cause is set to the exception thrown
     */
    public static CryptoService getDefaultCipher()
    {
        // Passing null falls through to the "com.quarilix.util.cryptography" system property, then
        // to DEFAULT_CLASS_NAME.
        return getCipher(null);
    }
    
    /**
     * <p>Constructs an instance of the given cipher class.</p>
     *
     * @param cipherClassName <strong>optional</strong> class name of the cipher;
     * if <code>null</code>, the system property "com.quarilix.util.cryptography"
     * is used, and if that is not set, the default cipher class
     * 
     * @return CryptoService object of the implementation class
     *
     * @exception NdWrappedRuntimeException if the class cannot be loaded or
     *      instantiated; the cause is set to the exception thrown
     */
    public static CryptoService getCipher(String cipherClassName)
    {
        CryptoService cryptoService = null;
        // An explicit class name wins over the system property, and the property wins over the
        // default.
        String cls = (cipherClassName != null ? cipherClassName
                : NdSystemProperties.getSystemProperty("com.quarilix.util.cryptography"));
        if(cls == null) cls = DEFAULT_CLASS_NAME;

        try {
            // The class needs a public no-argument constructor. A class that does not implement
            // CryptoService fails the cast here and is wrapped by the catch below. Each call
            // returns a new instance.
            cryptoService = (CryptoService)
                    Class.forName(cls).newInstance();
        } catch (ClassNotFoundException ex) {
            throw new NdWrappedRuntimeException(
                    NdStrings.format1(
                            "UnableToLoadCipher", cls), ex);
        } catch (Exception ex) {
            throw new NdWrappedRuntimeException(
                    NdStrings.format1(
                            "UnableToLoadCipher", cls), ex);
        }

        return cryptoService;
    }

    /**
     * <p>Class name of the default cipher.</p>
     */
    private static final String DEFAULT_CLASS_NAME =
        "com.quarilix.util.NdDES56Cipher";

    /**
     * No instances; all methods are static.
     */
    private CipherFactory()
    {
    }
}
