/*
 * Keeps the mapped objects of one map class in insertion order, with a Hashtable index keyed by
 * MapObjectKey for lookup by primary key or serial number, and a list of removed objects kept
 * until it is cleared. putObject either merges an incoming object into the matching cached one or
 * adds it with the next serial number. The cache also tracks the statements it creates through its
 * server, so that closeActiveStatements or clearAll can release them, and it holds query session
 * state. The server, current query, column spec, active statements and initialized flag are
 * transient and are reset on clone and on deserialization.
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

/** Implements internal cache of map objects and related data. */
public class MapObjectCache implements Serializable, Cloneable
{
	static final long serialVersionUID = 4853175244726106506L;


	/**
	 * dbMapClass supplies the active flag used by the add, merge and remove checks, and the column
	 * infos used by merge; the collections start empty and nextSerialNumber starts at 0.
	 */
	MapObjectCache (NdDbMapClass dbMapClass)
	{
		this.dbMapClass = dbMapClass;

		objects = new Vector ();
		removedObjects = new Vector ();
		objectIndex = new Hashtable ();
	}

	/**
	 * Only the transient session fields are cleared; dbMapClass is left as it is, so a clone keeps
	 * it.
	 */
	private void resetTransientState ()
	{
		initialized = false;
		server = null;
		columnSpec = null;
		currentQuery = null;
		activeStatements = null;
	}


	/**
	 * Builds a temporary key around the given object, so the match uses its key column values, or
	 * its serial number when the class has no primary key; returns null when nothing matches.
	 */
	NdDbMapObject findObject (NdDbMapObject mapObject)
	{
		return (NdDbMapObject)objectIndex.get (new MapObjectKey (mapObject));
	}


	/**
	 * The duplicate check runs only while the map class is active. When it is skipped, an equal
	 * key replaces the earlier index entry, while both objects stay in the ordered list.
	 */
	void addObject (NdDbMapObject mapObject)
	{
		if (dbMapClass.isActive ())
		{
			if (findObject (mapObject) != null)
			{
				throw new RuntimeException (NdStrings.format("AddingDuplicateObjectToCache", mapObject));
			}
		}
		// The serial number is set before the key is built, because keys of classes without a
		// primary key hash and compare by it. Example: with nextSerialNumber 3, the object gets 3
		// and the counter moves to 4.
		mapObject.setSerialNumber (nextSerialNumber);
		objects.addElement (mapObject);
		objectIndex.put (new MapObjectKey (mapObject), mapObject);
		nextSerialNumber++;
	}


	/**
	 * While the class is active, mapObject must resolve to existingMapObject itself, compared by
	 * identity; otherwise this throws.
	 */
	void mergeObject (NdDbMapObject mapObject, NdDbMapObject existingMapObject)
	{
		if (dbMapClass.isActive ())
		{
			if (findObject (mapObject) != existingMapObject)
			{
				throw new RuntimeException (
					NdStrings.format("CannotMergeObjectIntoUnrelatedCache", mapObject, existingMapObject));
			}
		}

		// Values are copied by column index, so both objects must share this class's column
		// layout. Skipping the key columns also keeps the existing object's MapObjectKey hash
		// stable while it sits in the index.
		NdDbMapColInfo[] colInfos = dbMapClass.getClassInfo ().getMapColInfos ();
		for (int i = 0; i < colInfos.length; i++)
		{
			// don't change primary key - identical by definition
			if (!colInfos[i].isDbColKey ())
			{
				existingMapObject.setMapColValue (i, mapObject.getMapColValue (i));
			}
		}
	}


	/**
	 * Merging keeps the already cached instance, so holders of it see the new values; a new object
	 * is added only when no match exists.
	 */
	void putObject (NdDbMapObject mapObject)
	{
		NdDbMapObject existingMapObject = findObject (mapObject);
		if (existingMapObject != null)
		{
			mergeObject (mapObject, existingMapObject);
		}
		else
		{
			addObject (mapObject);
		}
	}


	/**
	 * When the class is inactive, an object that is not in the cache is still appended to
	 * removedObjects.
	 */
	void removeObject (NdDbMapObject mapObject)
	{
		if (dbMapClass.isActive ())
		{
			if (findObject (mapObject) == null)
			{
				throw new RuntimeException (NdStrings.lookup ("CannotRemoveObject") + mapObject);
			}
		}
		// The object leaves the index and the ordered list, and stays in removedObjects until
		// clearRemovedObjects or clearObjects is called.
		objectIndex.remove (new MapObjectKey (mapObject));
		removedObjects.addElement (mapObject);
		objects.removeElement (mapObject);
	}


	int getObjectCount ()
	{
		return objects.size ();
	}


	/**
	 * Indexes follow insertion order; the Vector throws ArrayIndexOutOfBoundsException outside 0
	 * to getObjectCount()-1.
	 */
	NdDbMapObject getObject (int index)
	{
		return (NdDbMapObject)objects.elementAt (index);
	}


	int getRemovedObjectCount ()
	{
		return removedObjects.size ();
	}


	NdDbMapObject getRemovedObject (int index)
	{
		return (NdDbMapObject)removedObjects.elementAt (index);
	}


	void clearRemovedObjects ()
	{
		removedObjects.removeAllElements ();
	}


	void clearObjects ()
	{
		objectIndex.clear ();
		objects.removeAllElements ();
		clearRemovedObjects ();
		// Serial numbers restart at 0, so they are unique only since the last clear.
		nextSerialNumber = 0;
	}


	boolean isLoaded ()
	{
		return loaded;
	}


	void setLoaded (boolean loaded)
	{
		this.loaded = loaded;
	}


	void setBoundParameters (NdDbBoundParameters boundParameters)
	{
		this.boundParameters = boundParameters;
	}


	/** Exposes the cache's bound values through the BoundParameters interface. */
	class BoundParameterAdapter implements BoundParameters, Serializable
	{
		public NdDbBoundValue getValue (String valueName)
		{
			return getBoundValue (valueName);
		}


		public NdDbBoundValue[] getValues ()
		{
			return getBoundValues ();
		}


		public void setValue (String valueName, Object value)
		{
			setBoundValue (valueName, value);
		}
	}


	/**
	 * Gives null when no bound parameters have been set.
	 */
	NdDbBoundValue getBoundValue (String valueName)
	{
		NdDbBoundValue boundValue = null;

		if (boundParameters != null)
		{
			boundValue = boundParameters.getValue (valueName);
		}

		return boundValue;
	}


	/**
	 * Gives null, not an empty array, when no bound parameters are set.
	 */
	NdDbBoundValue[] getBoundValues ()
	{
		NdDbBoundValue[] values = null;

		if (boundParameters != null)
		{
			values = boundParameters.getValues ();
		}

		return values;
	}


	/**
	 * The adapter is created once and reused; as an inner object it reads boundParameters on every
	 * call, so a later setBoundParameters is seen through the same adapter.
	 */
	BoundParameters getParameters ()
	{
		if (parameterAdapter == null)
		{
			parameterAdapter = new BoundParameterAdapter ();
		}

		return parameterAdapter;
	}


	/**
	 * Does nothing while no bound parameters are set.
	 */
	void setBoundValue (String valueName, Object value)
	{
		if (boundParameters != null)
		{
			boundParameters.setValue (valueName, value);
		}
	}


	/**
	 * server must be set first; because it is transient, a cloned or deserialized cache needs
	 * setServer before this call. The statement list is created on first use.
	 */
	QueryStatement createQuery (NdDbMapClassKey mapClassKey, QueryOptions queryOptions)
	{
		QueryStatement query = server.createQuery (mapClassKey, queryOptions);
		if (activeStatements == null)
		{
			activeStatements = new Vector ();
		}
		activeStatements.addElement (query);
		return query;
	}


	/**
	 * The statement stays tracked if the server reports that it was not deleted. Deleting the
	 * current query also resets executed and columnSpec, which are tied to it.
	 */
	void deleteQuery (QueryStatement statement, boolean closeResultSetOnly)
	{
		boolean deleted = server.deleteQuery (statement, closeResultSetOnly);
		if (deleted)
		{
			activeStatements.removeElement (statement);
			if (statement == currentQuery)
			{
				currentQuery = null;

				executed = false;
				columnSpec = null;
			}
		}
	}


	void deleteQueryResultSet (QueryStatement statement)
	{
		server.deleteQueryResultSet (statement);
	}


	ProcedureCall createUpdate (NdDbMapClassKey mapClassKey, QueryOptions queryOptions)
	{
		ProcedureCall update = server.createUpdate (mapClassKey, queryOptions);
		if (activeStatements == null)
		{
			activeStatements = new Vector ();
		}
		activeStatements.addElement (update);
		return update;
	}


	/**
	 * Leaves currentQuery, executed and columnSpec unchanged.
	 */
	void deleteUpdate (ProcedureCall update, boolean closeResultSetOnly)
	{
		boolean deleted = server.deleteQuery (update, closeResultSetOnly);
		if (deleted)
		{
			activeStatements.removeElement (update);
		}
	}


	void deleteUpdateResultSet (ProcedureCall update)
	{
		server.deleteQueryResultSet (update);
	}


	CachedQueryStatement createCall (NdDbMapClassKey mapClassKey, QueryOptions queryOptions)
	{
		CachedQueryStatement call = server.createCall (mapClassKey, queryOptions);
		if (activeStatements == null)
		{
			activeStatements = new Vector ();
		}
		activeStatements.addElement (call);
		return call;
	}


	/**
	 * Same bookkeeping as deleteQuery, but it goes through the server's call deletion.
	 */
	void deleteCall (CachedQueryStatement statement, boolean closeResultSetOnly)
	{
		boolean deleted = server.deleteCall (statement, closeResultSetOnly);
		if (deleted)
		{
			activeStatements.removeElement (statement);
			if (statement == currentQuery)
			{
				currentQuery = null;

				executed = false;
				columnSpec = null;
			}
		}
	}


	void deleteCallResultSet (CachedQueryStatement statement)
	{
		server.deleteCallResultSet (statement);
	}


	UpdateCall createUpdateCall (NdDbMapClassKey mapClassKey, QueryOptions queryOptions)
	{
		UpdateCall updateCall = server.createUpdateCall (mapClassKey, queryOptions);
		if (activeStatements == null)
		{
			activeStatements = new Vector ();
		}
		activeStatements.addElement (updateCall);
		return updateCall;
	}


	void deleteUpdateCall (UpdateCall updateCall, boolean closeResultSetOnly)
	{
		boolean deleted = server.deleteCall (updateCall, closeResultSetOnly);
		if (deleted)
		{
			activeStatements.removeElement (updateCall);
		}
	}


	void deleteUpdateCallResultSet (UpdateCall updateCall)
	{
		server.deleteCallResultSet (updateCall);
	}


	/**
	 * The order of the type tests matters: UpdateCall extends ProcedureCall, so it is tested
	 * first, otherwise it would go to deleteQuery. The two call kinds pass closeResultSetOnly
	 * true, while queries and procedure calls pass false.
	 */
	void closeActiveStatements ()
	{
		if (activeStatements != null)
		{
			int statementCount = activeStatements.size ();
			for (int i = 0; i < statementCount; i++)
			{
				DbStatement statement = (DbStatement)activeStatements.elementAt (i);

				boolean deleted = false;

				if (statement instanceof CachedQueryStatement)
				{
					deleted = server.deleteCall ((CachedQueryStatement)statement, true);
				}
				else if (statement instanceof UpdateCall)
				{
					deleted = server.deleteCall ((UpdateCall)statement, true);
				}
				else if (statement instanceof QueryStatement)
				{
					deleted = server.deleteQuery ((QueryStatement)statement, false);
				}
				else if (statement instanceof ProcedureCall)
				{
					deleted = server.deleteQuery ((ProcedureCall)statement, false);
				}

				if (deleted)
				{
					if (statement == currentQuery)
					{
						currentQuery = null;
					}
				}
			}

			// The list is emptied even for statements the server did not report as deleted.
			// currentQuery is cleared, but executed and columnSpec keep their values.
			activeStatements.removeAllElements ();
		}
	}


	boolean hasActiveStatements ()
	{
		boolean hasActiveStatements = false;

		if (activeStatements != null)
		{
			if (activeStatements.size () > 0)
			{
				hasActiveStatements = true;
			}
		}

		return hasActiveStatements;
	}


	void clearAll ()
	{
		clearObjects ();

		// Objects are cleared first; statements are closed only when some are tracked.
		if (hasActiveStatements ())
		{
			closeActiveStatements ();
		}
	}


	public Object clone () throws CloneNotSupportedException
	{
		// super.clone shares the collections, so each is rebuilt below. The clone gets its own
		// Vectors and Hashtable holding the same object and key references, and adding or removing
		// in one cache leaves the other's lists as they are. boundParameters, selectOptions and
		// connectionInfo remain shared references.
		MapObjectCache clonedCache = (MapObjectCache)super.clone ();

		// make sure transient fields, etc. are not copied
		clonedCache.resetTransientState ();
		// the adapter is an inner object tied to this cache; the copy creates its own on demand
		clonedCache.parameterAdapter = null;

		// the shallow copy is OK for all contained fields

		if (objects != null)
		{
			int size = objects.size ();
			clonedCache.objects = new Vector (size);
			for (int i = 0; i < size; i++)
			{
				clonedCache.objects.addElement (objects.elementAt (i));
			}
		}
		if (removedObjects != null)
		{
			int size = removedObjects.size ();
			clonedCache.removedObjects = new Vector (size);
			for (int i = 0; i < size; i++)
			{
				clonedCache.removedObjects.addElement (removedObjects.elementAt (i));
			}
		}
		if (objectIndex != null)
		{
			int size = objectIndex.size ();
			if (size > 0)
			{
				// prepare for loading in all objects
				clonedCache.objectIndex = new Hashtable (size);
			}
			else
			{
				clonedCache.objectIndex = new Hashtable ();
			}
			MapObjectKey key;
			Enumeration keys = objectIndex.keys ();
			while (keys.hasMoreElements ())
			{
				key = (MapObjectKey)keys.nextElement ();
				clonedCache.objectIndex.put (key, objectIndex.get (key));
			}
		}

		return clonedCache;
	}


	/**
	 * dbMapClass is transient, so it is restored only when the stream implements NdDbMapClassI;
	 * any other stream leaves it null. The transient session fields are reset after the helper has
	 * read the rest.
	 */
	private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		if (in instanceof NdDbMapClassI)
		{
			this.dbMapClass = ((NdDbMapClassI)in).getDbMapClass ();
		}

		NdDotNETLib.defaultReadObjectHelper (in, this);

		resetTransientState ();
	}


	private void writeObject (ObjectOutputStream out) throws IOException
	{
		NdDotNETLib.defaultWriteObjectHelper (out, this);
	}


	ColumnSelection getColumnSpec ()
	{
		return columnSpec;
	}


	void setColumnSpec (ColumnSelection newColSpec)
	{
		this.columnSpec = newColSpec;
	}


	String getQueryName ()
	{
		return queryName;
	}


	void setQueryName (String newQueryName)
	{
		this.queryName = newQueryName;
	}


	QueryStatement getCurrentQuery ()
	{
		return currentQuery;
	}


	void setCurrentQuery (QueryStatement newCurrentQuery)
	{
		this.currentQuery = newCurrentQuery;
	}


	boolean isExecuted ()
	{
		return executed;
	}


	void setExecuted (boolean newExecuted)
	{
		this.executed = newExecuted;
	}


	boolean isPending ()
	{
		return pending;
	}


	void setPending (boolean newPending)
	{
		this.pending = newPending;
	}


	NdDbMapClassSelectOptions getSelectOptions ()
	{
		return selectOptions;
	}


	void setSelectOptions (NdDbMapClassSelectOptions newSelectOptions)
	{
		this.selectOptions = newSelectOptions;
	}


	NdDbServer getServer ()
	{
		return server;
	}


	void setServer (NdDbServer newServer)
	{
		this.server = newServer;
	}


	NdDbConnectionInfo getConnectionInfo ()
	{
		return connectionInfo;
	}


	void setConnectionInfo (NdDbConnectionInfo newConnectionInfo)
	{
		this.connectionInfo = newConnectionInfo;
	}


	boolean isInitialized ()
	{
		return initialized;
	}


	void setInitialized (boolean newInitialized)
	{
		this.initialized = newInitialized;
	}


	// persistent data

	private Vector objects;  // ordered collection of NdDbMapObjectS
	/**
	 * Objects taken out by removeObject, kept until clearRemovedObjects or clearObjects is called.
	 */
	private Vector removedObjects;
	/**
	 * Maps each MapObjectKey to its cached object and holds the same objects as the objects list.
	 */
	private Hashtable objectIndex;
	private boolean loaded;

	/**
	 * The next serial number to assign in addObject; it starts at 0 and is reset by clearObjects.
	 */
	private long nextSerialNumber;

	// session state (client/server)

	private transient ColumnSelection columnSpec;
	private String queryName;
	private transient QueryStatement currentQuery;
	/**
	 * Persistent, unlike currentQuery; deleteQuery and deleteCall reset it together with the
	 * current query.
	 */
	private boolean executed;
	private boolean pending;

	private NdDbMapClassSelectOptions selectOptions;
	private transient NdDbServer server;
	private NdDbConnectionInfo connectionInfo;
	private transient boolean initialized = false;

	/**
	 * While this is null, the bound-value getters return null and setBoundValue does nothing.
	 */
	private NdDbBoundParameters boundParameters = null;
	/**
	 * Built on demand by getParameters and nulled in clone, because it is bound to this instance.
	 */
	private BoundParameterAdapter parameterAdapter = null;
	// active statements
	private transient Vector activeStatements;  // of DbStatementS

	/**
	 * Read by the active checks in add, merge and remove, and for the column infos in merge.
	 */
	private transient NdDbMapClass dbMapClass;
}
