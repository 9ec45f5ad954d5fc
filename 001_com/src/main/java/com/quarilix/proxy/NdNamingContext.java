package com.quarilix.proxy;

/**
 * Interface to a naming context in which remote objects are bound to names and looked up.
 */
public interface NdNamingContext {
    /**
     * Failures of the naming service reach the caller as NdNamingException.
     */
    void bind(String name, Object object) throws NdNamingException;

    void unbind(String name) throws NdNamingException;

    Object lookup(String name) throws NdNamingException;

    void close() throws NdNamingException;
}
