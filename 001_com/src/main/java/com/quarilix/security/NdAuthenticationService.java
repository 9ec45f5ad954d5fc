/*
 * Contract for filling an identity holder with an authenticated identity from a connection and its
 * service configuration, and for signing and verifying user names.
 */
package com.quarilix.security;

public interface NdAuthenticationService {

    void obtainAuthenticatedIdentity(NdAuthenticatedIdentityHolder neededIdentity,
                                     NdAuthenticationServiceConnection config,
                                     NdSecurableConnection conn) throws NdSecurityException;

    byte[] generateSignature(String userName);

    boolean verifySignature(String userName, byte[] signature);


}
