/*
 * Wraps one NdDbConnection with usage bookkeeping: acquire marks it in use, stamps the acquire
 * time and raises the use count, and release clears the flag, lowers the count and stamps the
 * release time.
 */
package com.quarilix.objects.jdbc;

class ConnectionHolder
{

	ConnectionHolder(NdDbConnection connection)
	{
		this.connection = connection;
		useCount = 0;
		lastAcquireTime = 0L;
		// The release time starts at construction, so an idle holder has a time to compare before
		// its first release; the acquire time stays 0 until the first acquire.
		lastReleaseTime = System.currentTimeMillis();
		inUse = false;
	}

	synchronized NdDbConnection acquire()
	{
		inUse = true;
		lastAcquireTime = System.currentTimeMillis();
		useCount++;
		return connection;
	}

	synchronized void release()
	{
		// useCount is acquires minus releases, so one acquire then one release returns it to 0.
		useCount--;
		lastReleaseTime = System.currentTimeMillis();
		inUse = false;
	}

	synchronized boolean isInUse()
	{
		return inUse;
	}

	long getLastReleaseTime()
	{
		return lastReleaseTime;
	}

	long getLastAcquireTime()
	{
		return lastAcquireTime;
	}

	synchronized int getUseCount()
	{
		return useCount;
	}

	private NdDbConnection connection;
	private int useCount;
	private boolean inUse;
	private long lastAcquireTime;
	private long lastReleaseTime;
}
