/*
 * Keeps one NdDbDefConnectionPool per NdDbConnectionInfo, created on demand by getConnectionPool,
 * and forwards cleanUpPools and resetPools to every pool it has made.
 */
package com.quarilix.objects.jdbc;

import java.util.Enumeration;
import java.util.Hashtable;

public class NdDbDefConnectionPoolProvider implements NdDbConnectionPoolProvider {

	public NdDbConnectionPool getConnectionPool(NdDbConnectionInfo connectionInfo) {
		NdDbConnectionPool connectionPool = null;

		synchronized (this.pools) {
			// NdDbConnectionInfo does not override equals or hashCode, so pools are matched by
			// object identity: a clone or a copy with identical settings gets its own pool.
			Object key = connectionInfo;
			connectionPool = (NdDbConnectionPool)this.pools.get(key);
			if (connectionPool == null) {
				connectionPool = new NdDbDefConnectionPool(this, connectionInfo);
				this.pools.put(key, connectionPool);
			}
		}

		return connectionPool;
	}

	
	public void cleanUpPools() {
		synchronized (this.pools) {
			Enumeration poolsIterator = this.pools.keys();
			while (poolsIterator.hasMoreElements()) {
				Object key = poolsIterator.nextElement();
				((NdDbConnectionPool)this.pools.get(key)).cleanUpPool();
			}
		}
	}


	public void resetPools() {
		synchronized (this.pools) {
			Enumeration poolsIterator = this.pools.keys();
			while (poolsIterator.hasMoreElements()) {
				Object key = poolsIterator.nextElement();
				((NdDbConnectionPool)this.pools.get(key)).resetPool();
			}
		}
	}
	
	
	private Hashtable pools = new Hashtable();
}
