package com.quarilix.security;

/**
 * Stack of identities for the current call; pushes and pops are expected to pair.
 */
public interface InvocationContext {
    void pushIdentity(Object o);

    void popIdentity(Object o);

    Object[] getIdentityStack();

    /**
     * Run the specified action as the specified user.
     *
     * @param action     the action block to execute
     * @param identity   if non-null, will be the identity used, otherwise a privileged identity will be used
     * @return the value returned by the action block
     */
    Object runPrivilegedAs(NdPrivilegedExceptionAction action, Object identity) throws NdSecurityException;

    /**
     * Run the specified action with an arbitrary privileged identity.
     *
     * @param action     the action block to execute
     * @return the value returned by the action block
     */
    Object runPrivileged(NdPrivilegedExceptionAction action) throws NdSecurityException;

    /**
     * Determine if the current thread or context has an authenticated identity.
     *
     * @return {@code true} if authenticated, {@code false} otherwise.
     */
    boolean isAuthenticated();

    /**
     * Run the specified action with the original authenticated user identity (if any), or with an arbitrary
     * privileged identity if no authenticated user identity is available.
     *
     * @param action     the action block to execute
     * @return the value returned by the action block
     */
    Object runPrivilegedChecked(NdPrivilegedExceptionAction action) throws NdSecurityException;

    /**
     * Indicates whether this identity stack includes a privileged identity.
     *
     * @return true if it has a privileged identity, false if it doesn't
     */
    boolean hasPrivilegedIdentity();

}
