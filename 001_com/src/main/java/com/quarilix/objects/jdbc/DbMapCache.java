/*
 * Caches, for one map class, the mapped objects read from the database in insertion order, an
 * index from MapObjectKey to object, and a list of objects removed since the last clear.
 * saveObject either merges into an object already held under the same key or adds a new one with
 * the next serial number. Statement handles made through the server are recorded in queryHandles
 * so closeAllQueries and clearAll can release them. The server, active query, cursor, handles and
 * modified flag belong to a live session: clone and deserialization reset them, while objects,
 * select settings and bound parameters are kept.
 */
package com.quarilix.objects.jdbc;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DbMapCache
	implements Serializable, Cloneable
{

	/**
	 * The map class must be non-null, since addObject, mergeObject and removeObject call it; the
	 * object lists and index start empty.
	 */
	DbMapCache(NdDbMapClass mapClass)
	{
		this.mapClass = mapClass;
		cachedObjects = new Vector();
		removedObjects = new Vector();
		objectIndex = new Hashtable();
	}

	/**
	 * Only session fields are cleared; activeQueryExecuted and resultsFetched keep their values.
	 */
	private void resetTransientState()
	{
		modified = false;
		server = null;
		currentResultCursor = null;
		activeQuery = null;
		queryHandles = null;
	}

	/**
	 * Returns the cached object whose MapObjectKey equals one built from obj, or null when none is
	 * indexed.
	 */
	NdDbMapObject findObject(NdDbMapObject obj)
	{
		return (NdDbMapObject)objectIndex.get(new MapObjectKey(obj));
	}

	/**
	 * The duplicate check runs only when the map class reports itself available; otherwise a
	 * second object with the same key replaces the index entry while both stay in cachedObjects.
	 */
	void addObject(NdDbMapObject obj)
	{
		if(mapClass.isAvailable() && findObject(obj) != null)
			throw new RuntimeException(NdStrings.format("AddingDuplicateObjectToCache", obj));
		// Serial numbers rise by one per add, so the third add after clearObjects gets 2.
		obj.setSerialNumber(nextSerialNumber);
		cachedObjects.addElement(obj);
		objectIndex.put(new MapObjectKey(obj), obj);
		nextSerialNumber++;
	}

	/**
	 * Copies every non-key column value from newObject into existingObject by column index, so the
	 * cached instance stays in place and newObject is not stored.
	 */
	void mergeObject(NdDbMapObject newObject, NdDbMapObject existingObject)
	{
		if(mapClass.isAvailable() && findObject(newObject) != existingObject)
			throw new RuntimeException(NdStrings.format("CannotMergeObjectIntoUnrelatedCache", newObject, existingObject));
		NdDbMapColInfo mapColInfos[] = mapClass.getClassInfoInternal().getMapColInfos();
		for(int index = 0; index < mapColInfos.length; index++)
		{
			NdDbMapColInfo mapColInfo = mapColInfos[index];
			if(!mapColInfo.isDbColKey())
				existingObject.setMapColValue(index, newObject.getMapColValue(index));
		}

	}

	/**
	 * Example: saving an object whose key matches a cached one merges into that one; otherwise it
	 * is appended with a new serial number.
	 */
	void saveObject(NdDbMapObject obj)
	{
		NdDbMapObject match = findObject(obj);
		if(match != null)
			mergeObject(obj, match);
		else
			addObject(obj);
	}

	/**
	 * The object leaves the index and the cached list and goes on removedObjects, where it stays
	 * until clearRemovedObjects or clearObjects.
	 */
	void removeObject(NdDbMapObject obj)
	{
		if(mapClass.isAvailable() && findObject(obj) == null)
			throw new RuntimeException(NdStrings.lookup("CannotRemoveObject") + obj);
		objectIndex.remove(new MapObjectKey(obj));
		removedObjects.addElement(obj);
		cachedObjects.removeElement(obj);
	}

	int getObjectCount()
	{
		return cachedObjects.size();
	}

	NdDbMapObject getObject(int index)
	{
		return (NdDbMapObject)cachedObjects.elementAt(index);
	}

	int getRemovedObjectCount()
	{
		return removedObjects.size();
	}

	NdDbMapObject getRemovedObject(int index)
	{
		return (NdDbMapObject)removedObjects.elementAt(index);
	}

	void clearRemovedObjects()
	{
		removedObjects.removeAllElements();
	}

	void clearObjects()
	{
		objectIndex.clear();
		cachedObjects.removeAllElements();
		clearRemovedObjects();
		// Serial numbering restarts at 0 once the cache is empty.
		nextSerialNumber = 0L;
	}

	boolean getOutOfDate()
	{
		return outOfDate;
	}

	void setOutOfDate(boolean flag)
	{
		outOfDate = flag;
	}

	void setBoundParameters(NdDbBoundParameters params)
	{
		boundParameters = params;
	}

	/**
	 * Returns null when no bound parameters have been set.
	 */
	NdDbBoundValue getBoundValue(String key)
	{
		NdDbBoundValue value = null;
		if(boundParameters != null)
			value = boundParameters.getValue(key);
		return value;
	}

	NdDbBoundValue[] getBoundValues()
	{
		NdDbBoundValue values[] = null;
		if(boundParameters != null)
			values = boundParameters.getValues();
		return values;
	}

	/**
	 * Does nothing when no bound parameters have been set.
	 */
	void setBoundValue(String key, Object param)
	{
		if(boundParameters != null)
			boundParameters.setValue(key, param);
	}

	/**
	 * Delegates to the enclosing cache at call time, so it sees whatever bound parameters the
	 * cache holds, including ones set after the accessor was made.
	 */
	class BoundParameterAccessor
		implements BoundValueSet, Serializable
	{

		@Override
		public NdDbBoundValue getBoundValue(String key)
		{
			return DbMapCache.this.getBoundValue(key);
		}

		@Override
		public NdDbBoundValue[] getBoundValues()
		{
			return DbMapCache.this.getBoundValues();
		}

		@Override
		public void setBoundValue(String key, Object param)
		{
			DbMapCache.this.setBoundValue(key, param);
		}

		BoundParameterAccessor()
		{
		}
	}


	/**
	 * Created on first request and then reused, one per cache.
	 */
	BoundValueSet getParamAccessor()
	{
		if(boundParamAccessor == null)
			boundParamAccessor = new BoundParameterAccessor();
		return boundParamAccessor;
	}

	/**
	 * Needs the server set; it is null after clone or deserialization. The handle is recorded so
	 * closeAllQueries can release it.
	 */
	DbQuery createQuery(NdDbMapClassKey key, SimpleColumnSpec statement)
	{
		DbQuery query = server.createQuery(key, statement);
		if(queryHandles == null)
			queryHandles = new Vector();
		queryHandles.addElement(query);
		return query;
	}

	/**
	 * The handle is dropped only if the server reports it removed; if it was the active query, the
	 * active state and cursor are cleared too.
	 */
	void deleteQuery(DbQuery query, boolean ignoreErrors)
	{
		boolean removed = server.deleteQuery(query, ignoreErrors);
		if(removed)
		{
			queryHandles.removeElement(query);
			if(query == activeQuery)
			{
				activeQuery = null;
				activeQueryExecuted = false;
				currentResultCursor = null;
			}
		}
	}

	void deleteQueryResultSet(DbQuery query)
	{
		server.deleteQueryResultSet(query);
	}

	DbStatement createUpdate(NdDbMapClassKey key, SimpleColumnSpec statement)
	{
		DbStatement update = server.createUpdate(key, statement);
		if(queryHandles == null)
			queryHandles = new Vector();
		queryHandles.addElement(update);
		return update;
	}

	/**
	 * Goes through the server's query deletion, but unlike deleteQuery it leaves the active-query
	 * state alone.
	 */
	void deleteUpdate(DbStatement updateStatement, boolean ignoreErrors)
	{
		boolean removed = server.deleteQuery(updateStatement, ignoreErrors);
		if(removed)
			queryHandles.removeElement(updateStatement);
	}

	void deleteUpdateResultSet(DbStatement updateStatement)
	{
		server.deleteQueryResultSet(updateStatement);
	}

	CachedDbQuery createCall(NdDbMapClassKey key, SimpleColumnSpec statement)
	{
		CachedDbQuery call = server.createCall(key, statement);
		if(queryHandles == null)
			queryHandles = new Vector();
		queryHandles.addElement(call);
		return call;
	}

	/**
	 * Same as deleteQuery, but through the server's call deletion.
	 */
	void deleteCall(CachedDbQuery call, boolean ignoreErrors)
	{
		boolean removed = server.deleteCall(call, ignoreErrors);
		if(removed)
		{
			queryHandles.removeElement(call);
			if(call == activeQuery)
			{
				activeQuery = null;
				activeQueryExecuted = false;
				currentResultCursor = null;
			}
		}
	}

	void deleteCallResultSet(CachedDbQuery call)
	{
		server.deleteCallResultSet(call);
	}

	PreparedDbStatement createUpdateCall(NdDbMapClassKey key, SimpleColumnSpec statement)
	{
		PreparedDbStatement call = server.createUpdateCall(key, statement);
		if(queryHandles == null)
			queryHandles = new Vector();
		queryHandles.addElement(call);
		return call;
	}

	void deleteUpdateCall(PreparedDbStatement updateCall, boolean ignoreErrors)
	{
		boolean removed = server.deleteCall(updateCall, ignoreErrors);
		if(removed)
			queryHandles.removeElement(updateCall);
	}

	void deleteUpdateCallResultSet(PreparedDbStatement updateCall)
	{
		server.deleteCallResultSet(updateCall);
	}

	/**
	 * The instanceof checks choose the server delete method; calls and prepared statements are
	 * deleted with errors ignored, queries and statements without, and a handle of any other type
	 * is skipped.
	 */
	void closeAllQueries()
	{
		if(queryHandles != null)
		{
			int count = queryHandles.size();
			for(int index = 0; index < count; index++)
			{
				ServerBoundObject query = (ServerBoundObject)queryHandles.elementAt(index);
				boolean deleted = false;
				if(query instanceof CachedDbQuery)
					deleted = server.deleteCall((CachedDbQuery)query, true);
				else
				if(query instanceof PreparedDbStatement)
					deleted = server.deleteCall((PreparedDbStatement)query, true);
				else
				if(query instanceof DbQuery)
					deleted = server.deleteQuery((DbQuery)query, false);
				else
				if(query instanceof DbStatement)
					deleted = server.deleteQuery((DbStatement)query, false);
				// Only activeQuery is cleared here; activeQueryExecuted and currentResultCursor
				// keep their values.
				if(deleted && query == activeQuery)
					activeQuery = null;
			}

			// The list is emptied even when some deletes reported failure.
			queryHandles.removeAllElements();
		}
	}

	boolean hasQueries()
	{
		boolean result = false;
		if(queryHandles != null && queryHandles.size() > 0)
			result = true;
		return result;
	}

	void clearAll()
	{
		clearObjects();
		if(hasQueries())
			closeAllQueries();
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// The object vectors and index are new containers holding the same element objects, so
		// changes to membership are independent but the objects are shared. Bound parameters
		// stay shared with the original; the copy gets its own accessor on first use.
		DbMapCache copy = (DbMapCache)super.clone();
		// The copy starts detached from any server, with no open handles or active query.
		copy.resetTransientState();
		// The accessor is tied to the original through DbMapCache.this, so the copy must build its
		// own.
		copy.boundParamAccessor = null;
		if(cachedObjects != null)
		{
			copy.cachedObjects = new Vector(cachedObjects.size());
			for(int i = 0; i < cachedObjects.size(); i++)
				copy.cachedObjects.addElement(cachedObjects.elementAt(i));

		}
		if(removedObjects != null)
		{
			copy.removedObjects = new Vector(removedObjects.size());
			for(int i = 0; i < removedObjects.size(); i++)
				copy.removedObjects.addElement(removedObjects.elementAt(i));

		}
		if(objectIndex != null)
		{
			int size = objectIndex.size();
			copy.objectIndex = size <= 0 ? new Hashtable() : new Hashtable(size);
			for(Enumeration iter = objectIndex.keys(); iter.hasMoreElements();)
			{
				MapObjectKey key = (MapObjectKey)iter.nextElement();
				copy.objectIndex.put(key, objectIndex.get(key));
			}

		}
		return copy;
	}

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// The owning map class is transient; take it from the stream when it supplies one.
		if(in instanceof NdDbMapClassI)
			mapClass = ((NdDbMapClassI)in).getDbMapClass();
		// Reads the non-transient fields; the session fields are then cleared, so a server must be
		// set before queries are created.
		NdDotNETLib.defaultReadObjectHelper(in, this);
		resetTransientState();
	}

	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		NdDotNETLib.defaultWriteObjectHelper(out, this);
	}

	ColumnDefinition getCurrentResultCursor()
	{
		return currentResultCursor;
	}

	void setCurrentResultCursor(ColumnDefinition value)
	{
		currentResultCursor = value;
	}

	String getSelectStatement()
	{
		return selectStatement;
	}

	void setSelectStatement(String newStatement)
	{
		selectStatement = newStatement;
	}

	DbQuery getActiveQuery()
	{
		return activeQuery;
	}

	void setActiveQuery(DbQuery newQuery)
	{
		activeQuery = newQuery;
	}

	boolean getActiveQueryExecuted()
	{
		return activeQueryExecuted;
	}

	void setActiveQueryExecuted(boolean newValue)
	{
		activeQueryExecuted = newValue;
	}

	boolean getResultsFetched()
	{
		return resultsFetched;
	}

	void setResultsFetched(boolean newValue)
	{
		resultsFetched = newValue;
	}

	NdDbMapClassSelectOptions getSelectOptions()
	{
		return selectOptions;
	}

	void setSelectOptions(NdDbMapClassSelectOptions newValue)
	{
		selectOptions = newValue;
	}

	NdDbServer getServer()
	{
		return server;
	}

	void setServer(NdDbServer server)
	{
		this.server = server;
	}

	NdDbConnectionInfo getConnectionInfo()
	{
		return connectionInfo;
	}

	void setConnectionInfo(NdDbConnectionInfo info)
	{
		connectionInfo = info;
	}

	boolean isModified()
	{
		return modified;
	}

	void setModified(boolean flag)
	{
		modified = flag;
	}

	static final long serialVersionUID = 4853175244726106506L;
	private Vector cachedObjects;
	private Vector removedObjects;
	/**
	 * Kept in step with cachedObjects by addObject, removeObject and clearObjects.
	 */
	private Hashtable objectIndex;
	private boolean outOfDate;
	private transient boolean modified = false;
	/**
	 * Next serial number to hand out; rises by one per addObject.
	 */
	private long nextSerialNumber;
	private transient ColumnDefinition currentResultCursor;
	private String selectStatement;
	private transient DbQuery activeQuery;
	private boolean activeQueryExecuted;
	private boolean resultsFetched;
	private NdDbMapClassSelectOptions selectOptions;
	private transient NdDbServer server;
	private NdDbConnectionInfo connectionInfo;
	private NdDbBoundParameters boundParameters = null;
	private BoundParameterAccessor boundParamAccessor = null;
	/**
	 * Null until the first create call.
	 */
	private transient Vector queryHandles;
	private transient NdDbMapClass mapClass;
	
}
