package com.quarilix.security;

/**
 * Holds an authenticated subject plus identities and keys that travel with it. Must be populated
 * before the getters are expected to return anything.
 */
public interface NdAuthenticatedIdentityHolder {

    /**
     * Populates the identity holder with the subject from the method argument.
     * @param subject The subject representing the authenticated user.
     * @param ephemeralIdentity An array of String identities that cannot be obtained from the <code>subject</code>
     * parameter.
     * @param encryptionKeys The encryption keys for the user.
     */
    void populate(Object subject, String[] ephemeralIdentity, Object encryptionKeys);

    /**
     * This method retrieves the privileged identity tokens for this <code>NdAuthenticatedIdentityHolder</code> if
     * there is a privileged identity available.
     *
     * @return an array of privileged identity tokens, or <code>null</code> if there is no privileged identity
     */
    String[] getPrivilegedIdentityTokens() throws NdSecurityException;

    /**
     * The subject object passed to populate.
     */
    Object getIdentity();

    String[] getAuthenticatedIdentityTokens();

    Object getEncryptionKeys() throws NdSecurityException;
}
