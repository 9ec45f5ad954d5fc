/*
 * Shares database connections among callers by keying each one on a PoolKey built from the pool's
 * connection info and the caller's map-class key, so checkouts with the same key go through the
 * same ConnectionHolder. checkOutConnection creates the connection on first use of a key.
 * checkBackConnection and removeConnection release it, and when the holder's use count reaches
 * zero the release strategy decides whether the entry stays mapped or is removed. Map lookups and
 * changes happen while locked on connectionMap, while the strategy and heartbeat setters and
 * resetPool lock on the pool itself.
 */
package com.quarilix.objects.jdbc;

import java.sql.Driver;
import java.util.Enumeration;
import java.util.Hashtable;

public class NdDbDefConnectionPool implements NdDbConnectionPool {

	protected NdDbDefConnectionPool(NdDbConnectionPoolProvider connectionPoolProvider, NdDbConnectionInfo connectionInfo) {
		this.connectionPoolProvider = connectionPoolProvider;
		this.connectionMap = new Hashtable();
		this.connectionInfo = connectionInfo;

		// Kept here so it can be handed to a management thread; setManagementThreadHeartBeat also
		// forwards later changes to a running one.
		this.managementThreadHeartBeat = 30000;
		// The field starts at 0 (RELEASE_IMMEDIATELY), so this call passes the early-return check,
		// stops no thread because the old value is not RELEASE_THRU_MANAGEMENT_THREAD, and leaves
		// the pool on RELEASE_ON_CLEAN_UP with no management thread.
		setConnectionReleaseStrategy(RELEASE_ON_CLEAN_UP);
	}

    public NdDbConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public NdDbConnectionPoolProvider getConnectionPoolProvider() {
		return connectionPoolProvider;
	}
    
	public int getConnectionReleaseStrategy() {
		return connectionReleaseStrategy;
	}

	public void setConnectionReleaseStrategy(int connectionReleaseStrategy) {
		// Returning early on an unchanged value avoids stopping and recreating a management thread
		// when RELEASE_THRU_MANAGEMENT_THREAD is set twice.
		if (this.connectionReleaseStrategy == connectionReleaseStrategy) {
			return;
		}

		synchronized (this) {
			// Leaving the management-thread strategy stops the old thread before the new value is
			// stored, so the old thread is not left running beside a new one.
			if (this.connectionReleaseStrategy == RELEASE_THRU_MANAGEMENT_THREAD) {
				// connection is being closed thru a management thread.
				this.managementThread.stopThread();
				this.managementThread = null;
			}

			this.connectionReleaseStrategy = connectionReleaseStrategy;

			if (this.connectionReleaseStrategy == RELEASE_THRU_MANAGEMENT_THREAD) {
				// connection is being closed thru a management thread.
				this.managementThread = new PoolManagerThread(this);
			}
		}
	}

	public long getManagementThreadHeartBeat() {
		return this.managementThreadHeartBeat;
	}

	public void setManagementThreadHeartBeat(long managementThreadHeartBeat) {
		synchronized (this) {
			this.managementThreadHeartBeat = managementThreadHeartBeat;

			// Only an existing management thread needs the new value; otherwise it is just stored.
			if (this.managementThread != null) {
				this.managementThread
						.setHeartBeat(this.managementThreadHeartBeat);
			}
		}
	}

    private NdDbConnection createConnection() throws DbException
    {
        return new NdDbConnection(this, connectionInfo);
    }
	

	public NdDbConnection checkOutConnection(NdDbMapClassKey classKey) throws DbException 
	{
		NdDbConnection returnedConnection = null;
		
		synchronized (connectionMap) {
			ConnectionHolder holder = null;
			NdDbConnection connection = null;
	
			// The lookup by this key decides sharing: a hit reuses the holder's connection, a miss
			// opens a new connection and maps a new holder for it.
			PoolKey connectionPoolKey = new PoolKey(connectionInfo, classKey);
			holder = (ConnectionHolder)this.connectionMap.get(connectionPoolKey);
			if (holder == null) {
				connection = createConnection();
				if (connection != null) {
					holder = new ConnectionHolder(connection);
					connectionMap.put(connectionPoolKey, holder);
					// The new connection is also taken through acquire, so first and later
					// checkouts go through the holder the same way.
					connection = holder.acquire();
				}
			}
			else {
				connection = holder.acquire();
			}
	
			returnedConnection = connection;		
		}
		
		// Logging happens after the lock is released; a null class key is logged as the text null.
		DbLogger.log(logPrefix + NdStrings.format("ObtainedConnectionFor", classKey != null ? classKey.getMappedClass() : "null"));
		
		return returnedConnection;
	}

	
	// this method will enforce [forcedReleaseOfConnection] into closing the connection.
	private void closeConnection(NdDbConnection connection, boolean forcedReleaseOfConnection) throws DbException {
		connection.closeConnection(forcedReleaseOfConnection);
		DbLogger.log(logPrefix + NdStrings.format("ClosedDatabaseConnectionFor", connectionInfo.getDriverStr(), connectionInfo.getDbUrlStr(), connectionInfo.getUserStr()));
	}


	// this method actually will destroy the connection.
	private void destroyConnection(NdDbConnection connection) throws DbException {
		connection.shutdownConnection();
		DbLogger.log(logPrefix + NdStrings.format("ClosedDatabaseConnectionFor", connectionInfo.getDriverStr(), connectionInfo.getDbUrlStr(), connectionInfo.getUserStr()));
	}
	
	
	/**
	 * Shared by checkBackConnection, which passes false for the forced flag, and removeConnection,
	 * which passes true.
	 */
	private void releaseConnection(NdDbMapClassKey classKey, NdDbConnection connection, boolean forcedReleaseOfConnection) throws DbException {
		try {
			synchronized (connectionMap) {
				PoolKey connectionPoolKey = new PoolKey(connectionInfo, classKey);
				ConnectionHolder holder = (ConnectionHolder)this.connectionMap.get(connectionPoolKey);
				// A key with no holder, for example one checked out before resetPool replaced the
				// map, is ignored and the connection is not closed.
				if (holder == null) {
					return;
				}
		
				synchronized (holder) {
					holder.release();
	
					DbLogger.log(logPrefix + NdStrings.format("ReleasedConnectionFor", classKey != null ? classKey.getMappedClass() : "null"));
				}
	
				// Only the last release acts; with a nonzero use count the connection stays open
				// for its other users.
				if (holder.getUseCount() == 0) {
					// An unforced release under RELEASE_ON_CLEAN_UP or
					// RELEASE_THRU_MANAGEMENT_THREAD calls closeConnection with false and keeps
					// the holder mapped, so the next checkout for this key reuses it; a forced
					// release or RELEASE_IMMEDIATELY removes the entry and closes with true.
					if (!(forcedReleaseOfConnection == true) && !(connectionReleaseStrategy == RELEASE_IMMEDIATELY)) {
						// keep this connection active for later use.
						closeConnection(connection, false);
					}
					else {
						connectionMap.remove(connectionPoolKey);
                        closeConnection(connection, true);
					}
				}
			}
		}
		catch (Exception sqle) {
            DbDebugLog.log(logPrefix + NdStrings.format("ProblemClosingDatabaseConnectionFor", connectionInfo.getDriverStr(), connectionInfo.getDbUrlStr(), connectionInfo.getUserStr(), sqle));
			// Any failure, including one from closeConnection, is logged and then rethrown wrapped
			// in a DbException.
			throw new DbException(sqle);
		}
	}
	
	
	public void checkBackConnection(NdDbMapClassKey classKey, NdDbConnection connection) throws DbException 
	{
		releaseConnection(classKey, connection, false);
	}
		
	public void removeConnection(NdDbMapClassKey classKey, NdDbConnection connection) throws DbException 
	{
		releaseConnection(classKey, connection, true);
	}


	/**
	 * Entries are destroyed with shutdownConnection rather than closeConnection when their PoolKey
	 * has no connection handle or has one whose getObject() returns null; entries whose handle
	 * still yields an object are kept.
	 */
	public void cleanUpPool() {
		if (this.connectionMap == null) {
			return;
		}
		
		synchronized (this.connectionMap) {
			Enumeration connectionNames = this.connectionMap.keys();

			while (connectionNames.hasMoreElements()) {
				PoolKey connectionPoolKey = (PoolKey)connectionNames.nextElement();
				if ((connectionPoolKey != null) && (connectionPoolKey.getConnectionHandle() != null)) {
					if (connectionPoolKey.getConnectionHandle().getObject() == null) {
						ConnectionHolder holder = (ConnectionHolder)this.connectionMap.get(connectionPoolKey);
	
						// acquire is used here only to get the held connection before the entry is
						// removed and shut down.
						NdDbConnection connectionToClose = holder.acquire();
						this.connectionMap.remove(connectionPoolKey);
						destroyConnection(connectionToClose);
					}
				}
				else if ((connectionPoolKey != null) && (connectionPoolKey.getConnectionHandle() == null))
				{
					ConnectionHolder holder = (ConnectionHolder)this.connectionMap.get(connectionPoolKey);
					NdDbConnection connectionToClose = holder.acquire();
					this.connectionMap.remove(connectionPoolKey);
					destroyConnection(connectionToClose);
				}
			}
		}
	}

	
	public void resetPool() {
		synchronized (this) {
			// Connections in the old map are neither closed nor shut down here; they are only
			// dropped from the pool, and later releases for them find no holder.
			this.connectionMap = new Hashtable();
		}
	}


	/**
	 * Strategies read by releaseConnection and setConnectionReleaseStrategy; only
	 * RELEASE_THRU_MANAGEMENT_THREAD creates a PoolManagerThread.
	 */
	public static final int RELEASE_IMMEDIATELY = 0;
	public static final int RELEASE_ON_CLEAN_UP = 1;
	public static final int RELEASE_THRU_MANAGEMENT_THREAD = 2;

	private static String logPrefix = "DbDefConnectionPool: ";

	/**
	 * Maps PoolKey to ConnectionHolder, and resetPool replaces it as a whole.
	 */
	private Hashtable connectionMap = null;
    private NdDbConnectionInfo connectionInfo;
    private Driver driver = null;

	private static Hashtable connectionCache = null;
	private NdDbConnectionPoolProvider connectionPoolProvider = null;
	
	private PoolManagerThread managementThread;
	
	private long managementThreadHeartBeat;
	private int connectionReleaseStrategy;
}
