/*
 * Hands out one NdMutex per string key. It creates the mutex on first request and keeps it in a
 * shared concurrent map until removeMutex drops it. A null key yields null.
 */
package com.quarilix.system;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class NdMutexManager {
	public NdMutexManager() {
	}
	public NdMutex getMutex(String key) {
		if (key == null)
			return null;
		NdMutex m = (NdMutex)mutexes.get(key);
		if (m != null)
			return m;
		// Lookup is repeated under the lock, so two threads racing on a new key end up with the
		// same mutex.
		synchronized(mutexes) {
			m = (NdMutex)mutexes.get(key);
			if (m == null)
				m = new NdMutex();
			mutexes.put(key, m);
		} // end of synchronized
		return m;
	}
	public void removeMutex(String key) {
		synchronized(mutexes) {
			mutexes.remove(key);
		}
	}
	private Map mutexes = new ConcurrentHashMap(11);
}
