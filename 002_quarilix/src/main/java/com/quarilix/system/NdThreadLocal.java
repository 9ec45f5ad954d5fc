package com.quarilix.system;

/**
 * Access to a thread-local variable.
 */
  
public
interface NdThreadLocal
{
    /**
     * Sets the value for the calling thread only.
     */
    public void set(Object value);
    
    public Object get();
    
} // public interface NdThreadLocal
