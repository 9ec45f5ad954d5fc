/*
 * Empty marker type for configuration given to NdSecurityManager; the factory installs with null.
 */
package com.quarilix.security;

public interface NdSecurityManagerConfig {

}
