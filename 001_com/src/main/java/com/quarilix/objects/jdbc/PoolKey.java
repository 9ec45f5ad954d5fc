package com.quarilix.objects.jdbc;

import com.quarilix.objects.base.NdObjectHandle;
import com.quarilix.util.NdBaseObject;

/**
 * A key by which a connection pool is hashed. Note: This is not part of the
 * public API.
 */
class PoolKey {
    /**
     * @param connectionInfo the connection information
     * @param mapClassKey    a map class key.
     */
    PoolKey(NdDbConnectionInfo connectionInfo, NdDbMapClassKey mapClassKey) {
        // The connection info is stored as given; hashCode dereferences it, so a null value fails
        // when the key is hashed.
        this.connectionInfo = connectionInfo;
        // Only the map class key's connection context takes part in the key, so map class keys
        // sharing a context map to the same pool.
        this.connectionHandle = (mapClassKey != null)
          ? mapClassKey.getConnectionContext()
          : null;
    }

    public int hashCode() {
        // Each half is halved before adding so the sum stays closer to int range; overflow still
        // just wraps, which is harmless for a hash.
        return connectionInfo.hashCode() / 2 +
          ((connectionHandle != null) ? (connectionHandle.hashCode() / 2) : 0);
    }

    public boolean equals(Object obj) {
        boolean isEqual = false;
        // The cast is unchecked, so comparing against a non-PoolKey throws ClassCastException
        // instead of returning false.
        PoolKey key = (PoolKey) obj;
        if (NdBaseObject.areEqual(key.connectionInfo, connectionInfo) &&
          NdBaseObject.areEqual(key.connectionHandle, connectionHandle)) {
            isEqual = true;
        }

        return isEqual;
    }

    NdObjectHandle getConnectionHandle() {
        return connectionHandle;
    }

    private NdDbConnectionInfo connectionInfo;
    private NdObjectHandle connectionHandle;
}
