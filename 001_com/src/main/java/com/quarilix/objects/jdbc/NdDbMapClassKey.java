package com.quarilix.objects.jdbc;

import com.quarilix.objects.base.NdObjectHandle;

/**
 * Identifies one use of an NdDbMapClass: each key registered with the map class gets its own
 * instance data (cache, connection, select options). A null key stands for the default instance.
 */
public interface NdDbMapClassKey {

    /** The handle of the context that uses the map class through this key. */
    NdObjectHandle getContext();

    /** The handle under which this key's connections are pooled, or null to pool them per key. */
    NdObjectHandle getConnectionContext();

    /** The map class this key was registered with. */
    NdDbMapClass getDbMapClass();

    /** The name of the mapped class, as shown in the log. */
    String getMappedClass();
}
