/*
 * Abstract, empty type for a protection context; FallbackAccessControlService returns null in its
 * place.
 */
package com.quarilix.security;

public abstract class ProtectionContext {

}
