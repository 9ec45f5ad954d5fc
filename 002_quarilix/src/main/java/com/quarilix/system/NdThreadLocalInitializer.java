package com.quarilix.system;

/**
 * Supplies the initial value of an {@link NdThreadLocal}.
 */
  
public
interface NdThreadLocalInitializer
{
    /**
     * Called at most once per thread, on its first get before any set.
     */
    public Object initialValue();
    
} // public interface NdThreadLocalInitializer
