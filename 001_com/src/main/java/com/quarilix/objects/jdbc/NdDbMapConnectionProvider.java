package com.quarilix.objects.jdbc;

import java.sql.Connection;

/**
 * Supplies database connections in place of the driver manager; registered through
 * NdDbConnection.registerConnectionProvider.
 */
public interface NdDbMapConnectionProvider {

    /**
     * Returns a connection for the given key and connection information, or null to let the next
     * provider (and finally the driver manager) make it.
     */
    Connection getConnection(NdDbMapConnectionKey key, NdDbConnectionInfo connectionInfo);
}
