package com.quarilix.util.concurrent;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A hashtable whose readers never block: reads go without a lock, writers update under one.
 */
public class NdConcurrentReaderHashtable extends ConcurrentHashMap<Object, Object>
{
    static final long serialVersionUID = 1L;

    /**
     * As a ConcurrentHashMap, it rejects null keys and values with NullPointerException.
     */
    public NdConcurrentReaderHashtable()
    {
        super();
    }

    public NdConcurrentReaderHashtable(int initialCapacity)
    {
        super(initialCapacity);
    }
}
