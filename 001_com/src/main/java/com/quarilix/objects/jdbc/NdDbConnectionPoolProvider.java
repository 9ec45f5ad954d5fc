package com.quarilix.objects.jdbc;

/**
 * Hands out the connection pool for a connection information; registered through
 * NdDbConnection.registerConnectionPoolProvider.
 */
public interface NdDbConnectionPoolProvider {

    /**
     * Gives the pool for these connection settings; cleanUpPools and resetPools act on every pool.
     */
    NdDbConnectionPool getConnectionPool(NdDbConnectionInfo connectionInfo);

    /** Closes the idle connections of every pool. */
    void cleanUpPools();

    /** Closes every connection of every pool. */
    void resetPools();
}
