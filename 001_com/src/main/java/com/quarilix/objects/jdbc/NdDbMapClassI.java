package com.quarilix.objects.jdbc;

/**
 * Implemented by an object input stream that reads the objects of one map class, so that a
 * deserialized map object, key or cache can reattach to its NdDbMapClass.
 */
public interface NdDbMapClassI {

    /**
     * Called while objects are being read, so it must already return the map class.
     */
    NdDbMapClass getDbMapClass();
}
