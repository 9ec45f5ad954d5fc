package com.quarilix.security;

import com.quarilix.dynobj.NdDynObjConfigurationItem;

/**
 * Configuration for an authentication service, holding privileged identity tokens as an indexed
 * property.
 */
public interface NdAuthenticationServiceConnection extends NdDynObjConfigurationItem {

    /**
     * This method retrieves the privileged identity token configuration option for this connection. If none is configured
     * then <code>null</code> will be returned.
     * @return an array of privileged identity tokens, or <code>null</code> if there is no privileged identity configured
     */
    String[] getPrivilegedIdentityToken();
    /**
     * Indexed accessors read and write single entries of the token array.
     */
    String getPrivilegedIdentityToken(int index);
    void setPrivilegedIdentityToken(String[] authservice_privid);
    void setPrivilegedIdentityToken(int index, String token);
}
