package com.quarilix.objects.jdbc;

import com.quarilix.objects.base.NdObjectHandle;

/**
 * The contexts of a map class key, handed to the connection providers when a connection is made.
 */
public interface NdDbMapConnectionKey {

    /**
     * The same two contexts as NdDbMapClassKey, without exposing the map class.
     */
    NdObjectHandle getContext();

    NdObjectHandle getConnectionContext();
}
