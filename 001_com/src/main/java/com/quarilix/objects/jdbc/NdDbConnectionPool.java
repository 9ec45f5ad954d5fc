/*
 * Contract for a pool that lends NdDbConnection objects per map-class key for one
 * NdDbConnectionInfo; each checkout ends with checkBackConnection or removeConnection, and
 * cleanUpPool and resetPool act on the whole pool.
 */
package com.quarilix.objects.jdbc;

public interface NdDbConnectionPool {

    public NdDbConnectionInfo getConnectionInfo();
    
    public NdDbConnection checkOutConnection(NdDbMapClassKey classKey) throws DbException;
    public void checkBackConnection(NdDbMapClassKey classKey, NdDbConnection connection) throws DbException;
    public void removeConnection(NdDbMapClassKey classKey, NdDbConnection connection) throws DbException;

    public NdDbConnectionPoolProvider getConnectionPoolProvider();
    
	public void cleanUpPool();

	public void resetPool();

}
