package com.quarilix.proxy;

/**
 * Interface to a factory that creates naming contexts on demand.
 */
public interface NdNamingContextFactory {
    /**
     * Each call creates a new naming context on demand.
     */
    NdNamingContext newNamingContext() throws NdNamingException;
}
