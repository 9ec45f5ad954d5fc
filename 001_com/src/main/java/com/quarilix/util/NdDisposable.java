package com.quarilix.util;

/**
 * An object that holds resources until it is disposed.
 */
public interface NdDisposable
{
    /**
     * Releases the resources the object holds.
     */
    public void dispose();
}
