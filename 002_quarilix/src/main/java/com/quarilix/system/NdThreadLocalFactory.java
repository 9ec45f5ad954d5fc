package com.quarilix.system;

/**
 * Factory for {@link NdThreadLocal} instances.
 */
  
public
interface NdThreadLocalFactory
{
    /**
     * The initializer supplies each thread's first value seen by get.
     */
    public NdThreadLocal newThreadLocal(NdThreadLocalInitializer initializer_);
    
    public
    NdThreadLocal newThreadLocal();
    
} // public interface NdThreadLocalFactory
