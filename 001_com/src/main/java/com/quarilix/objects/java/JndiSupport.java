package com.quarilix.objects.java;

/**
 * JndiSupport contains JNDI constants. This class
 * contains static methods that look for the constants in the
 * proper classes by reflection.
 */
public
class JndiSupport {

    static {
        // If either class is missing, both are set to null, which makes isJndiAvailable report
        // false.
        try {
            repositoryClass = Class.forName("com.quarilix.repository.jndi.NdJndiRepository");
            contextClass = Class.forName("javax.naming.Context");
        } catch (ClassNotFoundException e) {
            repositoryClass = null;
            contextClass = null;
        }
    }

    /**
     * Private method. cache the field values. Throws if the
     * repositoryClass and contextClass fields are not available.
     */
    private static
    void
    loadJndiConstants() throws NdJNDISupportException {
        // Each constant is read from a public static field by reflection, so this class compiles
        // and loads without JNDI on the classpath.
        if (isJndiAvailable()) {
            try {
                // All five values are loaded together; any getter whose value is still null
                // triggers a full reload.
                repositoryNameTag = (String)
                        repositoryClass.getField("REPOSITORY_NAME_TAG").get(null);

                initialContextFactory = (String)
                        contextClass.getField("INITIAL_CONTEXT_FACTORY").get(null);

                providerUrl = (String)
                        contextClass.getField("PROVIDER_URL").get(null);

                securityPrincipal = (String)
                        contextClass.getField("SECURITY_PRINCIPAL").get(null);

                securityCredentials = (String)
                        contextClass.getField("SECURITY_CREDENTIALS").get(null);

            } catch (NoSuchFieldException e) {
                throw new NdJNDISupportException(e);
            } catch (IllegalAccessException e) {
                throw new NdJNDISupportException(e);
            }
        } else {
            // Thrown whenever either class failed to load, so every getter throws rather than
            // returning null on such platforms.
            throw new NdJNDISupportException(
                    NdStrings.getString("LDAPRepositoryNotSupportedOnThisPlatform"));
        }
    }

    /**
     * Are JNDI extensions available on this Platform - returns true
     * if and only if JNDI extensions are available
     *
     * @return if JNDI extensions are supported.
     */
    public static
    boolean isJndiAvailable() {
        return repositoryClass != null && contextClass != null;
    }

    /**
     * This value is defined in NdJndiRepository.REPOSITORY_NAME_TAG
     *
     * @see NdJndiRepository#REPOSITORY_NAME_TAG
     */
    public static
    String getRepositoryNameTag() throws NdJNDISupportException {
        // Loaded lazily on first use; without synchronization, concurrent first calls may each
        // load the constants.
        if (repositoryNameTag == null) loadJndiConstants();
        return repositoryNameTag;
    }

    /**
     * This value is defined in javax.naming.Context.INITIAL_CONTEXT_FACTORY
     *
     * @see javax.naming.Context#INITIAL_CONTEXT_FACTORY
     */
    public static
    String getInitialContextFactory() throws NdJNDISupportException {
        if (initialContextFactory == null) loadJndiConstants();
        return initialContextFactory;
    }

    /**
     * This value is defined in javax.naming.Context.PROVIDER_URL
     *
     * @see javax.naming.Context#PROVIDER_URL
     */
    public static
    String getProviderUrl() throws NdJNDISupportException {
        if (providerUrl == null) loadJndiConstants();
        return providerUrl;
    }

    /**
     * This value is defined in javax.naming.Context.SECURITY_PRINCIPAL
     *
     * @see javax.naming.Context#SECURITY_PRINCIPAL
     */
    public static
    String getSecurityPrincipal() throws NdJNDISupportException {
        if (securityPrincipal == null) loadJndiConstants();
        return securityPrincipal;
    }

    /**
     * This value is defined in javax.naming.Context.SECURITY_CREDENTIALS
     *
     * @see javax.naming.Context#SECURITY_CREDENTIALS
     */
    public static
    String getSecurityCredentials() throws NdJNDISupportException {
        if (securityCredentials == null) loadJndiConstants();
        return securityCredentials;
    }

    //
    // Private fields
    //


    private static Class repositoryClass;
    private static Class contextClass;
    private static String repositoryNameTag;
    private static String initialContextFactory;
    private static String providerUrl;
    private static String securityPrincipal;
    private static String securityCredentials;
}
