/*
 * Contract for installing and uninstalling a security manager with a configuration, and for
 * registering names as privileged identities.
 */
package com.quarilix.security;

public interface NdSecurityManager {

    void install(NdSecurityManagerConfig config) throws NdSecurityException;

    void uninstall(NdSecurityManagerConfig config) throws NdSecurityException;

    void registerPrivilegedIdentities(NdSecurityManagerConfig config, String[] names) throws NdSecurityException;
}
