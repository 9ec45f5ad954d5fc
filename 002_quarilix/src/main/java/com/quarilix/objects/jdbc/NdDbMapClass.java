package com.quarilix.objects.jdbc;

import com.quarilix.objects.base.NdObjectHandle;
import com.quarilix.objects.java.NdKeyedCollection;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is the run-time behaviour manager for an object-relational map definition
 */
public class NdDbMapClass
{
	/**
	 * The map definition passed to the constructor; every column, table and clause lookup below
	 * reads from it.
	 */
	private NdDbMapClassInfo classInfo;
	/**
	 * Caches map column name to index. Only successful lookups are stored, so an unknown name is
	 * searched again on every call.
	 */
	private Hashtable mapColIndexCache;
	private Hashtable dbColIndexCache;
	private Hashtable relationIndexCache;
	/**
	 * The first table of the map definition. It stays null when the definition maps no tables.
	 * Insert, update and delete statements target only this table.
	 */
	private NdDbTableInfo primaryTableInfo;
	private NdDbMapPrimaryKeyInfo primaryKeyInfo;
	/**
	 * True only when at least one primary key column belongs to the primary table. Every key-based
	 * operation checks this flag first.
	 */
	private boolean primaryKeyDefined;
	private Vector listeners;
	private Vector paramNames;
	private static final boolean ENABLED = true;

	/**
	 * Builds the exception but does not throw it, so callers write "throw
	 * notImplementedYetException()".
	 */
	public static RuntimeException notImplementedYetException()
	{
		return new RuntimeException(NdStrings.lookup("NotImplementedYet"));
	}

	public NdDbMapClass(NdDbMapClassInfo pNdDbMapClassInfo)
	{
		// Order matters: initPrimaryKey reads primaryTableInfo, so initPrimaryTable must run
		// first.
		classInfo = pNdDbMapClassInfo;
		initPrimaryTable(classInfo);
		initPrimaryKey();
		mapColIndexCache = new Hashtable();
		dbColIndexCache = new Hashtable();
		relationIndexCache = new Hashtable();
		// The state used for a null class key. It is created here, so the no-argument overloads
		// work without registering a key.
		defaultState = new NdDbMapClassInstanceData(this);
	}

	/**
	 * initPrimaryTable determines the primary table for the mapped class. 
	 * We just take the first table mapped upon initialisation. 
	 * @param pNdDbMapClassInfo the map class definition
	 */
	private void initPrimaryTable(NdDbMapClassInfo pNdDbMapClassInfo)
	{
		NdDbTableInfo[] mapTables = pNdDbMapClassInfo.getMapTableInfos();
		// With no mapped tables primaryTableInfo stays null, and initPrimaryKey then leaves
		// primaryKeyDefined false.
		if (mapTables.length > 0) {
		    primaryTableInfo = mapTables[0];
		}
	}

	/**
	 * initPrimaryKey creates the primary key information object and determines if 
	 * the primary key has a column of the primary table.
	 */
	private void initPrimaryKey()
	{
		// The key info is built even when no primary table exists, so getMapPrimaryKeyInfo never
		// returns null after construction.
		primaryKeyInfo = new NdDbMapPrimaryKeyInfo(this); 
		boolean primaryKeyDefined = false;
		if (primaryTableInfo != null) {
		    // One key column on the primary table is enough. Key columns on other mapped tables
		    // alone do not count. For example, keys on tables B and C with primary table A give
		    // false.
		    for (int i = 0; i < primaryKeyInfo.getKeyColCount(); i++) {
		        if (primaryKeyInfo.getKeyColInfo(i).getDbTableName().equals(primaryTableInfo.getName())) {
		            primaryKeyDefined = true;
		            break;
		        }
		    }
		}
		this.primaryKeyDefined = primaryKeyDefined;
	}

	private NdDbException missingPrimaryKeyException(String operation) 
	{
		return new NdDbException(operation + '\n' + 
		        NdStrings.lookup("NoPrimaryKeyDefined"));
	}

	private NdDbException keyIncorrectException() 
	{
		return new NdDbException(NdStrings.lookup("KeyIsIncorrect"));
	}

	private NdDbException cacheCorruptedException() 
	{
		return new NdDbException(NdStrings.lookup("CacheIsCorrupted"));
	}

	
	/**
	 * Create an identifier that can be used by the fetchObject() method on this NdDbMapClass.
	 */
	public NdDbMapPrimaryKey createId()
	{
		// Ids are only created for classes whose primary key touches the primary table, because
		// fetchObject needs that key.
		if (!primaryKeyDefined) 
			throw missingPrimaryKeyException(NdStrings.lookup("CannotCreateId"));
		return new NdDbMapPrimaryKey(this);
	}

	/**
	 * Return the NdDbMapClassInfo for this NdDbMapClass
	 */
	public NdDbMapClassInfo getMapClassInfo()
	{
		return classInfo;
	}

	/**
	 * Return a boolean which indicates whether or not this NdDbMapClass has a primary key defined.
	 */
	public boolean hasPrimaryKey() 
	{
		return primaryKeyDefined;
	}

	/**
	 * Return the primary key info for the NdDbMapObject
	 * @return The primary key info for the map object
	 */
	public NdDbMapPrimaryKeyInfo getMapPrimaryKeyInfo()
	{
		return primaryKeyInfo;
	}

	/**
	 * Return the number of mapped columns in this NdDbMapClass
	 * @return the number of mapped columns 
	 */
	public int getNumMapCols()
	{
		return classInfo.getMapColInfos().length;
	}

	/**
	 * Return an NdDbMapColInfo for mapped column at index <code>i</code>.
	 * @param i an index that corresponds to a mapped column in this NdDbMapClass
	 * @return an NdDbMapColInfo for the mapped column specified
	 */
	public NdDbMapColInfo getNthMapColInfo(int i)
	{
		return this.classInfo.getMapColInfos()[i];
	}

	/**
	 * Get the index of the first occurrence of a mapped column with the <code>name</code> specified. If
	 * no (mapped) column has the <code>name</code> specified, this method throws an exception.
	 * <br/><br/>
	 * The index is cached, so only the first lookup of a <code>name</code> searches the columns.
	 * @param name the <code>name</code> of a (mapped) column on which information is requested
	 * @return the index of the first occurrence of a mapped column with the <code>name</code> specified
	 *     in the <code>name</code> parameter
	 */
	public int getMapColIndex(String name)
	{
		// check if this name is stored in cache
		Integer index = (Integer)mapColIndexCache.get(name);
		// A miss means the name was never found before; the linear search below runs and stores
		// only a successful result.
		if (index == null)
		{
			// find it the slow way and store it in cache
			int result = -1;
			NdDbMapColInfo[] mapColInfo = classInfo.getMapColInfos();
			for (int i = 0; i < mapColInfo.length; i++)
			{
				// The first column with this name wins, so a later duplicate name is never
				// reachable by name.
				if (name.equals(mapColInfo[i].getMapColName()))
				{
					result = i;
					break;
				}
			}
			// Unknown names throw instead of returning -1, and nothing is cached for them.
			if (result == -1) throw new RuntimeException(NdStrings.formatOne("MappedColumnNameIsIncorrect",name));
			mapColIndexCache.put(name,new Integer(result));
			return result;
		}
		else
		{
			// we found it in the cache, so return from cache
			return index.intValue();
		}
	}

	/**
	 * Returns a boolean which indicates whether the "original values" behaviour is enabled or disabled
	 * in this particular NdDbMapClass.
	 * <br/><br/>
	 * When an NdDbMapClass uses "original values", update and delete statements match all mapped columns
	 * of the primary table against their original values instead of matching only the key columns.
	 */
	public boolean useOriginalValues()
	{
		return classInfo.useOriginalValues();
	}

	/**
	 * Return the number of database columns (mapped and unmapped) in this NdDbMapClass
	 * @return the number of database columns 
	 */
	public int getNumDbCols()
	{
		// The database column index space is the mapped columns followed by the unmapped columns.
		return classInfo.getMapColInfos().length + classInfo.getUnMapColInfos().length;
	}

	/**
	 * Return an NdDbTableColInfo for database column at index <code>i</code>. The mapped columns come first,
	 * followed by the unmapped columns.
	 * @param i an index that corresponds to a database column in this NdDbMapClass
	 * @return an NdDbTableColInfo for the database column specified
	 */
	public NdDbTableColInfo getNthDbColInfo(int i)
	{
		// Example: with 3 mapped and 2 unmapped columns, index 4 maps to unmapped column 4 - 3 =
		// 1, and index 2 maps to mapped column 2.
		if (i >= classInfo.getMapColInfos().length)
		{
			return classInfo.getUnMapColInfos()[i - classInfo.getMapColInfos().length];
		}
		else
		{
			return classInfo.getMapColInfos()[i].getDbColInfo();
		}
	}

	/**
	 * Get the index of the first occurrence of a database column with the <code>name</code> specified. If
	 * no (database) column has the <code>name</code> specified, this method throws an exception.
	 * <br/><br/>
	 * The index is cached, so only the first lookup of a <code>name</code> searches the columns.
	 * @param name the <code>name</code> of a database column on which information is requested
	 * @return the index of the first occurrence of a database column with the <code>name</code> specified
	 *     in the <code>name</code> parameter
	 */
	public int getDbColIndex(String name)
	{
		// check if this name is stored in cache
		Integer index = (Integer)dbColIndexCache.get(name);
		if (index == null)
		{
			// find it the slow way and store it in cache
			int result = -1;
			// Searches by database column name across both mapped and unmapped columns, in the
			// order used by getNthDbColInfo.
			for (int i = 0; i < getNumDbCols(); i++)
			{
				if (name.equals(this.getNthDbColInfo(i).getName()))
				{
					result = i;
					break;
				}
			}
			if (result == -1) throw new RuntimeException(NdStrings.formatOne("DatabaseColumnNameIsIncorrect",name));
			dbColIndexCache.put(name,new Integer(result));
			return result;
		}
		else
		{
			// we found it in the cache, so return from cache
			return index.intValue();
		}
	}

	/**
	 * Return the number of relations defined for this NdDbMapClass.
	 * @return the number of relations
	 */
	public int getNumMapClassRelations()
	{
		return classInfo.getMapClassRelationInfos().length;
	}

	/**
	 * Return the relation information at index <code>i</code> in the collection of relations in this 
	 * NdDbMapClass.
	 * @param i an index that corresponds to a relation in this NdDbMapClass
	 * @return an <code>NdDbMapClassRelationInfo</code> object that contains information about the relation found at index <code>i</code>
	 */
	public NdDbMapClassRelationInfo getNthMapClassRelationInfo(int i)
	{
		return classInfo.getMapClassRelationInfos()[i];
	}

	/**
	 * Return the index of the first occurrence of a relation whose primary table name is the <code>name</code> specified.
	 * The index is cached after the first lookup.
	 */
	public int getMapClassRelationIndex(String name)
	{
		// check if this name is stored in cache
		Integer index = (Integer)relationIndexCache.get(name);
		if (index == null)
		{
			// find it the slow way and store it in cache
			int result = -1;
			for (int i = 0; i < getNumMapClassRelations(); i++)
			{
				// Relations are matched on their primary table name, so the first relation to a
				// given table is the only one found by name.
				if (name.equals(this.getNthMapClassRelationInfo(i).getPrimaryTableName()))
				{
					result = i;
					break;
				}
			}
			if (result == -1) throw new RuntimeException(NdStrings.formatOne("RelationNameIsIncorrect",name));
			relationIndexCache.put(name,new Integer(result));
			return result;
		}
		else
		{
			// we found it in the cache, so return from cache
			return index.intValue();
		}
	}

	
	// Connection key passed to the server when it is initialised
    private static class ConnectionKeyImpl implements NdDbMapConnectionKey {

        /**
         * Both handles are captured when the key is built, so later changes to the class key do
         * not reach a server that was already initialised with it.
         */
        private NdObjectHandle context;
        private NdObjectHandle connectionContext;
        
        ConnectionKeyImpl(NdDbMapClassKey classKey) {
            context = classKey.getContext();
            connectionContext = classKey.getConnectionContext();
        }
        
        public NdObjectHandle getContext() {
            return context;
        }
        
        public NdObjectHandle getConnectionContext() {
            return connectionContext;
        }
        
        
    }
	
	public NdDbConnectionInfo getConnectionInfo(NdDbMapClassKey classKey)
    {
        NdDbMapClassInstanceData state = getInstanceState(classKey);
        NdDbConnectionInfo result;
        // A per-key connection info overrides the one in the map definition; without one, the
        // definition's connection info is shared.
        if (state.getConnectionInfo() == null) {
            result = classInfo.getConnectionInfo();
        }
        else {
            result = state.getConnectionInfo();
        }
        return result;
    }

    public NdDbConnectionInfo getConnectionInfoClone(NdDbMapClassKey classKey)
    {
        NdDbConnectionInfo result = null;
        NdDbConnectionInfo tmpResult = getConnectionInfo(classKey);
        if (null != tmpResult)
            result = (NdDbConnectionInfo) tmpResult.clone();
        return result;
    }


    public NdDbConnectionInfo getConnectionInfo()
    {
        return getConnectionInfo((NdDbMapClassKey)null);
    }
	
	
	public void setConnectionInfo(NdDbMapClassKey classKey, NdDbConnectionInfo result)
    {
        NdDbMapClassInstanceData state = getInstanceState(classKey);
        // An open connection is closed first, so the new connection info only applies to the next
        // connect.
        if (isConnected(classKey)) {
            disconnect(classKey);
        }
        state.setConnectionInfo(result);
    }
	
    public void cloneAndSetConnectionInfo(NdDbMapClassKey classKey, NdDbConnectionInfo result)
    {
        if (null != result)
            setConnectionInfo(classKey, (NdDbConnectionInfo) result.clone());
        else
            setConnectionInfo(classKey, (NdDbConnectionInfo) null);
    }

    public void setConnectionInfo(NdDbConnectionInfo result)
    {
        setConnectionInfo((NdDbMapClassKey)null, result);
    }
	
	
	public boolean isConnected(NdDbMapClassKey classKey)
    {
        NdDbMapClassInstanceData state = getInstanceState(classKey);
        // "Connected" means the state's initialised flag. A server that failed init leaves the
        // flag false even though one was created.
        return state.isInitialized();
    }

    public boolean isConnected()
    {
        return isConnected((NdDbMapClassKey)null);
    }

    public void connect(NdDbMapClassKey classKey)
    {
        // A second connect is rejected rather than replacing the running server.
        if (isConnected(classKey))
            throw new NdDbException(NdStrings.lookup("AlreadyConnected"));
        NdDbMapClassInstanceData state = null;
        try {
            // The server is created before the state is read, so a constructor failure leaves the
            // state untouched.
            NdDbServer server = new NdDbServer(getConnectionInfo(classKey), classKey);
            state = getInstanceState(classKey);
            state.setServer(server);
            // The state's parameters are handed to the server so statements can resolve bound
            // parameter values from this instance state.
            server.setStatementBoundValueProvider(state.getParameters());
            // init may report failure without throwing. In that case the state stays
            // not-initialised and only a log entry shows it.
            if (server.init(new ConnectionKeyImpl(classKey)))
            {
                state.setInitialized(true);
                NdDbLog.log(getName() + ": " + NdStrings.lookup("ConnectedToDatabase"));
            }
            else
            {
                state.setInitialized(false);
                NdDbLog.log(getName() + ": " + NdStrings.lookup("CouldNotConnect"));
            }
        } catch (NdDbException e) {
            // The state may still be null if the failure happened before it was fetched, hence the
            // check.
            if (state != null) {
                state.setInitialized(false);
            }
            throw e;
        }
    }

    public void connect()
		throws NdDbException
	{
        connect((NdDbMapClassKey)null);
	}

	public void disconnect(NdDbMapClassKey classKey)
		throws NdDbException
	{
        if (!isConnected(classKey))
            throw new NdDbException(NdStrings.lookup("NotConnected"));
        NdDbMapClassInstanceData state = null;
        try {
            state = getInstanceState(classKey);
            // When the connection's auto-commit setting is anything other than 1, open statements
            // are closed before the connection ends.
            if (this.getConnectionInfo(classKey).getAutoCommit() != 1)
            {
                this.commitPending(classKey);
			}
			// The flag is cleared before endClose, so the state counts as disconnected even if
			// endClose throws.
			state.setInitialized(false);
            state.getServer().endClose(classKey);
            NdDbLog.log(getName() + ": " + NdStrings.lookup("DisconnectedFromDatabase"));
        } catch (NdDbException e) {
            if (state != null) {
                state.setInitialized(false);
            }
            NdDbErrorLog.logException(getName() + ": " + NdStrings.lookup("CouldNotDisconnect"),e);
            throw e;
        }
	}

	public void disconnect()
	{
		disconnect((NdDbMapClassKey)null);
	}

    // ends the connection of the key's instance state; used by reset
	private void endConnection(NdDbMapClassKey classKey)
		throws NdDbException
	{
        if (!isConnected(classKey))
            throw new NdDbException(NdStrings.lookup("NotConnected"));
        
        NdDbMapClassInstanceData state = null;
        try {
            state = getInstanceState(classKey);
            if (this.getConnectionInfo(classKey).getAutoCommit() != 1)
            {
                this.commitPending(classKey);
			}
			state.setInitialized(false);
            state.getServer().end(classKey);
            NdDbLog.log(getName() + ": " + NdStrings.lookup("DisconnectedFromDatabase"));
        } catch (NdDbException e) {
            if (state != null) {
                state.setInitialized(false);
            }
            NdDbErrorLog.logException(getName() + ": " + NdStrings.lookup("CouldNotDisconnect"),e);
            throw e;
        }
	}

	/**
	 * connect can return normally without initialising the state, when server init returns false.
	 * The second check turns that case into an exception.
	 */
	private void ensureConnected(NdDbMapClassKey classKey)
	{
        if (!isConnected(classKey))
            connect(classKey);
        if (!isConnected(classKey))
            throw new NdDbException(NdStrings.lookup("CouldNotConnectToServer"));
	}

	/**
	 * Returns true only if there were active statements to close.
	 */
	private boolean commitPending(NdDbMapClassKey classKey)
	{
		boolean result = false;
        NdDbMapClassInstanceData state = getInstanceState(classKey);
		if (state.hasActiveStatements())
		{
            state.closeActiveStatements();
			result = true;
		}
		return result;
	}

	/**
	 * Executes a raw SQL query against the connected database.
	 * @return the results enclosed in a NdDbResultSet
	 */
	public NdDbResultSet executeQuery(NdDbMapClassKey classKey, String pSq)
	{
        NdDbResultSet result = null;
		try
		{
			this.ensureConnected(classKey);
            // Every statement in this class is built with the same two size arguments of 100.
            NdDbSqlStatement statement = new NdDbSqlStatement(pSq, 100, 100);
            NdDbServer server = getInstanceState(classKey).getServer();
            NdDbQuery query = server.createQuery(classKey,statement);
			query.execute3();
            result = query.getResultSet2();
			// The result set is marked to close itself once it has been read completely, because
			// no handle to the query is kept here.
			result.setCloseOnComplete(true);
            NdDbLog.log(getName() + ": " + NdStrings.formatOne("ExecutedRawQuery",pSq));
		}
		catch (NdDbException t)
		{
			NdDbErrorLog.logException(getName() + ": " + NdStrings.formatOne("CouldNotExecuteRawQuery",pSq),t);
			throw t;
		}
		return result;
	}

	public NdDbResultSet executeQuery(String pSq)
	{
		return executeQuery(null,pSq);
	}

	/**
	 * This method executes a custom SQL Update query against the connected database 
	 * @param pSq A string of SQL that can be directly executed against the database    
	 * @return the number of rows affected by the statement
	 */
	public int executeUpdate(NdDbMapClassKey classKey, String pSq)
	{
        int result = -1;
		try
		{
			this.ensureConnected(classKey);
            NdDbMapClassInstanceData state = getInstanceState(classKey);
            NdDbSqlStatement statement = new NdDbSqlStatement(pSq, 100, 100);
            // The update is created through the instance state and removed from it after
            // execution, so it does not stay in the state's statement list.
            NdDbUpdate update = state.createUpdate(classKey,statement);
            update.prepare2();
            result = update.execute2();
            // This step is skipped if execute2 throws, because the exception propagates straight
            // from there.
            state.deleteUpdate(update,true);
            NdDbLog.log(getName() + ": " + NdStrings.formatOne("ExecutedRawUpdate", pSq));
		}
		catch (NdDbException t)
		{
			NdDbErrorLog.logException(getName() + ": " + NdStrings.formatOne("CouldNotExecuteRawUpdate",pSq),t);
			throw t;
		}
		return result;
	}

	public int executeUpdate(String pSq)
	{
		return executeUpdate(null,pSq);
	}

	/**
	 * This method executes a SQL call and returns any results in a NdDbResultSet.
     *
     * @param classKey - the key identifying the instance state.
     * @param pSq - the SQL call to execute
     *
     * @return NdDBResultSet results from the call
	 */
	public NdDbResultSet executeCall(NdDbMapClassKey classKey, String pSq)
	{
        NdDbResultSet result = null;
		try
		{
			this.ensureConnected(classKey);
            NdDbSqlStatement statement = new NdDbSqlStatement(pSq, 100, 100);
            NdDbServer server = getInstanceState(classKey).getServer();
            // Same sequence as executeQuery, but built as a call, so stored procedures can return
            // result sets.
            NdDbCall call = server.createCall(classKey,statement);
			call.execute3();
            result = call.getResultSet2();
			result.setCloseOnComplete(true);
            NdDbLog.log(getName() + ": " + NdStrings.formatOne("ExecutedRawQuery",pSq));
		}
		catch (NdDbException t)
		{
			NdDbErrorLog.logException(getName() + ": " + NdStrings.formatOne("CouldNotExecuteRawQuery",pSq),t);
			throw t;
		}
		return result;
	}

	/**
     * The method executeUpdateCall() takes a SQL call that makes an update
     * and executes it, returning the update count.
     * 
     * @param classKey - the key identifying the instance state.     
     * @param pSq - the SQL statement to execute
     *
     * @return update count for the operation
	 */
	public int executeUpdateCall(NdDbMapClassKey classKey, String pSq)
	{
		int result = -1;
		try
		{
			this.ensureConnected(classKey);
            NdDbMapClassInstanceData state = getInstanceState(classKey);
            NdDbSqlStatement statement = new NdDbSqlStatement(pSq, 100, 100);
            NdDbUpdateCall update = state.createUpdateCall(classKey,statement);
            update.prepare2();
            result = update.execute2();
            state.deleteUpdateCall(update,true);
            NdDbLog.log(getName() + ": " + NdStrings.formatOne("ExecutedRawQuery", pSq));
		}
		catch (NdDbException t)
		{
			NdDbErrorLog.logException(getName() + ": " + NdStrings.formatOne("CouldNotExecuteRawQuery",pSq),t);
			throw t;
		}
		return result;
	}

	/**
	 * throws an exception and does nothing more
	 */
	public void invokeClassMethod(NdDbMapClassKey classKey, String pMe, NdDbBoundValue[] pMvs)
	{
		// Every overload ends here, so invoking a class method always fails.
		throw notImplementedYetException();
	}

	public void invokeClassMethod(NdDbMapClassKey context, String procName)
	{
		invokeClassMethod(context,procName,null);
	}

	/**
	 * Create an NdDbMapObject in the "new" state (to be inserted into the database). 
	 * @return the newly-created NdDbMapObject
	 */
	private NdDbMapObject createNewObject()
	{
		NdDbMapObject obj = new NdDbMapObject(this);
		// State 2 marks the object as new. update() inserts every cached object in state 2.
		obj.setState(2);
		return obj;
	}

	/**
	 * Create an NdDbMapObject to work with. 
	 * @return the newly-created NdDbMapObject
	 */
	public NdDbMapObject createObject()
	{
		return createNewObject();
	}

	/**
	 * Insert an object directly into the cache. The key column values of the object are set from
	 * <code>id</code>; if an equal object is already in the cache, an exception is thrown.
	 * @param classKey A class key that refers to a map class with which this object can be associated.
	 * @param obj an NdDbMapObject 
	 * @param id an identification key to mark the entry into the cache
	 */
	public void insertObjectIntoCache(NdDbMapClassKey classKey, 
	                                  NdDbMapObject obj, 
	                                  NdDbMapPrimaryKey id)
	{
		if (!primaryKeyDefined) 
			throw missingPrimaryKeyException(NdStrings.lookup("CannotInsertObject"));
        // The id must have been created by this map class; ids from another class are rejected.
        if (id.getMapClass() != this)
            throw keyIncorrectException();
        NdDbMapColInfo[] columnInfos = classInfo.getMapColInfos();
		// pos counts key columns only. Key values in the id are taken in the order the key columns
		// appear among the mapped columns. For example, mapped columns (name, id1, age, id2) take
		// id values 0 and 1 into columns 1 and 3.
		int pos = 0;
		for (int i = 0; i < columnInfos.length; i++)
		{
			if (columnInfos[i].isDbColKey())
			{
                Object value = id.getNthKeyColValue(pos);
                obj.setMapColValue(i,value);
				pos++;
			}
		}
		NdDbMapClassInstanceData state = getInstanceState(classKey);
		// The duplicate check runs after the key values are written into obj, so it compares by
		// those key values.
		if (state.findObject(obj) != null)
			throw new NdDbException(NdStrings.formatOne("CannotCreateObjectWithAlready",id));
        state.addObject(obj);
	}

	public void insertObjectIntoCache(NdDbMapObject obj, NdDbMapPrimaryKey id)
	{
		insertObjectIntoCache(null,obj,id);
	}

	/**
	 * Remove an object directly from the cache.
	 * @param classKey A class key that refers to a particular instance state
	 * @param obj the NdDbMapObject that should be deleted from the cache
	 */
	public void deleteObjectFromCache(NdDbMapClassKey classKey, NdDbMapObject obj)
	{
		NdDbMapClassInstanceData state = getInstanceState(classKey);
        state.removeObject(obj);
	}

	public void deleteObjectFromCache(NdDbMapObject obj)
	{
		deleteObjectFromCache(null,obj);
	}

    /**
     * This clears the instance state and ends the database connection if it is open.
     * 
     * @param classKey A class key that refers to a particular instance state associated with 
     *                 the database connection
     */
	public void reset(NdDbMapClassKey classKey)
	{
		// The cache is cleared before the connection ends. Clearing happens even if endConnection
		// then throws.
		getInstanceState(classKey).clearAll();
        if (isConnected(classKey)) {
            endConnection(classKey);
        }
	}

	public void reset()
	{
		reset(null);
	}

	/**
	 * Reset the cache, but not the database connection.
	 * @param classKey A class key that refers to a particular instance state associated with 
	 *                 a database connection
	 */
	public void resetCache(NdDbMapClassKey classKey)
	{
		// Only cached objects are cleared; the connection and the current query stay open.
		getInstanceState(classKey).clearObjects();
	}

	public void resetCache()
	{
		resetCache(null);
	}

	/**
	 * Reset the current result set of the active database connection.
	 * @param classKey A class key that refers to a particular instance state associated with 
	 *                 a database connection
	 */
	public void resetSelectResultSet(NdDbMapClassKey classKey)
	{
		// Discards only the current result set; the current query object itself is kept.
		discardSelectResultSet(classKey);
	}

	/**
	 * Checks if an open select query exists for this connection
	 */
	private boolean hasSelectResultSet(NdDbMapClassKey classKey)
	{
        NdDbMapClassInstanceData state = getInstanceState(classKey);
		if (state.getCurrentQuery() != null)
			return true;
		else
			return false;
	}

	/**
	 * Creates the select query for the given column specification and makes it the current query.
	 */
	private NdDbSelectSpec executeSelect(NdDbMapClassKey classKey, NdDbSelectSpec pColumnSpec)
	{
        NdDbMapClassInstanceData state = getInstanceState(classKey);
		// Any previous query's statement is released before the new one replaces it, so only one
		// select query is current per state.
		releaseSelectResultSet(classKey,true);
        state.setCurrentQuery(state.createQuery(classKey,new NdDbSqlStatement(pColumnSpec.getDisplayName(), 100, 100)));
        state.setPending(false);
        state.setColumnSpec(pColumnSpec);
		// With bound values set, the query is prepared now and marked executed. That flag later
		// decides whether a finished result set is discarded or closed.
		if (state.getBoundValues() != null) {
			// prepare the query now, because bound values are set
            state.getCurrentQuery().prepare3();
            state.setExecuted(true);
		}
		else
            state.setExecuted(false);
		return pColumnSpec;
	}

	/**
	 * Execute the current select query, with the given bound values if there are any.
	 */
	private void bindSelectValues(NdDbMapClassKey classKey, NdDbBoundValue[] pVs)
	{
        NdDbMapClassInstanceData state = getInstanceState(classKey);
		if (pVs != null)
		{
            // Null values run the query unbound; otherwise the values are bound in array order to
            // the query's placeholders.
            state.getCurrentQuery().executeWithValues(pVs);
		}
		else
		{
            state.getCurrentQuery().execute3();
		}
        // Pending means the current query has been executed and its results can be fetched.
        state.setPending(true);
	}

	/**
	 * Close a result set and statement (if they are open) for the database connection indicated.
	 */
	private void closeSelectResultSet(NdDbMapClassKey classKey)
	{
		// statementOnly false releases the statement along with the query. releaseSelectResultSet
		// with true keeps the rest.
		releaseSelectResultSet(classKey, false);
	}

	/**
	 * Release the current query
	 */
	private void releaseSelectResultSet(NdDbMapClassKey classKey, boolean statementOnly) {
	    NdDbMapClassInstanceData state = getInstanceState(classKey);
		// A no-op when no query is current, so it is harmless to call repeatedly.
		if (state.getCurrentQuery() != null) {
		    state.deleteQuery(state.getCurrentQuery(), statementOnly);
            state.setPending(false);
		}
	}

	private void discardSelectResultSet(NdDbMapClassKey classKey)
	{
	    NdDbMapClassInstanceData state = getInstanceState(classKey);
		if (state.getCurrentQuery() != null)
		{
		    // Unlike release, this only deletes the query's result set, so a prepared query can
		    // run again.
		    state.deleteQueryResultSet(state.getCurrentQuery());
            state.setPending(false);
		}
	}

    /**
     * Execute a query derived from the auto-generated select statement, using the select filtering
     * clause if one is set.
     *   
     * @param classKey A class key that refers to a particular instance state associated with 
     *                 a database connection
     * @param pVs A array of NdDbBoundValues (bound parameters) that specify the values taken by parameters in an SQL 
     *            statement or its associated &quot;where&quot; clause
     */
	public void select(NdDbMapClassKey classKey, NdDbBoundValue[] pVs)
	{
		this.ensureConnected(classKey);
		this.prepareSelect(classKey);
		this.bindSelectValues(classKey,pVs);
		// The query runs and stays current, so fetchNextObject calls read its results.
	}

	public void select(NdDbBoundValue[] pVs)
	{
		NdDbMapClass.this.select(null,pVs);
	}

    /**
     * Executes a query derived from the auto-generated SQL statement for this object, and uses any SQL &quot;where&quot;
     * clause you specify.
     * 
     * @param classKey A class key that refers to a particular instance state associated with 
     *                 a database connection
     */
    public void select(NdDbMapClassKey classKey)
	{
		select(classKey,null);
	}

	public void select()
	{
		select((NdDbMapClassKey)null);
	}

    /**
     * Convert the records of a query result into cached map objects
     * @param classKey A class key that refers to a particular instance state associated with 
     *                 a database connection
     * @param result the results to convert to a list of objects
     * @param numObjects the maximum number of objects to convert
     *
     * @return the objects retrieved from the query.
     */
    private NdDbMapObject[] toMapObjects(NdDbMapClassKey classKey, NdDbQueryResults result, int numObjects) {
        // The column spec of the current select decides how record values map to columns. Null
        // means the record holds every mapped column in order.
        return toMapObjects(classKey, result, numObjects, getInstanceState(classKey).getColumnSpec().getColumnInfos());
    }

    /**
     * Same as above, with the columns given.
     */
    private NdDbMapObject[] toMapObjects(NdDbMapClassKey classKey, NdDbQueryResults result, int numObjects, NdDbMapColInfo[] columns) {
        // convert values from Db columns to a map object
        NdDbMapClassInstanceData state = getInstanceState(classKey);
        
        Vector objectList = new Vector();

        if (result.getNumRecords() > 0) {
             // Stops at numObjects even if the block holds more records. For example, a 10-record
             // block with numObjects 1 converts only the first record.
             for (int i = 0; i < result.getNumRecords() && i < numObjects; i++) {
                 NdDbMapObject obj;
                
                NdDbRecord row = result.getNthRecord(i);
                if (columns != null)
                {
                    // set only the selected columns
                    obj = new NdDbMapObject(this);
                    for (int icol = 0; icol < columns.length; icol++) {
                        // Value icol of the record belongs to selected column icol, so the select
                        // list order must match the column spec order.
                        obj.setMapColValue(columns[icol],row.getValue(icol));
                    }
                } else {
                    // no column list: take all values of the record
                    obj = new NdDbMapObject(this,row.getValues());
                }
                // State 0 marks a fetched object, which update() neither inserts nor updates.
                obj.setState(0);
                state.cacheObject(obj);

                NdDbMapObject fetchedObject = state.findObject(state.findObject(obj));
                if (fetchedObject != null) {
                    objectList.addElement(fetchedObject);
                }
                else {
                    // After caching, the object must be found again. A miss is reported as a
                    // corrupted cache rather than returning partial results.
                    throw cacheCorruptedException();
                }
            }
        }
        NdDbMapObject[] fetchedObjects = new NdDbMapObject[objectList.size()];
        if (objectList.size() > 0) {
            // With no objects the zero-length array is returned as-is, never null.
            objectList.copyInto(fetchedObjects);
        }
        return fetchedObjects;
    }

    /**
     * Fetch the next row from the current result set and return it as an NdDbMapObject.
     * 
     * @param classKey A class key that refers to a particular instance state associated 
     *                 with a database connection
     */
  
    public NdDbMapObject fetchNextObject(NdDbMapClassKey classKey)
    {
        NdDbMapObject result = null;

        NdDbQueryResults queryResult;
        NdDbMapClassInstanceData state = getInstanceState(classKey);
        // The first call builds, prepares and runs the select. Later calls reuse the current
        // query.
        if (!hasSelectResultSet(classKey))
        {
            this.ensureConnected(classKey);
            this.prepareSelect(classKey);
            this.bindSelectValues(classKey,null);
        } else {
            // A query that exists but has not run yet (not pending) is executed before fetching.
            if (!state.isPending())
                bindSelectValues(classKey,null);
        }
        queryResult = state.getCurrentQuery().getNextResults2(1);
        if (queryResult != null && queryResult.getNumRecords() > 0) {
            // The loaded flag makes each fetch replace the cache contents instead of adding to
            // them.
            if (state.isLoaded()) {
                state.clearObjects();
            }
            NdDbMapObject[] fetchedObjects = toMapObjects(classKey, queryResult, 1);
            if (fetchedObjects.length > 0) {
                result = fetchedObjects[0];
            }
        } else { // result set complete; close statement depending on book-keeping flag
            // At the end of the results: a query that was not prepared for bound values is closed,
            // while a prepared one only drops its result set so it can be rerun.
            if (!state.isExecuted()) {
                closeSelectResultSet(classKey);
            }
            else {
                discardSelectResultSet(classKey);
            }
        }
        // Null also means the result set is finished and has been closed or discarded above.
        return result; // we will return null if there were no records
    }
    
	public NdDbMapObject fetchNextObject()
	{
		return this.fetchNextObject(null);
	}

	/**
	 * Fetch the next group of objects from the database, limited to the given number of rows.
	 * @see com.quarilix.objects.jdbc.NdDbConnectionInfo
	 * @param classKey A class key that refers to a particular instance state
	 * @param pINoR the number of rows to fetch
	 * @return the list of objects inserted into an array, or an array of size zero if no results were found
	 */
	public NdDbMapObject[] fetchNextObjects(NdDbMapClassKey classKey, int pINoR)
	{
		NdDbMapObject[] result = null;
        NdDbMapClassInstanceData state = getInstanceState(classKey);
		NdDbQueryResults queryResult = null;
		if (!hasSelectResultSet(classKey))
		{
			this.ensureConnected(classKey);
			this.prepareSelect(classKey);
			this.bindSelectValues(classKey,null);
		}
		else
		{
            if (!state.isPending())
				this.bindSelectValues(classKey,null);
		}
		// The cache is cleared before the fetch even when the fetch returns no rows.
		if (state.isLoaded())
		{
            state.clearObjects();
		}
		// Default result: an empty array, never null.
		result = new NdDbMapObject[0];
        queryResult = state.getCurrentQuery().getNextResults2(pINoR);
		if (queryResult != null && queryResult.getNumRecords() > 0)
		{
            // The whole returned block is converted. pINoR already limits the block size.
            result = toMapObjects(classKey, queryResult, Integer.MAX_VALUE);
		}
		else // result set complete; close statement depending on bookkeeping flag
		{
            if (!state.isExecuted())
				this.closeSelectResultSet(classKey);
			else
				this.discardSelectResultSet(classKey);
		}
		return result;
	}

	public NdDbMapObject[] fetchNextObjects(int pINoR)
	{
		return fetchNextObjects(null,pINoR);
	}

	/**
	 * Fetch the object with the given primary key from the database.
	 * @param classKey A class key that refers to a particular instance state associated with 
	 *                 a database connection
	 * @param pId A specific id value to retrieve
	 * @return an NdDbMapObject with the id specified, or null if that object was not found.
	 */
	public NdDbMapObject fetchObject(NdDbMapClassKey classKey, NdDbMapPrimaryKey pId)
	{
		NdDbMapObject result = null;
		if (primaryKeyDefined)
		{
            this.ensureConnected(classKey);
            NdDbSqlStatement statement;
            NdDbMapClassInstanceData state = getInstanceState(classKey);
            String queryPart;
            // A per-state filtering clause is ANDed with the key condition; the parentheses opened
            // here are closed at the sb.append(") ") below.
            if (state.getQueryName() != null)
                queryPart = " WHERE ( " + state.getQueryName() + ") AND ( ";
            else
                queryPart = " WHERE ( ";
            // Only the select spec is built, so a current select query is left as is.
            NdDbSelectSpec pColumnSpec = this.buildSelectSpec(classKey);
            StringBuffer sb = new StringBuffer(pColumnSpec.getName() + queryPart);
            {
				NdDbMapColInfo[] columnInfos = classInfo.getMapColInfos();
				int pos = 0;
				for (int i = 0; i < columnInfos.length; i++)
				{
					if (columnInfos[i].isDbColKey())
					{
						// Key conditions are joined with AND. For example, two keys give "T.a = ?
						// AND T.b = ?".
						if (pos > 0)
							sb.append(" AND ");
						String tableToAdd = columnInfos[i].getDbTableAliasName();
						// The alias is used when present so the condition matches the FROM list
						// built by the select builders.
						if (tableToAdd == null) tableToAdd = columnInfos[i].getDbTableName(); 
						sb.append(tableToAdd);
						sb.append(".");
						sb.append(columnInfos[i].getDbColValidName() + " = ? ");
						pos++;
					}
				}
			}
            sb.append(") ");
            String relatedTables = pColumnSpec.getAlias();
            if (relatedTables != null)
			{
				// The alias text is appended after the key condition. If it holds "WHERE", only
				// the text after the 5-character keyword is kept, behind AND. For example, " WHERE
				// x = y" becomes " AND  x = y".
				if (relatedTables.indexOf("WHERE") != -1)
				{
                    String s = " AND " + relatedTables.substring(relatedTables.indexOf("WHERE") + 5);
                    sb.append(s);
				}
				else
				{
                    sb.append(relatedTables);
				}
			}
			{
				// set up the bound columns and fetch the result as a list of NdDbMapObjects
				NdDbBoundValue[] boundValues = null;
				// convert the single NdDbMapPrimaryKey into an array of NdDbBoundValues
				NdDbMapPrimaryKey key = pId;
				NdDbMapPrimaryKeyInfo keyInfo = this.getMapPrimaryKeyInfo();
				// One bound value per key column in key-info order. This must match the order of
				// the "= ?" placeholders built above from the mapped columns.
				boundValues = new NdDbBoundValue[keyInfo.getKeyColCount()];
				for (int i = 0; i < keyInfo.getKeyColCount(); i++)
					boundValues[i] = new NdDbBoundValue(key.getNthKeyColValue(i),
						keyInfo.getKeyColInfo(i).getDbColType());
                statement = new NdDbSqlStatement(sb.toString(), 100, 100);
                NdDbQuery query = state.createQuery(classKey,statement);
				query.prepare3();
				query.executeWithValues(boundValues);
				NdDbQueryResults queryResult;
				// Only the first matching record is read; further matches are ignored.
				queryResult = query.getNextResults2(1);
				if (queryResult != null && queryResult.getNumRecords() > 0)
				{
					// we retrieved a matching record, so convert to a list of NdDbMapObjects
					NdDbMapObject[] fetchedObjects = toMapObjects(classKey, queryResult, 1, pColumnSpec.getColumnInfos());
					if (fetchedObjects.length > 0) {
					    result = fetchedObjects[0];
					}
				}
                // The query is deleted on the normal path only, because an exception before this
                // line propagates straight out.
                state.deleteQuery(query,true);
			}
		}
		else
			throw missingPrimaryKeyException(NdStrings.lookup("CannotFetchObject"));
		return result;
	}

    /**
     * Fetch a specific object with the corresponding NdDbMapPrimaryKey that you identified.
     * 
     * @param pId the NdDbMapPrimaryKey to search with. This should include every part of the primary key.  
     * @return the object retrieved from a database, if it exists
     */
    public NdDbMapObject fetchObject(NdDbMapPrimaryKey pId)
    {
        return fetchObject(null,pId);
    }

	/**
	 * Gets an object from the cache, or fetches it if it is not in the cache yet.
	 * @param classKey A class key that refers to a particular instance state
	 * @param pId the primary key of the object
	 */
	public NdDbMapObject getObject(NdDbMapClassKey classKey, NdDbMapPrimaryKey pId)
	{
		NdDbMapObject result = null;
        if (primaryKeyDefined)
        {
            NdDbMapObject obj = createObject();
            // Ids from another map class are rejected before any cache or database lookup.
            if (pId.getMapClass() == this)
            {
                NdDbMapColInfo[] mappedCols = classInfo.getMapColInfos();
                int pos = 0;
                for (int i = 0; i < mappedCols.length; i++)
                {
                    if (mappedCols[i].isDbColKey())
                    {
                        // Same key-value placement as insertObjectIntoCache, so the probe object
                        // compares equal to a cached object with the same key.
                        obj.setMapColValue(i,pId.getNthKeyColValue(pos));
                        pos++;
                    }
                }
                // look up a cached object equal to the one holding the key values
                NdDbMapObject objInCache = getInstanceState(classKey).findObject(obj);
                // A cache hit avoids the database round trip; only a miss calls fetchObject.
                if (objInCache != null)
                {
                    result = objInCache;
                }
                else
                {
                    result = this.fetchObject(classKey,pId);
                }
            }
            else
            {
                throw keyIncorrectException();
            }
        }
        else
        {
            throw missingPrimaryKeyException(NdStrings.lookup("CannotGetObject"));
        }
		return result;
	}

	public NdDbMapObject getObject(NdDbMapPrimaryKey pId)
	{
        return getObject(null,pId);
	}

	/**
	 * Fetch all of the rows of the select result set, in blocks of the connection's fetch block size.
     * 
     * @param classKey A class key that refers to a particular instance state associated with 
     *                 a database connection
     * @param pVs A array of <code>NdDbBoundValue</code>s (bound parameters) taken by an SQL statement or 
     *            its associated &quot;where&quot; clause
     *
     * @return an array of objects returned from the fetchAll
	 */
	public NdDbMapObject[] fetchAll(NdDbMapClassKey classKey, NdDbBoundValue[] pVs)
	{
		// An existing current query is reused, but its values are bound and executed again below.
		if (!this.hasSelectResultSet(classKey))
		{
			this.ensureConnected(classKey);
			this.prepareSelect(classKey);
		}
		this.bindSelectValues(classKey,pVs);
        
        NdDbMapObject[] result;
        NdDbConnectionInfo conInfo = getConnectionInfo(classKey);
        NdDbMapClassInstanceData state = getInstanceState(classKey);
        if (state.isLoaded())
            state.clearObjects();
        result = new NdDbMapObject[0];
        NdDbQueryResults queryResult = null;
        // Rows are read in blocks of the connection's fetch block size until a block reports the
        // result set complete.
        int numRecords = conInfo.getFetchBlockSize();
        Vector objects = new Vector();
        do {
            queryResult = state.getCurrentQuery().getNextResults2(numRecords);
            if (queryResult != null) {
                // convert values from Db columns to a map object
                
                NdDbMapObject[] fetchedObjects = toMapObjects(classKey, queryResult, Integer.MAX_VALUE);
                for (int i = 0; i < fetchedObjects.length; i ++) {
                    objects.addElement(fetchedObjects[i]);
                }
            }
        } while ((queryResult != null) && !queryResult.isComplete());
        // Same close-or-discard rule as fetchNextObject: prepared queries only drop their result
        // set.
        if (!state.isExecuted()) {
            this.closeSelectResultSet(classKey);
        } else {
            this.discardSelectResultSet(classKey);
        }

        if (objects.size() > 0) {
            result = new NdDbMapObject[objects.size()];
            objects.copyInto(result);
        }
        
        return result;
    }

	public NdDbMapObject[] fetchAll(NdDbBoundValue[] pVs)
	{
        return NdDbMapClass.this.fetchAll(null,pVs);
	}

	public NdDbMapObject[] fetchAll(NdDbMapClassKey classKey)
	{
		return fetchAll(classKey,null);
	}

	public NdDbMapObject[] fetchAll()
	{
		return fetchAll(null,null);
	}

	/**
	 * Fetch up to a maximum number of rows that match the given clauses from the database.
	 * @param pMax the maximum number of rows to retrieve
	 * @param pWc the contents of a custom where clause
	 * @param pGb the contents of a group by clause
	 * @param pHc the contents of a having clause
	 * @param pOb the contents of an order by clause
	 */
	public NdDbMapObject[] fetchMatchingObjects(NdDbMapClassKey classKey, 
	                                            int pMax, 
	                                            String pWc, 
	                                            String pGb,
	                                            String pHc, 
	                                            String pOb)
	{
        String suffix = "";
        // Null or empty clause parts are left out. Parts are added in the SQL order WHERE, GROUP
        // BY, HAVING, ORDER BY, and the caller supplies them without keywords.
        if (pWc != null && pWc.length() > 0)
        {
            suffix += " WHERE " + pWc;
        }
        if (pGb != null && pGb.length() > 0)
        {
            suffix += " GROUP BY " + pGb;
        }
        if (pHc != null && pHc.length() > 0)
        {
            suffix += " HAVING " + pHc;
        }
        if (pOb != null && pOb.length() > 0)
        {
            suffix += " ORDER BY " + pOb;
        }
        NdDbSelectSpec selectSpec = buildKeyedSelectQuery(classKey);
        // The custom suffix replaces the class's own where, group by, having and order by clauses.
        NdDbSelectSpec withClauses = new NdDbSelectSpec(selectSpec.getDisplayName(),
                                                               suffix,
                                                               selectSpec.getColumnInfos());
        ensureConnected(classKey);
        NdDbConnectionInfo conInfo = getConnectionInfo(classKey);
        NdDbMapClassInstanceData state = getInstanceState(classKey);
        if (state.isLoaded())
            state.clearObjects();
        
        executeSelect(classKey,withClauses);
        bindSelectValues(classKey, null);
        
        NdDbQueryResults queryResult = null; 
        int remaining = pMax;
		int numRecords = conInfo.getFetchBlockSize();
		// The block size never exceeds the limit. For example, block size 50 with pMax 20 asks for
		// 20 rows.
		if (numRecords > remaining)
		    numRecords = remaining;
        
        Vector objects = new Vector();
        do {
            queryResult = state.getCurrentQuery().getNextResults2(numRecords);
            if (queryResult != null) {
                // convert values from Db columns to a map object
                
                NdDbMapObject[] fetchedObjects = toMapObjects(classKey, queryResult, remaining);
                for (int i = 0; i < fetchedObjects.length; i ++) {
                    objects.addElement(fetchedObjects[i]);
                }
                remaining -= fetchedObjects.length;
                // Once pMax objects are collected the loop stops, even if the result set has more
                // rows.
                if (remaining <= 0)
                    break;
            }
            
        } while ((queryResult != null) && !queryResult.isComplete());
        
        // Unlike fetchAll, the select is always closed here, whether or not it was prepared.
        closeSelectResultSet(classKey);
        
        NdDbMapObject fetchedObjects[] = new NdDbMapObject[0];
        if (objects.size() > 0) {
            fetchedObjects = new NdDbMapObject[objects.size()];
            objects.copyInto(fetchedObjects);
        }
        return fetchedObjects;
	}

    /**
     * Fetch all of the rows that match the specified select filtering clause, using the group by, having
     * and order by clauses of the NdDbMapClass. 
     * 
     * @param spec the class key identifying the particular instance state
     * @param selectFilteringClause the selectFilteringClause to filter the query. Does not include the WHERE
     */
    public NdDbMapObject[] fetchAllMatching(NdDbMapClassKey spec, String selectFilteringClause)
    {
        // Integer.MAX_VALUE means no row limit. The class's group by, having and order by clauses
        // are applied with the caller's filter.
        return fetchMatchingObjects(spec, Integer.MAX_VALUE, selectFilteringClause, 
                getGroupByQuerySection(), getHavingQuerySection(), getOrderByQuerySection());
    }

	private void insertRow(NdDbMapClassKey classKey, NdDbMapClassInstanceData state, NdDbMapObject pNdDbMapObject)
	{
		if (primaryKeyDefined)
		{
			NdDbMapColInfo[] mappedCols = classInfo.getMapColInfos();
            NdDbTableColInfo[] unmappedCols = classInfo.getUnMapColInfos();
            // Only columns of the primary table are inserted. Columns mapped from other tables are
            // skipped.
            String primaryTableName = primaryTableInfo.getName();
            StringBuffer sb = new StringBuffer("INSERT INTO " + primaryTableName + " ( ");
			int count = 0;
			for (int i = 0; i < mappedCols.length; i++)
			{
                // First pass: builds the column list and counts columns. The count sizes the bound
                // value array.
                if (mappedCols[i].getDbTableName().equals(primaryTableName))
				{
                    if (count > 0) sb.append(", ");
					sb.append(mappedCols[i].getDbColValidName());
                    count++;
				}
			}
            // Unmapped primary-table columns are inserted too, with their fixed values from the
            // definition.
            for (int i = 0; i < unmappedCols.length; i++)
            {
                if (unmappedCols[i].getTableInfo().getName().equals(primaryTableName))
                {
                    if (count > 0) sb.append(", ");
                    sb.append(unmappedCols[i].getName());
                    count++;
                }
            }
            sb.append(" ) VALUES ( ");
			int arrayPos = 0;
			NdDbBoundValue[] boundValues = new NdDbBoundValue[count];
            // count is reset so the comma logic restarts for the VALUES list. arrayPos tracks the
            // array slot separately.
            count = 0;
			for (int i = 0; i < mappedCols.length; i++)
			{
                if (mappedCols[i].getDbTableName().equals(primaryTableName))
				{
					Object value = pNdDbMapObject.getMapColValue(i);
                    if (count > 0) sb.append(", ");
					sb.append("?");
                    // Bound values must follow the column list order: mapped columns first, then
                    // unmapped. The placeholders are built in that same order.
                    boundValues[arrayPos] = new NdDbBoundValue(value,mappedCols[i].getDbColType(),mappedCols[i].getDbDecimalDigits());
					arrayPos++;
                    count++;
				}
			}
            for (int i = 0; i < unmappedCols.length; i++)
            {
                if (unmappedCols[i].getTableInfo().getName().equals(primaryTableName))
                {
                    if (count > 0) sb.append(", ");
                    sb.append("?");
                    boundValues[arrayPos] = new NdDbBoundValue(unmappedCols[i].getValue(),
                                                               unmappedCols[i].getColType(),
                                                               unmappedCols[i].getColDecimalDigits());

                    arrayPos++;
                    count++;
                }
            }
            sb.append(")");
            String sqString = sb.toString();
            
            NdDbUpdate update = state.createUpdate(classKey,new NdDbSqlStatement(sqString, 100, 100));
            update.prepare();
			update.executeWithValues(boundValues);
            state.deleteUpdate(update,true);
		}
		else
			throw missingPrimaryKeyException(NdStrings.lookup("CannotInsertObject"));
	}

	private void updateRow(NdDbMapClassKey classKey, NdDbMapClassInstanceData state, NdDbMapObject pNdDbMapObject)
	{
		if (primaryKeyDefined)
		{
			NdDbMapColInfo[] mappedCols = classInfo.getMapColInfos();
            String primaryTableName = primaryTableInfo.getName();
			// Only primary-table columns are set. Key columns are included in the SET list as
			// well.
			StringBuffer sb = new StringBuffer("UPDATE " + primaryTableName + " SET ");
            int count = 0;
			for (int i = 0; i < mappedCols.length; i++)
			{
                if (mappedCols[i].getDbTableName().equals(primaryTableName))
				{
                    if (count > 0) sb.append(", ");
					sb.append(mappedCols[i].getDbColValidName() + " = ? ");
                    count++;
				}
			}
			sb.append(" WHERE ");
            boolean useOriginalValues = this.useOriginalValues();
            int countKeys = 0;
            int countOriginals = 0;
			// Without original values, the WHERE clause matches only primary-table key columns.
			// With original values it matches every primary-table column.
			if (!useOriginalValues)
			{
				for (int i = 0; i < mappedCols.length; i++)
				{
                    if (mappedCols[i].isDbColKey() && mappedCols[i].getDbTableName().equals(primaryTableName))
					{
                        // "AND " goes right after the previous "= ? ", so the conditions stay
                        // separated by spaces.
                        if (countKeys > 0) sb.append("AND ");
						sb.append(mappedCols[i].getDbColValidName() + " = ? ");
                        countKeys++;
					}
				}
			}
			else // match all columns of the primary table against their original values
			{
				for (int i = 0; i < mappedCols.length; i++)
				{
                    if (mappedCols[i].getDbTableName().equals(primaryTableName))
                    {
                        if (countOriginals > 0) sb.append("AND ");
                        sb.append(mappedCols[i].getDbColValidName() + " = ? ");
                        countOriginals++;
                    }
				}
			}
			int arrayPos = 0;
            NdDbBoundValue[] boundValues;
            if (!useOriginalValues) {
                // Array layout: SET values in slots 0..count-1, then WHERE values from slot count.
                // For example, 3 primary-table columns with 1 key give 4 slots, and the key value
                // goes in slot 3.
                boundValues = new NdDbBoundValue[count + countKeys];
            } else {
                boundValues = new NdDbBoundValue[count + countOriginals];
            }
            for (int i = 0; i < mappedCols.length; i++)
			{
                if (mappedCols[i].getDbTableName().equals(primaryTableName))
				{
					boundValues[arrayPos] = new NdDbBoundValue(pNdDbMapObject.getMapColValue(i),
					    mappedCols[i].getDbColType(),mappedCols[i].getDbDecimalDigits());
					arrayPos++;
				}
			}
			if (!useOriginalValues)
			{
                arrayPos = 0;
				for (int i = 0; i < mappedCols.length; i++)
				{
                    if (mappedCols[i].isDbColKey() && mappedCols[i].getDbTableName().equals(primaryTableName))
					{
                        // Key conditions bind the current values, so a changed key value is
                        // searched for under its new value.
                        boundValues[count + arrayPos] = new NdDbBoundValue(pNdDbMapObject.getMapColValue(i),
                            mappedCols[i].getDbColType(),mappedCols[i].getDbDecimalDigits());
                        arrayPos++;
					}
				}
			}
			else
			{
                arrayPos = 0;
				for (int i = 0; i < mappedCols.length; i++)
				{
                    if (mappedCols[i].getDbTableName().equals(primaryTableName))
                    {
                        // With original values, the WHERE values are the values before the change,
                        // while the SET values are the current ones.
                        boundValues[count + arrayPos] = new NdDbBoundValue(pNdDbMapObject.getMapColOriginalValue(i),
                                mappedCols[i].getDbColType(),
                                mappedCols[i].getDbDecimalDigits());
                        arrayPos++;
                    }
				}
			}
            String sqString = sb.toString();
            
            NdDbUpdate update = state.createUpdate(classKey,new NdDbSqlStatement(sqString, 100, 100));
            update.prepare();
			update.executeWithValues(boundValues);
            state.deleteUpdate(update,true);
		}
		else
			throw missingPrimaryKeyException(NdStrings.lookup("CannotUpdateObject"));
	}

	private void deleteRow(NdDbMapClassKey classKey, NdDbMapClassInstanceData state, NdDbMapObject pNdDbMapObject)
	{
		if (primaryKeyDefined)
		{
			NdDbMapColInfo[] mappedCols = classInfo.getMapColInfos();
            String primaryTableName = primaryTableInfo.getName();
			// Same WHERE rules as updateRow, but the array holds only the WHERE values.
			StringBuffer sb = new StringBuffer("DELETE FROM " + primaryTableName + " WHERE (");
			boolean useOriginalValues = this.useOriginalValues();
            int countKeys = 0;
            int countOriginals = 0;
            if (!useOriginalValues)
			{
				for (int i = 0; i < mappedCols.length; i++)
				{
                    if (mappedCols[i].isDbColKey() && mappedCols[i].getDbTableName().equals(primaryTableName))
					{
                        if (countKeys > 0) sb.append(" AND ");
						sb.append(mappedCols[i].getDbColValidName() + " = ? ");
                        countKeys++;
					}
				}
			}
			else // match all columns of the primary table against their original values
			{
				for (int i = 0; i < mappedCols.length; i++)
				{
                    if (mappedCols[i].getDbTableName().equals(primaryTableName))
                    {
                        if (countOriginals > 0) sb.append(" AND ");
                        sb.append(mappedCols[i].getDbColValidName() + " = ? ");
                        countOriginals++;
                    }
				}
			}
			sb.append(" )");
            String sqString = sb.toString();
            
			NdDbBoundValue[] boundValues;
			int arrayPos = 0;
			if (!useOriginalValues)
			{
				boundValues = new NdDbBoundValue[countKeys];
				for (int i = 0; i < mappedCols.length; i++)
				{
					if (mappedCols[i].isDbColKey() && mappedCols[i].getDbTableName().equals(primaryTableName))
					{
						boundValues[arrayPos] = new NdDbBoundValue(pNdDbMapObject.getMapColValue(i),
							mappedCols[i].getDbColType(),mappedCols[i].getDbDecimalDigits());
						arrayPos++;
					}
				}
			}
			else
			{
				boundValues = new NdDbBoundValue[countOriginals];
				for (int i = 0; i < mappedCols.length; i++)
				{
                    // Every primary-table column must equal its original value for the row to be
                    // deleted.
                    if (mappedCols[i].getDbTableName().equals(primaryTableName))
                    {
                        boundValues[arrayPos] = new NdDbBoundValue(pNdDbMapObject.getMapColOriginalValue(i),
                                mappedCols[i].getDbColType(),
                                mappedCols[i].getDbDecimalDigits());
                        arrayPos++;
                    }
				}
			}
            
            NdDbUpdate update = state.createUpdate(classKey,new NdDbSqlStatement(sqString, 100, 100));
            update.prepare();
			update.executeWithValues(boundValues);
            state.deleteUpdate(update,true);
		}
		else
			throw missingPrimaryKeyException(NdStrings.lookup("CannotDeleteObject"));
	}

    /**
     * Writes the cached changes to the database: inserts new objects, deletes removed objects
     * and updates changed objects.
     * 
     * @param classKey A class key that refers to a particular instance state associated with 
     *                 a database connection
     */
    public boolean update(NdDbMapClassKey classKey)
    {
        boolean result = true;
        if (primaryKeyDefined)
        {
            try
            {
                NdDbMapClassInstanceData state = getInstanceState(classKey);
                this.ensureConnected(classKey);
                // Pass one inserts new objects (state 2) before the deletes and updates.
                for (int i = 0; i < state.getObjectCount(); i++) {
                    NdDbMapObject object = state.getObject(i);
                    switch (object.getState()) {
                        case 2:
                            insertRow(classKey,state, object);
                            // Marks the object as written, so a later update() call does not
                            // insert it again.
                            object.setUpdated();
                            break;
                        default:
                            break;
                    }
                }
                
                if (state.getRemovedObjectCount() > 0)
                {
                    // delete the removed objects from the back to the front
                    for (int i = state.getRemovedObjectCount() - 1; i >= 0; i--)
                    {
                        NdDbMapObject obj = state.getRemovedObject(i);
                        deleteRow(classKey,state, obj);
                    }
                    state.clearRemovedObjects();
                }
                
                // Pass two updates changed objects (state 1) after inserts and deletes. Objects
                // inserted in pass one were already marked updated.
                for (int i = 0; i < state.getObjectCount(); i++) {
                    NdDbMapObject object = state.getObject(i);
                    switch (object.getState()) {
                        case 1:
                            updateRow(classKey,state, object);
                            object.setUpdated();
                            break;
                        default:
                            break;
                    }
                }
            } catch (NdDbException p) {
                // The flag is set but the exception is rethrown, so callers never see false; a
                // normal return is always true.
                result = false;
                NdDbErrorLog.logException(getName() + ": " + NdStrings.lookup("CouldNotExecuteUpdate"),p);
                throw p;
            }
        }
        else
            throw missingPrimaryKeyException(NdStrings.lookup("CannotUpdateClass"));
        return result;
    }

	public boolean update()
	{
        return update(null);
	}

	/**
	 * This method commits the current transaction of the connection to the database. 
	 * @param classKey A class key that refers to a particular instance state associated with 
     *                 a database connection
	 */
	public void commit(NdDbMapClassKey classKey)
	{
        // Commit and rollback connect on demand, so a commit on an unconnected state opens a
        // connection first.
        this.ensureConnected(classKey);
        NdDbMapClassInstanceData state = getInstanceState(classKey);
        try
		{
            state.getServer().commit();
		}
		catch (NdDbException p)
		{
            NdDbErrorLog.logException(getName() + ": " + NdStrings.lookup("CouldNotCommit"),p);
			throw p;
		}
	}

	public void commit()
	{
		commit(null);
	}

    /**
     * This method rolls back the current transaction of the connection. 
     *
     * @param classKey A class key that refers to a particular instance state associated with 
     *                 a database connection
     */
	public void rollback(NdDbMapClassKey classKey)
	{
        this.ensureConnected(classKey);
        NdDbMapClassInstanceData state = getInstanceState(classKey);
        state.getServer().rollback();
	}

	public void rollback()
	{
		this.rollback((NdDbMapClassKey)null);
	}

	/* *********************
	 * NdDbMapClass instance state per class key
	 * *********************
	 */

	/*
	 * Instance states by NdDbMapClassKey; the null key uses defaultState
	 */
	private Hashtable stateByKey = null;

	/**
	 * Never stored in stateByKey, so resetKeys and unregisterKey leave the null-key state
	 * untouched.
	 */
	private NdDbMapClassInstanceData defaultState;

	/**
	 * Register an object identifier to provide multiple instance persistence.
	 * @param aClassKey the NdDbMapClassKey to be registered
	 */
	private void registerInstanceState(NdDbMapClassKey aClassKey)
	{
		if (stateByKey == null) {
			stateByKey = new Hashtable();
		}
		// Always puts a fresh state, replacing any state already stored under this key.
		stateByKey.put(aClassKey, new NdDbMapClassInstanceData(this));
	}

	/*
	 * returns the instance state of the key, or the default state for a null key
	 */
	private NdDbMapClassInstanceData getInstanceState(NdDbMapClassKey classKey) {
		// A null key always maps to the default state. Any other key must be registered first, or
		// null is returned.
		if (classKey == null) {
			return defaultState;
		}
		if (stateByKey == null) {
			return null;
		}
		else
			return (NdDbMapClassInstanceData)stateByKey.get(classKey);
	}

	/**
	 * Register an object identifier to provide multiple instance persistence.
	 * @param aClassKey the NdDbMapClassKey to be registered
	 */
	public void registerKey(NdDbMapClassKey aClassKey)
	{
		NdDbMapClassInstanceData data = getInstanceState(aClassKey);
		// Registering an already registered key keeps its existing state.
		if (data == null) {
			registerInstanceState(aClassKey);
		}
	}

	/**
	 * Check whether an object identifier is persisted.
	 * @param aClassKey the NdDbMapClassKey to check
	 * @return true if the object identifier is already persisted, false otherwise
	 */
	public boolean isKeyRegistered(NdDbMapClassKey aClassKey)
	{
		return (getInstanceState(aClassKey) != null);
	}

	/**
	 * Unregister an object identifier to remove persistence.
	 * @param aClassKey the NdDbMapClassKey to unregister
	 */
	public void unregisterKey(NdDbMapClassKey aClassKey)
	{
        // The cache and connection of the key are cleared before its state is dropped from the
        // table.
        resetCache(aClassKey);
        reset(aClassKey);
        stateByKey.remove(aClassKey);
	}

	/**
	 * Unregister all registered object identifiers.
	 */
	public void resetKeys()
	{
        if (stateByKey != null)
            stateByKey.clear();
	}

	public NdDbMapClassInstanceData getInstanceData(NdDbMapClassKey aClassKey)
	{
		NdDbMapClassInstanceData data = null;
		// Unlike getInstanceState, a null key gives null here, not the default state.
		if (aClassKey != null)
		{
			data = this.getInstanceState(aClassKey);
		}
		return data;
	}

	public void addInstanceData(NdDbMapClassKey classKey, NdDbMapClassInstanceData data)
	{
		if (stateByKey == null) {
			stateByKey = new Hashtable();
		}
		// Replaces any state already registered for the key with the caller's object.
		stateByKey.put(classKey, data);
	}

    public int getNumObjectsInCache(NdDbMapClassKey classKey)
	{
        return getInstanceState(classKey).getObjectCount();
	}

    public int getNumObjectsInCache()
	{
        return getNumObjectsInCache(null);
	}

    public NdDbMapObject getNthObjectInCache(NdDbMapClassKey classKey, int pos)
	{
        return getInstanceState(classKey).getObject(pos);
	}

    public NdDbMapObject getNthObjectInCache(int pos)
	{
        return getNthObjectInCache(null,pos);
	}

    /**
     * Returns whether the cache is reset before fetched objects are added to it.
     */
	public boolean getResetCacheOnFetchObject(NdDbMapClassKey classKey)
	{
		// The "reset cache on fetch" setting is stored as the state's loaded flag.
		return getInstanceState(classKey).isLoaded();
	}

	public boolean getResetCacheOnFetchObject()
	{
		return getResetCacheOnFetchObject(null);
	}

	public void setResetCacheOnFetchObject(NdDbMapClassKey classKey, boolean pOb)
	{
		getInstanceState(classKey).setLoaded(pOb);
	}
	
	public void setResetCacheOnFetchObject(boolean pOb)
	{
		setResetCacheOnFetchObject(null,pOb);
	}

	public Object getStatementBoundParameter(NdDbMapClassKey classKey, String alias)
    {
        Object result = null;
        NdDbBoundValue boundValue = getInstanceState(classKey).getBoundValue(alias);
        if (boundValue != null)
            result = boundValue.getValue();
        return result;
    }

    public Object getStatementBoundParameter(String alias)
    {
        return getStatementBoundParameter(null, alias);
    }

    public void setStatementBoundParameter(NdDbMapClassKey classKey, String alias, Object pValue)
    {
        getInstanceState(classKey).setBoundValue(alias, pValue);
	}

    public void setStatementBoundParameter(String alias, Object pValue)
	{
		setStatementBoundParameter(null,alias,pValue);
	}

    public void setStatementBoundParameters(NdDbMapClassKey classKey, NdDbBoundParameters queryParameters)
    {
        getInstanceState(classKey).setBoundParameters(queryParameters);
    }

    public void setStatementBoundParameters(NdDbBoundParameters queryParameters)
    {
        setStatementBoundParameters(null,queryParameters);
    }

    public NdDbMapClassSelectOptions getSelectOptions(NdDbMapClassKey classKey)
    {
        return getInstanceState(classKey).getSelectOptions();
    } 

    public void setSelectOptions(NdDbMapClassKey classKey, NdDbMapClassSelectOptions selectOptions) 
    {
        getInstanceState(classKey).setSelectOptions(selectOptions);
    }
    
    private NdDbSelectSpec buildSelectQuery()
    {
        StringBuffer sb = new StringBuffer( "SELECT ");
        String sl = classInfo.getSelectOption();
        // An empty select option is treated like none.
        if (sl != null && !sl.equals("")) {
            sb.append(sl + " ");
        }
        NdDbMapColInfo[] mapColInfos = classInfo.getMapColInfos();
        for (int i = 0; i < mapColInfos.length; i++) {
            String tblName = mapColInfos[i].getDbTableAliasName();
            if (tblName == null)
                tblName = mapColInfos[i].getDbTableName();
            sb.append(tblName);
            sb.append(".");
            sb.append(mapColInfos[i].getDbColValidName());
            // Commas go only between columns, so an empty column list gives "SELECT  FROM ...".
            if (i < mapColInfos.length - 1)
                sb.append(",");
        }
        
        NdDbTableInfo[] mapTableInfos = classInfo.getMapTableInfos();

        sb.append(" FROM ");
        for (int i = 0; i < mapTableInfos.length; i++) {
            sb.append(mapTableInfos[i].getName());
            if (mapTableInfos[i].getAliasName() != null) {
                sb.append(" " + mapTableInfos[i].getAliasName());
            }
            if (i < mapTableInfos.length - 1)
                sb.append(",");
        }
        // This spec always carries the full mapped column array, never null.
        return new NdDbSelectSpec(sb.toString(),mapColInfos);
    }
    
    private NdDbSelectSpec buildKeyedSelectQuery(NdDbMapClassKey classKey) {
        NdDbMapClassSelectOptions selectOptions = getInstanceState(classKey).getSelectOptions();
        StringBuffer buffer = new StringBuffer("SELECT "); 
	    String prefix;
        prefix = selectOptions != null ? selectOptions.getSelectPrefix() : null;
		NdDbMapColInfo[] columns = null;
		// The per-state select prefix overrides the class's select option. The class option is
		// used only when the prefix is null or empty.
		if (!(prefix == null || prefix.equals(""))) {
			buffer.append(prefix + " ");
		} else { // fall back to the select option of the class
			prefix = classInfo.getSelectOption();
			if (prefix != null && !prefix.equals(""))
				buffer.append(prefix + " ");
		}

		NdKeyedCollection selectProperties = selectOptions != null ? selectOptions.getPropertiesFilter() : null;

		if (selectProperties != null) {
			Vector vColumns = new Vector();
			NdDbMapColInfo[] allColumns = classInfo.getMapColInfos();

			for (int i = 0; i < allColumns.length; i++) {
				Object appended = null;
				appended = selectProperties.getElement(allColumns[i].getMapColName());
				// A column is selected unless the filter maps its name to Boolean.FALSE. Names
				// absent from the filter are selected.
				if (appended == null || !appended.equals(Boolean.FALSE)) {
					String tblName = allColumns[i].getDbTableAliasName();
					if (tblName == null)
						tblName = allColumns[i].getDbTableName();
					if (vColumns.size() > 0) 
						buffer.append(",");
					buffer.append(tblName);
                    buffer.append(".");
                    buffer.append(allColumns[i].getDbColValidName());
                    vColumns.addElement(allColumns[i]);
                }
			}
			if (vColumns.size() > 0) {
				columns = new NdDbMapColInfo[vColumns.size()];
				vColumns.copyInto(columns);
			} else
				columns = new NdDbMapColInfo[0];
		} else { // no properties filter: select all mapped columns
			// Without a filter, columns stays null. toMapObjects then takes each record's values
			// in mapped-column order.
			NdDbMapColInfo[] mapColInfos = classInfo.getMapColInfos();
			for (int i = 0; i < mapColInfos.length; i++) {
				String tblName = mapColInfos[i].getDbTableAliasName();
				if (tblName == null)
					tblName = mapColInfos[i].getDbTableName();
				buffer.append(tblName);
				buffer.append(".");
				buffer.append(mapColInfos[i].getDbColValidName());
				if (i < mapColInfos.length - 1)
					buffer.append(",");
			}
        }
        NdDbTableInfo[] mapTableInfos = classInfo.getMapTableInfos();
        buffer.append(" FROM ");
        for (int i = 0; i < mapTableInfos.length; i++) {
            buffer.append(mapTableInfos[i].getName());
            if (mapTableInfos[i].getAliasName() != null) {
                buffer.append(" " + mapTableInfos[i].getAliasName());
            }
            if (i < mapTableInfos.length - 1) {
                buffer.append(",");
            }
        }
        return new NdDbSelectSpec(buffer.toString(), columns);
    }

    public NdDbMapColInfo getDbMapColInfo(String pMpNm)
    {
        NdDbMapColInfo result = null;
        // find the map column with the respective name
        NdDbMapColInfo[] mapColInfos = classInfo.getMapColInfos();
        for (int i = 0; i < mapColInfos.length; i++) {
            if (mapColInfos[i].getMapColName().equals(pMpNm)) {
                result = mapColInfos[i];
                break;
            }
        }
        return result; 
    }
    
    public String getSelectQuerySection() {
        NdDbSelectSpec columns = buildSelectQuery();
        return columns.getDisplayName();
   }
    
   public String getWhereQuerySection() {
       return getDefaultSelectFilteringClause();
   }

   public String getGroupByQuerySection() {
        return classInfo.getGroupByClause();
   }
   
   public String getHavingQuerySection() {
       return classInfo.getHavingClause();
   }
   
   public String getOrderByQuerySection()  {
       return classInfo.getOrderByClause();
   }
   
   public String getDefaultSelectFilteringClause() {
       String filteringClause = classInfo.getWhereClause();
       // An empty where clause is returned as null, so callers only need a null check.
       if (filteringClause != null && filteringClause.length() <= 0) {
            filteringClause = null;
       }
       return filteringClause;
    }
    
   /**
    * Helper method which constructs contents of WHERE, GROUP BY, HAVING and ORDER BY 
    * clause.
    */
   private String buildClauseSuffix() {
        // Clauses are appended in SQL order: WHERE, GROUP BY, HAVING, ORDER BY. Null or empty
        // parts are skipped.
        String result = "";
        String sl = getDefaultSelectFilteringClause();
        if (sl != null && sl.length() > 0) {
            result += " WHERE " + sl;
        }
        sl = classInfo.getGroupByClause();
        if (sl != null && sl.length() > 0) {
            result += " GROUP BY " + sl;
        }
        sl = classInfo.getHavingClause();
        if (sl != null && sl.length() > 0) {
            result += " HAVING " + sl;
        }
        sl = classInfo.getOrderByClause();
        if (sl != null && sl.length() > 0) {
            result += " ORDER BY " + sl;
        }
        return result;
   }

   /**
    * Builds SELECT query string using default columns. Returns WHERE, GROUP BY, HAVING
    * and ORDER BY clauses also.  
    */
   private NdDbSelectSpec buildSelectWithClauses()
   {
       NdDbSelectSpec selectQuery = buildSelectQuery();
       // build WHERE, GROUP BY, HAVING and ORDER BY clause 
       String suffix = buildClauseSuffix();

       NdDbSelectSpec result;
       // With no clauses the plain select spec is returned unchanged.
       if (suffix.length() > 0) {
           String appendedName = selectQuery.getDisplayName();
           result = new NdDbSelectSpec(appendedName,suffix,selectQuery.getColumnInfos());
       }
       else {
           result = selectQuery;
       }
       return result;
   }

   /**
    * Creates a select query based on the select options of the instance state
    * and WHERE, GROUP BY, HAVING and ORDER BY clauses from NdDbMapClass.
    */
   private NdDbSelectSpec buildKeyedSelectWithClauses(NdDbMapClassKey classKey) {
        NdDbSelectSpec selectQuery = buildKeyedSelectQuery(classKey);
        // build WHERE, GROUP BY, HAVING and ORDER BY clause
        String suffix = buildClauseSuffix();

        NdDbSelectSpec result;
        if (suffix.length() > 0) {
            String appendedName = selectQuery.getDisplayName();
            result = new NdDbSelectSpec(appendedName,suffix,selectQuery.getColumnInfos());
        }
        else {
            result = selectQuery;
        }
        return result;
    }

    
    public void setSelectFilteringClause(NdDbMapClassKey classKey, String pQy)
    {
        NdDbMapClassInstanceData state = getInstanceState(classKey);
        // An empty clause clears the filter, the same as null.
        if (pQy != null && pQy.length() > 0) {
            state.setQueryName(pQy);
        }
        else {
            state.setQueryName(null);
        }
    }
    
    public void setSelectFilteringClause(String pQy)
    {
        setSelectFilteringClause(null, pQy);
    }
    
   /**
    * Ensures that the query which is execute by the select method is set up so that
    * the result set can be fetched. 
    */
   private NdDbSelectSpec prepareSelect(NdDbMapClassKey classKey)
   {
        // Preparing also replaces the state's current query and resets its pending and executed
        // flags.
        return executeSelect(classKey,buildSelectSpec(classKey));
   }

   private NdDbSelectSpec buildSelectSpec(NdDbMapClassKey classKey)
   {
        NdDbSelectSpec columnSpec = null;
        NdDbMapClassInstanceData state = getInstanceState(classKey);
        // Without a per-state filter, the class's where, group by, having and order by clauses
        // apply. With one, only " WHERE " plus that filter is used, and the class clauses are
        // dropped.
        if (state.getQueryName() == null) {
            columnSpec = buildKeyedSelectWithClauses(classKey);
        }
        else {
            NdDbSelectSpec keyedSelect = buildKeyedSelectQuery(classKey);
            String tmp = " WHERE " + state.getQueryName();
            columnSpec = new NdDbSelectSpec(keyedSelect.getDisplayName(),tmp,keyedSelect.getColumnInfos());
        }
        return columnSpec;
    }

	/**
	 * Fetch all objects whose relation columns match the given values.
	 * @param classKey A class key that refers to a particular instance state
	 * @param relation the relation whose columns are matched
	 * @param pVs the values of the relation columns
	 */
	public NdDbMapObject[] fetchThroughRelation(NdDbMapClassKey classKey, NdDbMapClassRelationInfo relation, NdDbBoundValue[] pVs)
	{
		this.ensureConnected(classKey);
		NdDbMapClassInstanceData state = getInstanceState(classKey);
		int numRecords = getConnectionInfo(classKey).getFetchBlockSize();
		String queryPart;
		if (state.getQueryName() != null)
			queryPart = " WHERE ( " + state.getQueryName() + ") AND ( ";
		else
			queryPart = " WHERE ( ";
		NdDbSelectSpec relationSpec = buildKeyedSelectQuery(classKey);
		StringBuffer sb = new StringBuffer(relationSpec.getDisplayName() + queryPart);
		NdDbTableColInfo[] relationCols = relation.getColInfos();
		// Each relation column needs exactly one value, bound in the same order as the "= ?"
		// conditions below.
		if (relationCols.length != pVs.length)
			throw new NdDbException(NdStrings.lookup("CannotFetchBecauseNumberOfValuesIn"));
		for (int i = 0; i < relationCols.length; i++)
		{
			if (i > 0)
				sb.append(" AND ");
			// Relation column names are written without a table qualifier.
			sb.append(relationCols[i].getName() + " = ? ");
		}
		sb.append(") ");
		String sqString = sb.toString();
		NdDbQuery query = state.createQuery(classKey,new NdDbSqlStatement(sqString, 100, 100));
		query.prepare3();
		query.executeWithValues(pVs);
		Vector objects = new Vector();
		NdDbQueryResults queryResult;
		do {
			queryResult = query.getNextResults2(numRecords);
			if (queryResult != null) {
				NdDbMapObject[] fetchedObjects = toMapObjects(classKey, queryResult, Integer.MAX_VALUE, relationSpec.getColumnInfos());
				for (int i = 0; i < fetchedObjects.length; i++) {
					objects.addElement(fetchedObjects[i]);
				}
			}
		} while ((queryResult != null) && !queryResult.isComplete());
		NdDbMapObject[] result = new NdDbMapObject[objects.size()];
		if (objects.size() > 0) {
			objects.copyInto(result);
		}
		// The query is deleted only after every block has been read; an exception before this line
		// skips it.
		state.deleteQuery(query,true);
		return result;
	}

	public NdDbMapObject[] fetchThroughRelation(NdDbMapClassRelationInfo relation, NdDbBoundValue[] pVs)
	{
		return fetchThroughRelation(null,relation,pVs);
	}

	public String getName()
	{
		return classInfo.getMapName();
	}

	public void addNdDbMapClassListener(NdDbMapClassListener listener)
	{
		if (listeners == null) {
			listeners = new Vector();
		}
		listeners.addElement(listener);
	}

	public void removeNdDbMapClassListener(NdDbMapClassListener listener)
	{
		listeners.removeElement(listener);
	}

	/**
	 * Notifies all listeners with an event of the given id; the listeners are copied first.
	 */
	void fireMapClassEvent(int eventId)
	{
		NdDbMapClassListener[] targets = null;
		// The listener list is copied under the lock and the listeners are called outside it. A
		// listener may add or remove listeners while being notified without changing this round.
		synchronized (this) {
			if (listeners != null) {
				int size = listeners.size();
				if (size > 0) {
					targets = new NdDbMapClassListener[size];
					listeners.copyInto(targets);
				}
			}
		}
		if (targets != null) {
			NdDbMapClassEvent event = new NdDbMapClassEvent(this, eventId);
			for (int i = 0; i < targets.length; i++) {
				targets[i].mapClassEventOccurred(event);
			}
		}
	}

	/**
	 * Names are appended, so repeated calls keep duplicates. resetParamNames drops them all.
	 */
	public synchronized void addParamNames(String[] names)
	{
		if (paramNames == null) {
			paramNames = new Vector();
		}
		for (int i = 0; i < names.length; i++) {
			paramNames.addElement(names[i]);
		}
	}

	public synchronized String[] getParamNames()
	{
		String[] result;
		if (paramNames != null) {
			result = new String[paramNames.size()];
			paramNames.copyInto(result);
		} else {
			// An empty array rather than null when no names were added or after a reset.
			result = new String[0];
		}
		return result;
	}

	public synchronized void resetParamNames()
	{
		paramNames = null;
	}

	boolean isMapClass()
	{
		return true;
	}

	NdDbMapClassInfo getClassInfo()
	{
		return classInfo;
	}
    
} /* end class */
