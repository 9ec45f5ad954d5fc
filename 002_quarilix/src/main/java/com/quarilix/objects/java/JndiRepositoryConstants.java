/*
 * Reads, by reflection, a repository name tag from a JNDI repository class and four property-name
 * constants from javax.naming.Context, naming neither class at compile time. The static
 * initializer loads both classes once, and isJndiSupported is true only when both were found. Each
 * getter triggers one load of all five strings when its own field is still null, then returns the
 * cached value.
 */
package com.quarilix.objects.java;

public class JndiRepositoryConstants {

  private static Class repositoryClass;
  private static Class contextClass;
  private static String repositoryNameTag;
  private static String initialContextFactoryName;
  private static String providerUrlName;
  private static String securityPrincipalName;
  private static String securityCredentialsName;

  static {
    try {
      repositoryClass = Class.forName("com.quarilix.repository.jndi.NdJndiRepository");
      contextClass = Class.forName("javax.naming.Context");
    }
    catch (ClassNotFoundException ex) {
      // A missing class clears both references, so support needs both classes even if the first
      // one loaded.
      repositoryClass = null;
      contextClass = null;  
    }
  }

  /**
   * Throws NdJNDISupportException when either class is absent or when a field cannot be found or
   * read, wrapping the reflection error.
   */
  private static void loadJndiConstants() throws NdJNDISupportException {
    if (isJndiSupported()) {
      try {
        // get(null) reads a static field, and each value is cast to String.
        repositoryNameTag = (String)repositoryClass.getField("REPOSITORY_NAME_TAG").get(null);
        initialContextFactoryName = (String)contextClass.getField("INITIAL_CONTEXT_FACTORY").get(null);
        providerUrlName = (String)contextClass.getField("PROVIDER_URL").get(null);
        securityPrincipalName = (String)contextClass.getField("SECURITY_PRINCIPAL").get(null);
        securityCredentialsName = (String)contextClass.getField("SECURITY_CREDENTIALS").get(null);
      }
      catch (NoSuchFieldException nsfe) {
        throw new NdJNDISupportException(nsfe);
      }
      catch (IllegalAccessException iae) {
        throw new NdJNDISupportException(iae);
      }
    }
    else {
      throw new NdJNDISupportException(NdStrings.getString("LDAPRepositoryNotSupportedOnThisPlatform"));
    }
  }

  public static boolean isJndiSupported() {
    return ((repositoryClass != null) && (contextClass != null));
  }

  public static String getRepositoryNameTag() throws NdJNDISupportException {
    // Every getter uses null as its not-yet-loaded marker, so the first call to any of them fills
    // the others too.
    if (repositoryNameTag == null) {
      loadJndiConstants();
    }
    return repositoryNameTag;
  }

  public static String getInitialContextFactoryName() throws NdJNDISupportException {
    if (initialContextFactoryName == null) {
      loadJndiConstants();
    }
    return initialContextFactoryName;
  }

  public static String getProviderUrlName() throws NdJNDISupportException {
    if (providerUrlName == null) {
      loadJndiConstants();
    }
    return providerUrlName;
  }

  public static String getSecurityPrincipalName() throws NdJNDISupportException {
    if (securityPrincipalName == null) {
      loadJndiConstants();
    }
    return securityPrincipalName;
  }

  public static String getSecurityCredentialsName() throws NdJNDISupportException {
    if (securityCredentialsName == null) {
      loadJndiConstants();
    }
    return securityCredentialsName;
  }
}
