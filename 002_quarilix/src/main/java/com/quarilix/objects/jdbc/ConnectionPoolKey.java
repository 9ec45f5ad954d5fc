/*
 * Key for a connection pool, made from connection info plus the connection context taken from a
 * map class key. Two keys whose info and contexts are both equal compare equal, and equals and
 * hashCode read the same two fields.
 */
package com.quarilix.objects.jdbc;

import com.quarilix.objects.base.NdObjectHandle;
import com.quarilix.util.NdBaseObject;

class ConnectionPoolKey {
    
    // info for database connection
    private NdDbConnectionInfo connectionInfo;
    // connection context taken from the map class key, if any
    private NdObjectHandle connectionContext;

    ConnectionPoolKey(NdDbConnectionInfo connectionInfo,
                NdDbMapClassKey mapClassKey) {

        super();
        this.connectionInfo = connectionInfo;
        // A null map class key leaves the context null, and a null context adds nothing to the
        // hash.
        this.connectionContext = (mapClassKey != null) ? mapClassKey
                    .getConnectionContext() : null;
    }

    public int hashCode() {
        // Each hash is halved by integer division before summing, so an info hash of 10 and a
        // context hash of 7 give 5 + 3 = 8. connectionInfo must not be null.
        return connectionInfo.hashCode() / 2
                    + (connectionContext != null
                                ? connectionContext.hashCode() / 2
                                : 0);
    }

    public boolean equals(Object value) {
        ConnectionPoolKey key = (ConnectionPoolKey) value;
        boolean result = false;

        if (NdBaseObject.areEqual(key.connectionInfo, this.connectionInfo)
                    && NdBaseObject.areEqual(key.connectionContext,
                                this.connectionContext))
            result = true;

        return result;
    }

    NdObjectHandle getConnectionContext() {
        return this.connectionContext;
    }
} /* end ConnectionPoolKey */
