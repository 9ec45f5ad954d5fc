package com.quarilix.objects.jdbc;

import com.quarilix.objects.base.NdObjectHandle;
import com.quarilix.objects.java.NdKeyedCollection;
import com.quarilix.util.NdLocalizedConstants;

import java.util.Hashtable;
import java.util.Vector;

public class NdDbMapClass {
  /** 
   * Creates a new mapped class with the given type map.
   * <P>
   * The type map contains the table, column and mapping information used by the map class.
   *
   * @param classInfo the map class type map
   */
  public NdDbMapClass(NdDbMapClassInfo classInfo) {
    // classInfo must be set before initMapTable and initPrimaryKey run, and mapTableInfo before
    // initPrimaryKey, because each step reads the result of the one before.
    this.classInfo = classInfo;
    initMapTable(classInfo);
    initPrimaryKey();
    colIndexCache = new Hashtable();
    dbColIndexCache = new Hashtable();
    relationIndexCache = new Hashtable();
    // The default instance data is always present, so a null class key never yields null from
    // findKeyData.
    defaultData = new DbMapCache(this);
  }
  
  /**
   * Initializes primary mapping table to point to the first table encountered.
   *
   * @param info the map class info holding the mapped tables
   */
  private void initMapTable(NdDbMapClassInfo info) {
    // The first table listed becomes the primary table, the only table that insertRow, updateRow
    // and deleteRow write to.
    NdDbTableInfo tableInfo[] = info.getMapTableInfos();
    if(tableInfo.length > 0)
      mapTableInfo = tableInfo[0];
    return;
  }
  
  /**
   * Decides once, at construction, whether objects can be keyed, inserted, updated and deleted.
   */
  private void initPrimaryKey() {
    primaryKeyInfo = new MapClassKeyColumns(this);
    boolean found = false;
    // A key counts as defined only if one of its columns belongs to the primary table, the first
    // mapped table. With no tables at all, none is defined and every write, fetch and getObject
    // call throws.
    if(mapTableInfo != null)
      for(int i = 0; i < primaryKeyInfo.getKeyColumnCount(); i++)
        if(primaryKeyInfo.getKeyColumn(i).getDbTableName().equals(mapTableInfo.getName())) {
          found = true;
          break;
        }
    primaryKeyDefined = found;
    return;
  }
  
  private DbException newNoKeyException(String reason) {
    return new DbException(reason + "\n" + NdStrings.lookup("NoPrimaryKeyDefined"));
  }
  
  private DbException newKeyIncorrectException() {
    return new DbException(NdStrings.lookup("KeyIsIncorrect"));
  }
  
  private DbException newCacheCorruptedException() {
    return new DbException(NdStrings.lookup("CacheIsCorrupted"));
  }
  
  public NdDbMapPrimaryKey createId() {
    if(!primaryKeyDefined)
      throw newNoKeyException(NdStrings.lookup("CannotCreateId"));
    return new NdDbMapPrimaryKey(this);
  }
  
  /**
   * Returns the class (persistent schema) information for the map class.
   *
   * @return a reference to the NdDbMapClassInfo describing this map class
   */
  public NdDbMapClassInfo getMapClassInfo() {
    return classInfo;
  }
  
  /**
   * Returns true if the schema specifies key columns for the primary mapping table.
   *
   * @return true if a valid primary key can be constructed for mapped objects
   */
  public boolean hasPrimaryKey() {
    return primaryKeyDefined;
  }
  
  /**
   * Returns key info for the primary mapping table.
   *
   * @return the primary mapping table key info
   */
  public MapClassKeyColumns getMapPrimaryKeyInfo() {
    return primaryKeyInfo;
  }
  
  /**
   * Returns the number of persistent mapped columns.
   *
   * @return the map column count
   */
  public int getNumMapCols() {
    return classInfo.getMapColInfos().length;
  }
  
  /**
   * Returns the column info for a given column.
   *
   * @param index the index of the map column
   * @return the column info at the index
   */
  public NdDbMapColInfo getNthMapColInfo(int index) {
    return classInfo.getMapColInfos()[index];
  }
  
  /**
   * Returns the position index for a given map column.
   *
   * @param colName the logical name of a map column
   * @return the index of the named column
   */
  public int getMapColIndex(String colName) {
    int index;
    // Name lookups are cached once found; unknown names throw each time and are never cached. The
    // cache is never cleared, so it assumes the class info's columns do not change.
    Integer cacheValue = (Integer)colIndexCache.get(colName);
    
    if(cacheValue == null) {
      index = -1;
      NdDbMapColInfo infos[] = classInfo.getMapColInfos();
      for(int i = 0; i < infos.length; i++)
        if(colName.equals(infos[i].getMapColName())) {
          index = i;
          break;
        }
      
      if(index != -1)
        colIndexCache.put(colName, new Integer(index)); else
        throw new RuntimeException(NdStrings.format("MappedColumnNameIsIncorrect", colName));
    } else
      index = cacheValue.intValue();
    return index;
  }
  
  /** 
   * Returns true if updates and deletes should check the original values of the columns,
   * rather than only the key columns, against the database.
   * 
   * @return true if update should be based on the original column value prior to any changes
   */
  public boolean useOriginalValues() {
    return classInfo.useOriginalValues();
  }
  
  /**
   * Returns the number of database columns, both mapped and unmapped.
   *
   * @return the db column count
   */
  public int getNumDbCols() {
    return classInfo.getMapColInfos().length + classInfo.getUnMapColInfos().length;
  }
    
  /**
   * Returns the column info for a given column.
   * <P>
   * The unmapped columns follow the mapped columns in numbering.
   *
   * @param index the integer column position
   * @return the column info
   */
  public NdDbTableColInfo getNthDbColInfo(int index) {
    // Db column numbering puts mapped columns first and unmapped after. For example, with 5 mapped
    // columns, index 6 is unmapped column 1.
    if(index >= classInfo.getMapColInfos().length)
      return classInfo.getUnMapColInfos()[index - classInfo.getMapColInfos().length];
    return classInfo.getMapColInfos()[index].getDbColInfo();
  }
  
  /** 
   * Returns the column index in the database layout, searching mapped and unmapped columns by name.
   * 
   * @param colName the database name of a column
   * @return the database index of the column
   */
  public int getDbColIndex(String colName) {
    int index;
    Integer cacheValue = (Integer)dbColIndexCache.get(colName);
    
    if(cacheValue == null) {
      index = -1;
      for(int i = 0; i < getNumDbCols(); i++)
        if(colName.equals(getNthDbColInfo(i).getName())) {
          index = i;
          break;
        }
      
      if(index != -1)
        dbColIndexCache.put(colName, new Integer(index)); else
        throw new RuntimeException(NdStrings.format("DatabaseColumnNameIsIncorrect", colName));
    } else
      index = cacheValue.intValue();
    return index;
  }
  
  /**
   * Returns the number of relations involving the mapped class.
   *
   * @return number of ForeignKeyInfo objects defined for the map class
   */
  public int getNumMapClassRelations() {
    return classInfo.getMapClassRelationInfos().length;
  }
  
  /**
   * Returns the map class relation information for a given relation.
   *
   * @param index the index of the map relation
   * @return the ForeignKeyInfo describing the relation returned
   */
  public ForeignKeyInfo getNthMapClassRelationInfo(int index) {
    return classInfo.getMapClassRelationInfos()[index];
  }
  
  /**
   * Returns the position index for a given relation.
   *
   * @param relationName the logical name of a relation to find
   * @return the index of the relation
   */
  public int getMapClassRelationIndex(String relationName) {
    int index;
    Integer cacheValue = (Integer)relationIndexCache.get(relationName);
    
    if(cacheValue == null) {
      index = -1;
      for(int i = 0; i < getNumMapClassRelations(); i++)
        if(relationName.equals(getNthMapClassRelationInfo(i).getReferringTable())) {
          index = i;
          break;
        }
      
      if(index != -1)
        relationIndexCache.put(relationName, new Integer(index)); else
        throw new RuntimeException(NdStrings.format("RelationNameIsIncorrect", relationName));
    } else
      index = cacheValue.intValue();
    return index;
  }
  
  private static class ConnectionKeyContext implements NdDbMapConnectionKey {
    ConnectionKeyContext(NdDbMapClassKey classKey) {
      // A null key (the default instance) has no contexts.
      context = classKey != null ? classKey.getContext() : null;
      connectionContext = classKey != null ? classKey.getConnectionContext() : null;
    }
    
    @Override
    public NdObjectHandle getContext() { return context; }
    
    @Override
    public NdObjectHandle getConnectionContext() { return connectionContext; }
    
    private NdObjectHandle context;
    
    private NdObjectHandle connectionContext;
  }
  
  /**
   * Returns the connection information used by a connect.
   * <P>
   * If a map class key is given, the connection information set for that instance is returned.
   * When none was set, the connection information of the class info is returned.
   * 
   * @param classKey an NdDbMapClassKey for an NdDbMapClass if desired, or null for original instance
   * @return the connection information for the indicated map class instance
   */
  public NdDbConnectionInfo getConnectionInfo(NdDbMapClassKey classKey) {
    // A connection setting on the key's instance data overrides the one from the class info. An
    // unregistered key fails here.
    DbMapCache data = findKeyData(classKey);
    if(data.getConnectionInfo() == null)
      return getClassInfoInternal().getConnectionInfo();
    else
      return data.getConnectionInfo();
  }
  
  /**
   * Returns a clone, so changes by the caller do not reach the stored connection info. Returns
   * null if no info exists.
   */
  public NdDbConnectionInfo getConnectionInfoClone(NdDbMapClassKey classKey) {
    NdDbConnectionInfo connInfo = null;
    NdDbConnectionInfo rawInfo = getConnectionInfo(classKey);
    if(rawInfo != null)
      connInfo = (NdDbConnectionInfo)rawInfo.clone();
    return connInfo;
  }
  
  /**
   * Returns the connection information of the default instance.
   *
   * @return the connection information used by the default instance
   */
  public NdDbConnectionInfo getConnectionInfo() { return getConnectionInfo(null); }
  
  /**
   * Sets the connection information for this map class.
   * <P>
   * Does not actually create a connection until <code>connect</code> is called.
   * If the instance is already connected, it is disconnected first.
   * 
   * @param classKey an NdDbMapClassKey for an NdDbMapClass if desired, or null for original instance
   */
  public void setConnectionInfo(NdDbMapClassKey classKey, NdDbConnectionInfo info) {
    DbMapCache data = findKeyData(classKey);
    
    // A new connection setting takes effect only on the next connect, so an open connection is
    // dropped first.
    if(isConnected(classKey))
      disconnect(classKey);
    
    data.setConnectionInfo(info);
  }
  
  public void cloneAndSetConnectionInfo(NdDbMapClassKey classKey, NdDbConnectionInfo info) {
    setConnectionInfo(classKey, info != null ? (NdDbConnectionInfo)info.clone() : null);
  }
  
  /**
   * Sets the connection information for the default instance of this map class.
   * <P>
   * Does not actually create a connection until <code>connect</code> is called.
   * 
   * @param info the new NdDbConnectionInfo for the map class connection
   */
  public void setConnectionInfo(NdDbConnectionInfo info) { setConnectionInfo(null, info); }
  
  /**
   * Returns true if the map class is connected to a database.
   *
   * @return true if this map class has an active database connection
   */
  public boolean isConnected(NdDbMapClassKey classKey) {
    // Connection state is kept in the instance data's modified flag: connect sets it and
    // disconnect clears it.
    DbMapCache data = findKeyData(classKey);
    return data.isModified();
  }
    
  /**
   * Returns true if the map class is connected to a database.
   *
   * @return true if this map class has an active database connection
   */
  public boolean isConnected() { return isConnected(null); }
    
  /**
   * Connects to the database using the supplied connection information.
   */
  public void connect(NdDbMapClassKey classKey) {
    // Connecting twice is an error; ensureConnected checks first to avoid it.
    if(isConnected(classKey))
      throw new DbException(NdStrings.lookup("AlreadyConnected"));
    
    DbMapCache data = null;
    try {
      NdDbServer server = new NdDbServer(getConnectionInfo(classKey), classKey);
      data = findKeyData(classKey);
      data.setServer(server);
      server.setStatementBoundValueProvider(data.getParamAccessor());
      // A failed init without an exception leaves the flag false. ensureConnected then throws,
      // while connect alone only logs.
      if(server.init(new ConnectionKeyContext(classKey))) {
        data.setModified(true);
        DbLogger.log(getName() + NdLocalizedConstants.getColon() + NdStrings.lookup("ConnectedToDatabase"));
      } else {
        data.setModified(false);
        DbLogger.log(getName() + NdLocalizedConstants.getColon() + NdStrings.lookup("CouldNotConnect"));
      }
    } catch(DbException e) {
      // The flag is cleared on failure so a later call may retry the connection.
      if(data != null) data.setModified(false);
      throw e;
    }
  }
  
  /**
   * Connects to the database using the supplied connection information.
   */
  public void connect() throws DbException { connect(null); }
  
  /**
   * Disconnects from the database. When auto commit is off, open queries
   * are closed first.
   *
   * @exception DbException if the disconnect fails
   */
  public void disconnect(NdDbMapClassKey classKey) throws DbException {
    if(!isConnected(classKey))
      throw new DbException(NdStrings.lookup("NotConnected")); 
    
    DbMapCache data = null;
    try {
      data = findKeyData(classKey);
      NdDbConnectionInfo connectionInfo = getConnectionInfo(classKey);
      // An auto commit value of 1 means auto commit is on. With any other value, open queries are
      // closed before the connection ends.
      if(connectionInfo.getAutoCommit() != NdDbConnectionInfo.AUTOCOMMIT_ON) {
        endPendingTransaction(classKey);
      }
      // The flag is cleared before the server is closed, so a failure while closing still leaves
      // the instance counted as disconnected.
      data.setModified(false);
      NdDbServer server = data.getServer();
      server.endClose(classKey);
      DbLogger.log(getName() + NdLocalizedConstants.getColon() + NdStrings.lookup("DisconnectedFromDatabase"));
    } catch(DbException dbe) {
      if(data != null) data.setModified(false);
      DbDebugLog.logException(getName() + NdLocalizedConstants.getColon() + NdStrings.lookup("CouldNotDisconnect"), dbe);
      throw dbe;
    }
  }
  
  /**
   * Disconnects the default instance from the database.
   *
   * @exception DbException if the disconnect fails
   */
  public void disconnect() {
    disconnect(null);
  }
  
  /**
   * Same as disconnect, but calls end instead of endClose on the server; reset uses this path.
   */
  private void endDbConnection(NdDbMapClassKey classKey) throws DbException {
    if(!isConnected(classKey))
      throw new DbException(NdStrings.lookup("NotConnected")); 
    
    DbMapCache data = null;
    try {
      data = findKeyData(classKey);
      NdDbConnectionInfo connectionInfo = getConnectionInfo(classKey);
      if(connectionInfo.getAutoCommit() != NdDbConnectionInfo.AUTOCOMMIT_ON) {
        endPendingTransaction(classKey);
      }
      data.setModified(false);
      NdDbServer server = data.getServer();
      server.end(classKey);
      DbLogger.log(getName() + NdLocalizedConstants.getColon() + NdStrings.lookup("DisconnectedFromDatabase"));
    } catch(DbException dbe) {
      if(data != null) data.setModified(false);
      DbDebugLog.logException(getName() + NdLocalizedConstants.getColon() + NdStrings.lookup("CouldNotDisconnect"), dbe);
      throw dbe;
    }
  }
  
  /**
   * Connects lazily. The second check throws when connect returned without an exception but failed
   * to connect.
   */
  private void ensureConnected(NdDbMapClassKey classKey) {
    if(!isConnected(classKey))
      connect(classKey);
    if(!isConnected(classKey))
      throw new DbException(NdStrings.lookup("CouldNotConnectToServer"));
  }
  
  private boolean endPendingTransaction(NdDbMapClassKey classKey) {
    boolean answer = false;
    DbMapCache data = findKeyData(classKey);
    if(data.hasQueries()) {
      data.closeAllQueries();
      answer = true;
    }
    return answer;
  }
  
  /**
   * Executes a raw query.
   */
  public NdDbResultSet executeQuery(NdDbMapClassKey classKey, String query) {
    NdDbResultSet resultSet = null;
    try {
      ensureConnected(classKey);
      DbMapCache data = findKeyData(classKey);
      NdDbServer server = data.getServer();
      DbQuery qry = server.createQuery(classKey, new SimpleColumnSpec(query, 100, 100));
      qry.execute6();
      resultSet = qry.getResultSet3();
      // The result set deletes its query when closed, so the caller must close it to free the
      // statement.
      resultSet.setDeleteQueryOnClose(true);
      DbLogger.log(getName() + NdLocalizedConstants.getColon() + NdStrings.format("ExecutedRawQuery", query));
    } catch(DbException dbe) {
      DbDebugLog.logException(getName() + NdLocalizedConstants.getColon() + NdStrings.format("CouldNotExecuteRawQuery", query), dbe);
      throw dbe;
    }
    return resultSet;
  }
  
  /**
   * Executes a raw query.
   */
  public NdDbResultSet executeQuery(String query) { return executeQuery(null, query); }
  
  /**
   * Executes a raw update.
   */
  public int executeUpdate(NdDbMapClassKey classKey, String query) {
    int result = -1;
    try {
      ensureConnected(classKey);
      DbMapCache data = findKeyData(classKey);
      DbStatement stmnt = data.createUpdate(classKey, new SimpleColumnSpec(query, 100, 100));
      stmnt.execute4();
      result = stmnt.getExecutionStatus3();
      // The statement is freed right after reading the update count; the count is taken first
      // because it is not available afterwards.
      data.deleteUpdate(stmnt, true);
      DbLogger.log(getName() + NdLocalizedConstants.getColon() + NdStrings.format("ExecutedRawUpdate", query));
    } catch(DbException dbe) {
      DbDebugLog.logException(getName() + NdLocalizedConstants.getColon() + NdStrings.format("CouldNotExecuteRawUpdate", query), dbe);
      throw dbe;
    }
    return result;
  }
  
  /**
   * Executes a raw update.
   */
  public int executeUpdate(String query) { return executeUpdate(null, query); }
  
  /**
   * Executes a raw stored procedure query.
   */
  public NdDbResultSet executeCall(NdDbMapClassKey classKey, String query) {
    NdDbResultSet resultSet = null;
    try {
      ensureConnected(classKey);
      DbMapCache data = findKeyData(classKey);
      NdDbServer server = data.getServer();
      CachedDbQuery qry = (server.createCall(classKey, new SimpleColumnSpec(query, 100, 100)));
      qry.execute6();
      resultSet = qry.getResultSet3();
      resultSet.setDeleteQueryOnClose(true);
      DbLogger.log(getName() + NdLocalizedConstants.getColon() + NdStrings.format("ExecutedRawQuery", query));
    } catch(DbException dbe) {
      DbDebugLog.logException(getName() + NdLocalizedConstants.getColon() +NdStrings.format("CouldNotExecuteRawQuery", query), dbe);
      throw dbe;
    }
    return resultSet;
  }
  
  /**
   * Executes a raw update call.
   */
  public int executeUpdateCall(NdDbMapClassKey classKey, String query) {
    int result = -1;
    try {
      ensureConnected(classKey);
      DbMapCache data = findKeyData(classKey);
      PreparedDbStatement stmnt = data.createUpdateCall(classKey, new SimpleColumnSpec(query, 100, 100));
      stmnt.execute4();
      result = stmnt.getExecutionStatus3();
      data.deleteUpdateCall(stmnt, true);
      DbLogger.log(getName() + NdLocalizedConstants.getColon() + NdStrings.format("ExecutedRawQuery", query));
    } catch(DbException dbe) {
      DbDebugLog.logException(getName() + NdLocalizedConstants.getColon() + NdStrings.format("CouldNotExecuteRawQuery", query), dbe);
      throw dbe;
    }
    return result;
  }
  
  private void addKeyData(NdDbMapClassKey classKey) {
    if(instanceDataByKey == null)
      instanceDataByKey = new Hashtable();
    instanceDataByKey.put(classKey, new DbMapCache(this));
  }

  /**
   * A null key selects the default instance data. An unregistered key yields null, so public
   * methods called with it fail with a NullPointerException; registerKey must come first.
   */
  private DbMapCache findKeyData(NdDbMapClassKey classKey) {
    if(classKey == null)
      return defaultData;
    
    if(instanceDataByKey == null)
      return null;
    
    return (DbMapCache)instanceDataByKey.get(classKey);
  }
  
  /**
   * Registering an existing key keeps its current data, so registering twice does not lose cached
   * objects or settings.
   */
  public void registerKey(NdDbMapClassKey classKey) {
    if(findKeyData(classKey) == null)
      addKeyData(classKey);
  }
  
  public boolean isKeyRegistered(NdDbMapClassKey classKey) { return findKeyData(classKey) != null; }
  
  /**
   * The cache and connection are cleared before the entry is dropped, so its connection is ended
   * rather than left open.
   */
  public void unregisterKey(NdDbMapClassKey classKey) {
    resetCache(classKey);
    reset(classKey);
    instanceDataByKey.remove(classKey);
  }
  
  /**
   * Only the map is cleared. Connections held by the dropped entries are not ended here, unlike in
   * unregisterKey.
   */
  public void resetKeys() {
    if(instanceDataByKey != null)
      instanceDataByKey.clear();
  }
  
  // Returns the instance data registered for a non-null key; a null key yields null
  public DbMapCache getInstanceData(NdDbMapClassKey classKey) {
    DbMapCache data = null;
    if(classKey != null)
      data = findKeyData(classKey);
    return data;
  }
  
  /**
   * Replaces any data already registered for the key without closing its connection.
   */
  public void addInstanceData(NdDbMapClassKey classKey, DbMapCache data) {
    if(instanceDataByKey == null)
      instanceDataByKey = new Hashtable();
    instanceDataByKey.put(classKey, data);
  }
  
  /**
   * Returns number of objects in the map class internal cache, or those selected by the class key
   * if one is passed.
   *
   * @return the number of persistent mapped objects in the cache
   */
  public int getNumObjectsInCache(NdDbMapClassKey classKey) { return findKeyData(classKey).getObjectCount(); }
  
  /**
   * Returns number of objects in the map class internal cache.
   *
   * @return the number of persistent mapped objects in the cache
   */
  public int getNumObjectsInCache() { return getNumObjectsInCache(null); }
  
  /**
   * Returns a specific object in the map class internal cache.
   *
   * @param index the position of the desired object in the cache
   * @return the object at that position in the cache
   */
  public NdDbMapObject getNthObjectInCache(NdDbMapClassKey classKey, int index) {
    return findKeyData(classKey).getObject(index);
  }
  
  /**
   * Returns a specific object in the map class internal cache.
   *
   * @param index the position of the desired object in the cache
   * @return the object at that position in the cache
   */
  public NdDbMapObject getNthObjectInCache(int index) {
    return getNthObjectInCache(null, index);
  }
  
  /**
   * Returns true if the cache of objects is cleared before fetched results are mapped.
   *
   * @return true if objects are cleared before select statement results are fetched
   */
  public boolean getResetCacheOnFetchObject(NdDbMapClassKey classKey) {
    return findKeyData(classKey).getOutOfDate();
  }
  
  /**
   * Returns true if the cache of objects is cleared before fetched results are mapped.
   *
   * @return true if objects are cleared before select statement results are fetched
   */
  public boolean getResetCacheOnFetchObject() {
    return getResetCacheOnFetchObject(null);
  }
  
  /**
   * Sets whether the cache of objects is cleared before fetched results are mapped.
   *
   * @param resetAfterFetch true if the object cache should be cleared when results are fetched
   */
  public void setResetCacheOnFetchObject(NdDbMapClassKey classKey, boolean resetAfterFetch) {
    findKeyData(classKey).setOutOfDate(resetAfterFetch);
  }
  
  /**
   * Sets whether the cache of objects is cleared before fetched results are mapped.
   *
   * @param resetAfterFetch true if the object cache should be cleared when results are fetched
   */
  public void setResetCacheOnFetchObject(boolean resetAfterFetch) {
    setResetCacheOnFetchObject(null, resetAfterFetch);
  }
  
  /**
   * Returns the currently bound value for a named parameter.
   *
   * @param paramName the name of the parameter
   * @return the bound value, or null if none is bound
   */
  public Object getStatementBoundParameter(NdDbMapClassKey classKey, String paramName) {
    NdDbBoundValue value = findKeyData(classKey).getBoundValue(paramName);
    Object obj = null;
    if(value != null) obj = value.getValue();
    return obj;
  }
  
  /**
   * Returns the currently bound value for a named parameter.
   *
   * @param paramName the name of the parameter
   * @return the bound value, or null if none is bound
   */
  public Object getStatementBoundParameter(String paramName) {
    return getStatementBoundParameter(null, paramName);
  }
  
  /**
   * Sets the currently bound value for a named parameter.
   *
   * @param paramName the name of the parameter
   * @param param the object that will be used for this parameter during queries
   */
  public void setStatementBoundParameter(NdDbMapClassKey classKey, String paramName, Object param) {
    findKeyData(classKey).setBoundValue(paramName, param);
  }
  
  /**
   * Sets the currently bound value for a named parameter.
   *
   * @param paramName the name of the parameter
   * @param param the object that will be used for this parameter during queries
   */
  public void setStatementBoundParameter(String paramName, Object param) {
    setStatementBoundParameter(null, paramName, param);
  }
  
  /**
   * Sets the set of values to bind for a statement.
   *
   * @param boundValues the parameter values that will be used for select statements
   */
  public void setStatementBoundParameters(NdDbMapClassKey classKey, NdDbBoundParameters boundValues) {
    findKeyData(classKey).setBoundParameters(boundValues);
  }
  
  /**
   * Sets the set of values to bind for a statement.
   *
   * @param boundValues the parameter values that will be used for select statements
   */
  public void setStatementBoundParameters(NdDbBoundParameters boundValues) {
    setStatementBoundParameters(null, boundValues);
  }
  
  /**
   * Returns the query options for this NdDbMapClassKey.
   */
  public NdDbMapClassSelectOptions getSelectOptions(NdDbMapClassKey classKey) {
    return findKeyData(classKey).getSelectOptions();
  }
  
  public void setSelectOptions(NdDbMapClassKey classKey, NdDbMapClassSelectOptions options) {
    findKeyData(classKey).setSelectOptions(options);
  }
  
  private ColumnDefinition buildSelectQuery() {
    StringBuffer query = new StringBuffer("SELECT ");
    
    String colPrefix = classInfo.getSelectOption();
    if(colPrefix != null && !colPrefix.equals("")) {
      query.append(colPrefix + " ");
    }
    
    // Select columns
    NdDbMapColInfo infos[] = classInfo.getMapColInfos();
    for(int i = 0; i < infos.length; i++) {
      // Find table alias or name used in alias
      String tableName = infos[i].getDbTableAliasName();
      // The table alias is used when present, so column references match the alias given in the
      // FROM clause.
      if(tableName == null) tableName = infos[i].getDbTableName();
      
      query.append(tableName).append(".");
      query.append(infos[i].getDbColValidName());
      if(i < infos.length - 1)
        query.append(",");
    }
    
    // Select table
    NdDbTableInfo tableInfo[] = classInfo.getMapTableInfos();
    query.append(" FROM ");
    for(int i = 0; i < tableInfo.length; i++) {
      query.append(tableInfo[i].getName());
      if(tableInfo[i].getAliasName() != null)
        query.append(" " + tableInfo[i].getAliasName());
      if(i < tableInfo.length - 1)
        query.append(",");
    }
    
    return new ColumnDefinition(query.toString(), infos);
  }
  
  private ColumnDefinition buildSelectQueryForKey(NdDbMapClassKey classKey) {
    // Per key select options override the class select option. A properties filter drops only
    // columns explicitly mapped to Boolean.FALSE, so a missing entry keeps the column.
    NdDbMapClassSelectOptions options = findKeyData(classKey).getSelectOptions();
    
    StringBuffer query = new StringBuffer("SELECT ");
    
    // Figure out option prefix for select (like DISTINCT)
    String colPrefix = options != null ? options.getSelectPrefix() : null;
    if(colPrefix != null && !colPrefix.equals("")) {
      query.append(colPrefix + " ");
    } else {
      colPrefix = classInfo.getSelectOption();
      if(colPrefix != null && !colPrefix.equals("")) {
        query.append(colPrefix + " ");
      }
    }
    
    // See if property filtering is performed
    NdKeyedCollection propertyKeys = options != null ? options.getPropertiesFilter() : null;
    NdDbMapColInfo infos[] = null;
    if(propertyKeys != null) {
      // Select columns - but only those with keys not specifically set to false
      Vector fields = new Vector();
      NdDbMapColInfo allInfos[] = classInfo.getMapColInfos();
      for(int i = 0; i < allInfos.length; i++) {
        Object key = propertyKeys.getElement(allInfos[i].getMapColName());
        if(key == null || !key.equals(Boolean.FALSE)) {
          // Find table alias or name used in alias
          String tableName = allInfos[i].getDbTableAliasName();
          if(tableName == null) tableName = allInfos[i].getDbTableName();
          
          // The comma is written before every column but the first kept one, because with
          // filtering the last kept column is not known in advance.
          if(fields.size() > 0)
            query.append(",");
          query.append(tableName).append(".");
          query.append(allInfos[i].getDbColValidName());
          fields.addElement(allInfos[i]);
        } 
      }
      // An empty array, not null, signals that filtering removed every column, which keeps it
      // apart from the unfiltered null case.
      if(fields.size() > 0) {
        infos = new NdDbMapColInfo[fields.size()];
        fields.copyInto(infos);
      } else
        infos = new NdDbMapColInfo[0];
    } else {
      // Select columns; the column infos stay null in this case
      NdDbMapColInfo allInfos[] = classInfo.getMapColInfos();
      for(int i = 0; i < allInfos.length; i++) {
        // Find table alias or name used in alias
        String tableName = allInfos[i].getDbTableAliasName();
        if(tableName == null) tableName = allInfos[i].getDbTableName();
        
        query.append(tableName).append(".");
        query.append(allInfos[i].getDbColValidName());
        if(i < allInfos.length - 1)
          query.append(",");
      }
    }
    
    // Select table
    NdDbTableInfo tableInfo[] = classInfo.getMapTableInfos();
    query.append(" FROM ");
    for(int i = 0; i < tableInfo.length; i++) {
      query.append(tableInfo[i].getName());
      if(tableInfo[i].getAliasName() != null)
        query.append(" " + tableInfo[i].getAliasName());
      if(i < tableInfo.length - 1)
        query.append(",");
    }
    
    return new ColumnDefinition(query.toString(), infos);
  }
  
  public NdDbMapColInfo getDbMapColInfo(String mapColName){
    NdDbMapColInfo allInfos[] = classInfo.getMapColInfos();
    for(int i = 0; i < allInfos.length; i++) {
      if(allInfos[i].getMapColName().equals(mapColName))
        return allInfos[i];
    }
    return null;
  }
  
  /**
   * Returns the select clause that will be used in queries for the map class.
   * <P>
   * This only consists of the fields and the tables in the FROM clause; the WHERE, GROUP BY,
   * HAVING and ORDER BY clauses can be obtained separately.
   *
   * @return select prefix for query statement involving the mapped class
   */
  public String getSelectQuerySection() {
    return buildSelectQuery().getDeclaration();
  }
  
  /**
   * Returns the where clause for the select statement.
   * <P>
   * See getSelectQuerySection for more information.
   *
   * @return where clause for query statement involving the mapped class
   */
  public String getWhereQuerySection() {
    return getDefaultSelectFilteringClause();
  }
  
  /**
   * Returns the group by clause for the select statement.
   * <P>
   * See getSelectQuerySection for more information.
   *
   * @return group by clause for query statement involving the mapped class
   */
  public String getGroupByQuerySection() {
    return classInfo.getGroupByClause();
  }
  
  /**
   * Returns the having clause for the select statement.
   * <P>
   * See getSelectQuerySection for more information.
   *
   * @return having clause for query statement involving the mapped class
   */
  public String getHavingQuerySection() {
    return classInfo.getHavingClause();
  }
  
  /**
   * Returns the order by clause for the select statement.
   * <P>
   * See getSelectQuerySection for more information.
   *
   * @return order by clause for query statement involving the mapped class
   */
  public String getOrderByQuerySection() {
    return classInfo.getOrderByClause();
  }
  
  /**
   * Returns the default where clause of the class info.
   *
   * @return the default where clause, or null if it is empty
   */
  public String getDefaultSelectFilteringClause() {
    String sel = classInfo.getWhereClause();
    // An empty where clause is reported as null, so callers test only for null.
    if(sel != null && sel.length() <= 0) 
      sel = null;
    return sel;
  }
  
  /**
   * Clauses follow SQL order, WHERE, GROUP BY, HAVING, ORDER BY, and empty ones are left out. An
   * empty suffix means no clause is set.
   */
  private String buildClauseSuffix() {
    String suffix = "";
    // Append default where clause
    String whereClause = getDefaultSelectFilteringClause();
    if(whereClause != null && whereClause.length() > 0) {
      suffix += " WHERE " + whereClause;
    }
    
    // Append group by clause if any
    String groupByClause = classInfo.getGroupByClause();
    if(groupByClause != null && groupByClause.length() > 0) {
      suffix += " GROUP BY " + groupByClause;
    }
    
    // Append having clause if any
    String havingClause = classInfo.getHavingClause();
    if(havingClause != null && havingClause.length() > 0) {
      suffix += " HAVING " + havingClause;
    }
    
    // Append order by clause if any
    String orderByClause = classInfo.getOrderByClause();
    if(orderByClause != null && orderByClause.length() > 0) {
      suffix += " ORDER BY " + orderByClause;
    }
    
    return suffix;
  }
  
  private ColumnDefinition buildFullSelectQuery() {
    ColumnDefinition colDef = buildSelectQuery();
    String suffix = buildClauseSuffix();
    
    colDef = suffix.length() > 0 ? new ColumnDefinition(colDef.getDeclaration(), suffix, colDef.getColInfos()) : colDef;
    return colDef;
  }
  
  private ColumnDefinition buildFullSelectQueryForKey(NdDbMapClassKey classKey) {
    ColumnDefinition colDef = buildSelectQueryForKey(classKey);
    String suffix = buildClauseSuffix();
    
    colDef = suffix.length() > 0 ? new ColumnDefinition(colDef.getDeclaration(), suffix, colDef.getColInfos()) : colDef;
    return colDef;
  }

  /**
   * Sets the where clause for any further fetch or select methods.
   * <P>
   * Setting whereClause to null restores the default.
   *
   * @param whereClause the SQL clause to use for fetches and selects
   */
  public void setSelectFilteringClause(NdDbMapClassKey classKey, String whereClause) {
    DbMapCache data = findKeyData(classKey);
    // An empty string is treated like null and restores the class default clause.
    if(whereClause != null && whereClause.length() > 0)
      data.setSelectStatement(whereClause); else
      data.setSelectStatement(null);
  }

  /**
   * Sets the where clause for any further fetch or select methods.
   * <P>
   * Setting whereClause to null restores the default.
   *
   * @param whereClause the SQL clause to use for fetches and selects
   */
  public void setSelectFilteringClause(String whereClause) {
    setSelectFilteringClause(null, whereClause);
  }
  
  /**
   * Returns true if an active select query exists for the key.
   *
   * @return true if there is an active select query
   */
  private boolean hasOpenResultSet(NdDbMapClassKey classKey) {
    DbMapCache data = findKeyData(classKey);
    if(data.getActiveQuery() != null)
      return true;
    return false;
  }
  
  private ColumnDefinition buildSelectDefinition(NdDbMapClassKey classKey) {
    DbMapCache data = findKeyData(classKey);
    if(data.getSelectStatement() == null)
      return buildFullSelectQueryForKey(classKey);
    ColumnDefinition colDef = buildSelectQueryForKey(classKey);
    return new ColumnDefinition(colDef.getDeclaration(), " WHERE " + data.getSelectStatement(), colDef.getColInfos());
  }
  
  private ColumnDefinition prepareSelect(NdDbMapClassKey classKey) {
    DbMapCache data = findKeyData(classKey);
    ColumnDefinition definition = null;
    // A per key filter replaces only the WHERE; the class GROUP BY, HAVING and ORDER BY are left
    // out in that case.
    if(data.getSelectStatement() == null) {
      definition = buildFullSelectQueryForKey(classKey);
    } else {
      ColumnDefinition colDef = buildSelectQueryForKey(classKey);
      String query = " WHERE " + data.getSelectStatement();
      definition = new ColumnDefinition(colDef.getDeclaration(), query, colDef.getColInfos());
    }
    
    definition = applyQuery(classKey, definition);
    return definition;
  }
  
  private ColumnDefinition applyQuery(NdDbMapClassKey classKey, ColumnDefinition definition) {
    DbMapCache data = findKeyData(classKey);
    // Close any previous select before creating the new one
    closeStatement(classKey, true);
    SimpleColumnSpec colDefinition = new SimpleColumnSpec(definition.getDeclaration(), 100, 100);
    data.setActiveQuery(data.createQuery(classKey, colDefinition));
    data.setResultsFetched(false);
    data.setCurrentResultCursor(definition);
    // With bound values present the query is prepared now, and "executed" means it was prepared.
    // Later fetches then release only the result set and keep the statement for reuse instead of
    // deleting it.
    if(data.getBoundValues() != null) {
      data.getActiveQuery().prepare4();
      data.setActiveQueryExecuted(true);
    } else {
      data.setActiveQueryExecuted(false);
    }
    return definition;
  }
  
  /**
   * Executes the active query, binding the given values if any.
   */
  private void bindSelectValues(NdDbMapClassKey classKey, NdDbBoundValue boundValues[]) {
    DbMapCache data = findKeyData(classKey);
    if(boundValues != null) {
      data.getActiveQuery().execute5(boundValues);
    } else
      data.getActiveQuery().execute6();
    data.setResultsFetched(true);
  }
  
  private void closeSelect(NdDbMapClassKey classKey) { closeStatement(classKey, false); }
  
  private void closeStatement(NdDbMapClassKey classKey, boolean force) {
    DbMapCache data = findKeyData(classKey);
    if(data.getActiveQuery() != null) {
      data.deleteQuery(data.getActiveQuery(), force);
      data.setResultsFetched(false);
    }
  }
  
  private void releaseSelect(NdDbMapClassKey classKey) {
    DbMapCache data = findKeyData(classKey);
    if(data.getActiveQuery() != null) {
      data.deleteQueryResultSet(data.getActiveQuery());
      data.setResultsFetched(false);
    }
  }
  
  public void select(NdDbMapClassKey classKey, NdDbBoundValue boundValues[]) {
    ensureConnected(classKey);
    prepareSelect(classKey);
    bindSelectValues(classKey, boundValues);
    // select runs the query and keeps it open; fetchNext calls read its results.
  }
  
  public void select(NdDbBoundValue boundValues[]) {
    select(null, boundValues);
  }
  
  public void select(NdDbMapClassKey classKey) { select(classKey, null); }
    
  public void select() { select((NdDbMapClassKey)null); }
    
  /**
   * Turns a block of result rows into cached map objects. It returns at most remaining objects,
   * and an empty array when the block has no rows.
   */
  private NdDbMapObject[] toMapObjects(NdDbMapClassKey classKey, NdDbQueryResults results, int remaining) {
    // The column layout comes from the cursor set by applyQuery, so results must belong to the
    // query last prepared for this key.
    return toMapObjects(classKey, results, remaining, findKeyData(classKey).getCurrentResultCursor().getColInfos());
  }
  
  /**
   * Same as above, with the column layout given; null infos map all columns in order.
   */
  private NdDbMapObject[] toMapObjects(NdDbMapClassKey classKey, NdDbQueryResults results, int remaining, NdDbMapColInfo infos[]) {
    DbMapCache data = findKeyData(classKey);
    Vector allObjects = new Vector();
    if(results.getNumRecords() > 0) {
      
      // Rows are capped both by the block size and by remaining; callers pass Integer.MAX_VALUE
      // when the whole block is wanted. For example, a block of 10 records with remaining 3 maps
      // only the first 3 rows.
      for(int row = 0; row < results.getNumRecords() && row < remaining; row++) {
        // Each row is mapped to an object
        RowData record = results.getNthRecord(row);
        
        NdDbMapObject obj = null;
        
        // Map objects to the values found in the current record (row)        
        if(infos != null) {
          obj = new NdDbMapObject(this);
          for(int col = 0; col < infos.length; col++)
            obj.setMapColValue(infos[col], record.getValue(col));
        } else {
          obj = new NdDbMapObject(this, record.getValues());
        }
        // State 0 marks a fetched object as unchanged, so update() neither inserts it (state 2)
        // nor updates it (state 1).
        obj.setState(NdDbMapObject.STATE_NORMAL);
        // Cache before retrieving
        data.saveObject(obj);
        // saveObject may keep an already cached equal object instead of this new one, so the
        // object is looked up again and the cached original is returned. This way repeated fetches
        // of the same row yield the same instance. A null from the lookup means the cache lost
        // what it just saved, which is reported as a corrupted cache.
        obj = data.findObject(data.findObject(obj)); // Get original found
        if(obj == null)
          throw newCacheCorruptedException();
        
        allObjects.addElement(obj);
      }
    }
    NdDbMapObject objs[] = new NdDbMapObject[allObjects.size()];
    if(allObjects.size() > 0)
      allObjects.copyInto(objs);
    return objs;
  }
  
  public NdDbMapObject fetchNextObject(NdDbMapClassKey classKey) {
    DbMapCache data = findKeyData(classKey);
    // Prepare and execute the select if needed
    if(!hasOpenResultSet(classKey)) {
      ensureConnected(classKey);
      prepareSelect(classKey);
      bindSelectValues(classKey, null);
    } else if(!data.getResultsFetched()) {
      bindSelectValues(classKey, null);
    }
    
    NdDbMapObject result = null;
    NdDbQueryResults results = data.getActiveQuery().getNextResults3(1);
    if(results != null && results.getNumRecords() > 0) {
      // Get rid of out of date results
      if(data.getOutOfDate()) {
        data.clearObjects();
      }
      NdDbMapObject objs[] = toMapObjects(classKey, results, 1);
      if(objs.length > 0) result = objs[0];
    } else if(!data.getActiveQueryExecuted()) {
      closeSelect(classKey);
    } else {
      releaseSelect(classKey);
    }
    return(result);
  }
  
  public NdDbMapObject fetchNextObject() { return fetchNextObject(null); }
  
  
  public NdDbMapObject[] fetchNextObjects(NdDbMapClassKey classKey, int count) {
    DbMapCache data = findKeyData(classKey);
    // Prepare and execute the select if needed
    if(!hasOpenResultSet(classKey)) {
      ensureConnected(classKey);
      prepareSelect(classKey);
      bindSelectValues(classKey, null);
    } else if(!data.getResultsFetched()) {
      bindSelectValues(classKey, null);
    }
    
    // Unlike fetchNextObject, the cache is cleared before it is known whether any row comes back.
    if(data.getOutOfDate()) {
      data.clearObjects();
    }
    NdDbMapObject objs[] = new NdDbMapObject[0];
    NdDbQueryResults results = data.getActiveQuery().getNextResults3(count);
    if(results != null && results.getNumRecords() > 0) {
      objs = toMapObjects(classKey, results, Integer.MAX_VALUE);
    } else if(!data.getActiveQueryExecuted()) {
      closeSelect(classKey);
    } else {
      releaseSelect(classKey);
    }
    return objs;
  }

  public NdDbMapObject[] fetchNextObjects(int count) {
    return fetchNextObjects(null, count);
  }
  
  /**
   * Fetches the object with the given primary key from the database.
   *
   * @param key the key of the object to fetch
   * @return the object located, or null if not found
   */
  public NdDbMapObject fetchObject(NdDbMapClassKey classKey, NdDbMapPrimaryKey key) {
    if(!primaryKeyDefined)
      throw newNoKeyException(NdStrings.lookup("CannotFetchObject"));
    
    ensureConnected(classKey);
    
    DbMapCache data = findKeyData(classKey);
    
    // Build query to fetch object    
    String query = "";
    if(data.getSelectStatement() != null)
      query = " WHERE ( " + data.getSelectStatement() + ") AND ( "; else
      query = " WHERE ( ";
    
    // The key's select definition is built without opening a select, so an active select for this
    // key is left as is. The key lookup itself runs as a separate statement.
    ColumnDefinition definition = buildSelectDefinition(classKey);
    
    // For example, with two key columns a and b and no filter, this builds "SELECT ... WHERE ( T.a
    // = ? AND T.b = ? ) ".
    StringBuffer queryBuffer = new StringBuffer(definition.getName() + query);
    int numKeyCols = 0;
    NdDbMapColInfo infos[] = classInfo.getMapColInfos();
    for(int col = 0; col < infos.length; col++) {
      // If a column is a key column, query it
      if(infos[col].isDbColKey())  {
        if(numKeyCols > 0)
          queryBuffer.append(" AND ");
        
        // Find table alias or name used in alias
        String tableName = infos[col].getDbTableAliasName();
        if(tableName == null) tableName = infos[col].getDbTableName();
        
        queryBuffer.append(tableName).append(".");
        queryBuffer.append(infos[col].getDbColValidName() + " = ? ");
        numKeyCols++;
      }
    }
    queryBuffer.append(") ");
    String suffix = definition.getType();
    if(suffix != null) {
      String normalClause = "WHERE";
      // The class suffix may hold its own WHERE. Its condition is joined with AND to the key
      // condition, so the statement keeps a single WHERE. The text after the keyword is kept as
      // is, including any GROUP BY or ORDER BY that follows it.
      if(suffix.indexOf(normalClause) != -1) {
        queryBuffer.append(" AND " + suffix.substring(suffix.indexOf(normalClause) + normalClause.length()));
      } else {
        queryBuffer.append(suffix);
      }
    }
    
    // Set column values from the key
    MapClassKeyColumns keyColumns = getMapPrimaryKeyInfo();
    // Values are bound in key column order. This must match the order in which key columns appear
    // among the mapped columns above, or values land on the wrong placeholders.
    NdDbBoundValue boundValues[] = new NdDbBoundValue[keyColumns.getKeyColumnCount()]; 
    for(int col=0; col < keyColumns.getKeyColumnCount(); col++) {
      boundValues[col] = new NdDbBoundValue(key.getNthKeyColValue(col), keyColumns.getKeyColumn(col).getDbColType());
    }
    
    // Execute
    String selectStmnt = queryBuffer.toString();
    DbQuery selectQuery = data.createQuery(classKey, new SimpleColumnSpec(selectStmnt, 100, 100));
    selectQuery.prepare4();
    selectQuery.execute5(boundValues);
    NdDbMapObject result = null;
    NdDbQueryResults results = selectQuery.getNextResults3(1);
    if(results != null && results.getNumRecords() > 0) {
      NdDbMapObject objs[] = toMapObjects(classKey, results, 1, definition.getColInfos());
      if(objs.length > 0) result = objs[0];
    }
    data.deleteQuery(selectQuery, true);
    return result;
  }
  
  /**
   * Fetches the object with the given primary key from the database.
   *
   * @param key the key of the object to fetch
   * @return the object located, or null if not found
   */
  public NdDbMapObject fetchObject(NdDbMapPrimaryKey key) {
    return fetchObject(null, key);
  }
  
  /**
   * Retrieves an object based on a key. The cached object is returned if present,
   * otherwise it is fetched from the database.
   *
   * @param key the key to search for
   * @return the cached or fetched object, or null if not found
   */
  public NdDbMapObject getObject(NdDbMapClassKey classKey, NdDbMapPrimaryKey key) {
    // Verify valid key
    NdDbMapObject target = null;
    if(!primaryKeyDefined)
      throw newNoKeyException(NdStrings.lookup("CannotGetObject"));
    target = createObject();
    // Keys are tied to the map class that made them; a key from another map class would bind
    // values for columns it does not describe.
    if(key.getOwnerMapClass() != this)
      throw newKeyIncorrectException();
    NdDbMapColInfo infos[] = classInfo.getMapColInfos();
    // key_col only advances on key columns. The n-th key value is therefore written to the n-th
    // mapped column flagged as key, so the key value order must follow the mapped column order.
    for(int col = 0, key_col = 0; col < infos.length; col++)
      if(infos[col].isDbColKey()) {
        // Remember, key col count doesn't match
        target.setMapColValue(col, key.getNthKeyColValue(key_col++));
      }
    // Avoid extra fetch from database if object present
    NdDbMapObject mapObject = findKeyData(classKey).findObject(target);
    if(mapObject != null) return mapObject; 
    // Otherwise, go to database
    return fetchObject(classKey, key);
  }
  
  /**
   * Retrieves an object based on a key. The cached object is returned if present,
   * otherwise it is fetched from the database.
   *
   * @param key the key to search for
   * @return the cached or fetched object, or null if not found
   */
  public NdDbMapObject getObject(NdDbMapPrimaryKey key) {
    return getObject(null, key);
  }
  
  /**
   * Executes the select and returns all resulting objects.
   *
   * @return all fetched objects, or an empty array if none
   */
  public NdDbMapObject[] fetchAll(NdDbMapClassKey classKey, NdDbBoundValue boundValues[]) {
    // An open select is reused but executed again, so its cursor restarts with the given bound
    // values.
    if(!hasOpenResultSet(classKey)) {
      ensureConnected(classKey);
      prepareSelect(classKey);
    }
    bindSelectValues(classKey, boundValues);
    NdDbConnectionInfo connectionInfo = getConnectionInfo(classKey);
    DbMapCache data = findKeyData(classKey);
    if(data.getOutOfDate()) {
      data.clearObjects();
    }
    
    NdDbMapObject objs[] = new NdDbMapObject[0];
    NdDbQueryResults results = null;
    int sugg_size = connectionInfo.getFetchBlockSize();
    Vector totalResults = new Vector();
    
    // Blocks are read until the driver reports the results complete; a null block also ends the
    // loop.
    do {
      results = data.getActiveQuery().getNextResults3(sugg_size);
      if(results != null) {
        NdDbMapObject theseResults[] = toMapObjects(classKey, results, Integer.MAX_VALUE);
        
        for(int i = 0; i < theseResults.length; i++)
          totalResults.addElement(theseResults[i]);
      }
    } while(results != null && !results.isComplete());
    
    if(!data.getActiveQueryExecuted()) {
      closeSelect(classKey);
    } else {
      releaseSelect(classKey);
    }
    
    if(totalResults.size() > 0) {
      objs = new NdDbMapObject[totalResults.size()];
      totalResults.copyInto(objs);
    }
    return objs;
  }
  
  /**
   * Executes the select and returns all resulting objects.
   *
   * @return all fetched objects, or an empty array if none
   */
  public NdDbMapObject[] fetchAll(NdDbBoundValue boundValues[]) { return fetchAll(null, boundValues); }
    
  /**
   * Executes the select and returns all resulting objects.
   *
   * @return all fetched objects, or an empty array if none
   */
  public NdDbMapObject[] fetchAll(NdDbMapClassKey classKey) { return fetchAll(classKey, null); }
  
  /**
   * Executes the select and returns all resulting objects.
   *
   * @return all fetched objects, or an empty array if none
   */
  public NdDbMapObject[] fetchAll() { return fetchAll(null, null); }
  
  /**
   * Returns at most the specified number of objects matching the given clauses.
   * <P>
   * The given WHERE, GROUP BY, HAVING and ORDER BY clauses are appended to the select
   * clause of the map class; empty or null clauses are left out.
   *
   * @return at most count objects, or an empty array if none
   */
  public NdDbMapObject[] fetchMatchingObjects(NdDbMapClassKey classKey, int count, String where, String groupBy, String having, String orderBy) {
    // The given clauses replace both the class clauses and any per key filter.
    ColumnDefinition definition = buildSelectQueryForKey(classKey);
    
    // Append given clauses to select query
    String suffix = "";
    if(where != null && where.length() > 0) {
      suffix += " WHERE " + where;
    }
    if(groupBy != null && groupBy.length() > 0) {
      suffix += " GROUP BY " + groupBy;
    }
    if(having != null && having.length() > 0) {
      suffix += " HAVING " + having;
    }
    if(orderBy != null && orderBy.length() > 0) {
      suffix += " ORDER BY " + orderBy;
    }
    
    definition = new ColumnDefinition(definition.getDeclaration(), suffix, definition.getColInfos()); 
    
    ensureConnected(classKey);
    NdDbConnectionInfo connectionInfo = getConnectionInfo(classKey);
    DbMapCache data = findKeyData(classKey);
    if(data.getOutOfDate()) {
      data.clearObjects();
    }
    applyQuery(classKey, definition);
    bindSelectValues(classKey, null);
    
    NdDbMapObject objs[] = new NdDbMapObject[0];
    NdDbQueryResults results = null;
    int sugg_size = connectionInfo.getFetchBlockSize();
    // The block size is capped by count. For example, count 5 with a block size of 50 asks for 5
    // rows. counter counts down so the last block is cut to what is still wanted.
    if(sugg_size > count) sugg_size = count;
    int counter = count;
    Vector totalResults = new Vector();
    do {
      results = data.getActiveQuery().getNextResults3(sugg_size);
      if(results != null) {
        objs = toMapObjects(classKey, results, counter);
        
        for(int i = 0; i < objs.length; i++)
          totalResults.addElement(objs[i]);
        
        counter -= objs.length;
        if(counter <= 0) break;
      }
    } while(results != null && !results.isComplete());
    
    closeSelect(classKey);
    
    if(totalResults.size() > 0) {
      objs = new NdDbMapObject[totalResults.size()];
      totalResults.copyInto(objs);
    } else
      objs = new NdDbMapObject[0];
    return objs;
  }
  
  /**
   * Returns all objects that match the given where clause, using the class's
   * GROUP BY, HAVING and ORDER BY clauses.
   *
   * @return all objects matching the where clause given
   */
  public NdDbMapObject[] fetchAllMatching(NdDbMapClassKey classKey, String where) {
    return fetchMatchingObjects(classKey, Integer.MAX_VALUE, where, getGroupByQuerySection(), getHavingQuerySection(), getOrderByQuerySection());
  }
  
  private void insertRow(NdDbMapClassKey classKey, DbMapCache data, NdDbMapObject obj) {
    if(!primaryKeyDefined)
      throw newNoKeyException(NdStrings.lookup("CannotInsertObject"));
    
    NdDbMapColInfo mapColInfos[] = classInfo.getMapColInfos();
    NdDbTableColInfo unMapColInfos[] = classInfo.getUnMapColInfos();
    // mapTableInfo is set whenever a primary key is defined, because initPrimaryKey only finds a
    // key after the primary table has been set.
    String mapTableName = mapTableInfo.getName();
    
    StringBuffer sqlBuffer = new StringBuffer("INSERT INTO " + mapTableName + " ( ");
    
    int numValues = 0;
    for(int i = 0; i < mapColInfos.length; i++) {
      // Only columns stored in the primary table are inserted. Columns of joined tables are
      // read-only through this class.
      if(mapColInfos[i].getDbTableName().equals(mapTableName)) {
        if(numValues > 0)
          sqlBuffer.append(", ");
        sqlBuffer.append(mapColInfos[i].getDbColValidName());
        numValues++;
      }
    }
    // Unmapped columns of the primary table are listed after the mapped ones and receive default
    // values. Their placeholders must follow the same order below.
    for(int i = 0; i < unMapColInfos.length; i++) {
      if(unMapColInfos[i].getTableInfo().getName().equals(mapTableName)) {
        if(numValues > 0)
          sqlBuffer.append(", ");
        sqlBuffer.append(unMapColInfos[i].getName());
        numValues++;
      }
    }
    sqlBuffer.append(" ) VALUES ( ");
    
    NdDbBoundValue boundValues[] = new NdDbBoundValue[numValues];
    numValues = 0;
    for(int i = 0; i < mapColInfos.length; i++) {
      if(mapColInfos[i].getDbTableName().equals(mapTableName)) {
        Object element = obj.getMapColValue(i);
        if(numValues > 0)
          sqlBuffer.append(", ");
        sqlBuffer.append("?");
        boundValues[numValues] = new NdDbBoundValue(element, mapColInfos[i].getDbColType(), mapColInfos[i].getDbDecimalDigits());
        numValues++;
      }
    }
    
    for(int i = 0; i < unMapColInfos.length; i++) {
      if(unMapColInfos[i].getTableInfo().getName().equals(mapTableName)) {
        if(numValues > 0)
          sqlBuffer.append(", ");
        sqlBuffer.append("?");
        boundValues[numValues] = new NdDbBoundValue(unMapColInfos[i].createDefaultValue(), 
            unMapColInfos[i].getColType(), unMapColInfos[i].getColDecimalDigits()); // Apply default value
        numValues++;
      }
    }
    
    sqlBuffer.append(")");
    
    String sql = sqlBuffer.toString();
    DbStatement stmnt = data.createUpdate(classKey, new SimpleColumnSpec(sql, 100, 100));
    stmnt.prepare3();
    stmnt.execute3(boundValues);
    data.deleteUpdate(stmnt, true);
  }
  
  private void updateRow(NdDbMapClassKey classKey, DbMapCache data, NdDbMapObject obj) {
    if(!primaryKeyDefined)
      throw newNoKeyException(NdStrings.lookup("CannotUpdateObject"));
    
    NdDbMapColInfo mapColInfos[] = classInfo.getMapColInfos();
    String mapTableName = mapTableInfo.getName();
    
    StringBuffer sqlBuffer = new StringBuffer("UPDATE " + mapTableName + " SET ");
    
    int numValues = 0;
    for(int i = 0; i < mapColInfos.length; i++) {
      if(mapColInfos[i].getDbTableName().equals(mapTableName)) {
        if(numValues > 0)
          sqlBuffer.append(", ");
        sqlBuffer.append(mapColInfos[i].getDbColValidName() + " = ? ");
        numValues++;
      }
    }
    
    sqlBuffer.append(" WHERE ");
    
    // WHERE uses the key columns, or all columns when original values are used
    int numWhereValues = 0;
    // Without original values, only key columns of the primary table appear in the WHERE clause.
    // With them, every primary table column is matched against the value it had when loaded. In
    // that case a row changed by someone else matches nothing and is not overwritten.
    if(!useOriginalValues()) {
      for(int i = 0; i < mapColInfos.length; i++) {
        if(mapColInfos[i].isDbColKey() && mapColInfos[i].getDbTableName().equals(mapTableName)) {
          if(numWhereValues > 0)
            sqlBuffer.append("AND ");
          sqlBuffer.append(mapColInfos[i].getDbColValidName() + " = ? ");
          numWhereValues++;
        }
      }
    } else {
      // Use all original values in where clause
      for(int i = 0; i < mapColInfos.length; i++) {
        if(mapColInfos[i].getDbTableName().equals(mapTableName)) {
          if(numWhereValues > 0)
            sqlBuffer.append("AND ");
          sqlBuffer.append(mapColInfos[i].getDbColValidName() + " = ? ");
          numWhereValues++;
        }
      }
    }
    
    NdDbBoundValue boundValues[] = null;
    // Allocate numValues for SET clause plus numWhereValues for where clause
    if(!useOriginalValues()) {
      // Both branches size the array alike. For example, 4 primary table columns with 1 key column
      // give 4 + 1 = 5 values without original values, or 4 + 4 = 8 with them.
      boundValues = new NdDbBoundValue[numValues + numWhereValues];
    } else {
      boundValues = new NdDbBoundValue[numValues + numWhereValues];
    }
    
    // Set values for SET portion
    numValues = 0;
    // SET values come first and WHERE values follow at offset numValues, matching the order of the
    // placeholders in the SQL.
    for(int i = 0; i < mapColInfos.length; i++) {
      if(mapColInfos[i].getDbTableName().equals(mapTableName)) {
        boundValues[numValues] = new NdDbBoundValue(obj.getMapColValue(i), 
            mapColInfos[i].getDbColType(), mapColInfos[i].getDbDecimalDigits());
        numValues++;
      }
    }
    
    // Set values for WHERE portion, following the SET values
    if(!useOriginalValues()) {
      numWhereValues = 0;
      for(int i = 0; i < mapColInfos.length; i++) {
        if(mapColInfos[i].isDbColKey() && mapColInfos[i].getDbTableName().equals(mapTableName)) {
          boundValues[numValues + numWhereValues] = 
              new NdDbBoundValue(obj.getMapColValue(i), mapColInfos[i].getDbColType(), mapColInfos[i].getDbDecimalDigits());
          numWhereValues++;
        }
      }
    } else {
      numWhereValues = 0;
      for(int i = 0; i < mapColInfos.length; i++) {
        if(mapColInfos[i].getDbTableName().equals(mapTableName)) {
          boundValues[numValues + numWhereValues] = 
              new NdDbBoundValue(obj.getMapColOriginalValue(i), mapColInfos[i].getDbColType(), mapColInfos[i].getDbDecimalDigits());
          numWhereValues++;
        }
      }
    }
    
    String sql = sqlBuffer.toString();
    DbStatement stmnt = data.createUpdate(classKey, new SimpleColumnSpec(sql, 100, 100));
    stmnt.prepare3();
    stmnt.execute3(boundValues);
    data.deleteUpdate(stmnt, true);
  }
  
  private void deleteRow(NdDbMapClassKey classKey, DbMapCache data, NdDbMapObject obj) {
    if(!primaryKeyDefined)
      throw newNoKeyException(NdStrings.lookup("CannotDeleteObject"));
    
    NdDbMapColInfo mapColInfos[] = classInfo.getMapColInfos();
    String mapTableName = mapTableInfo.getName();
    
    StringBuffer sqlBuffer = new StringBuffer("DELETE FROM " + mapTableName + " WHERE (");
    
    // WHERE uses the key columns, or all columns when original values are used
    int numValues = 0;
    // The placeholder order must equal the binding order below; both loops use the same column
    // filter.
    if(!useOriginalValues()) {
      for(int i = 0; i < mapColInfos.length; i++) {
        if(mapColInfos[i].isDbColKey() && mapColInfos[i].getDbTableName().equals(mapTableName)) {
          if(numValues > 0)
            sqlBuffer.append(" AND ");
          sqlBuffer.append(mapColInfos[i].getDbColValidName() + " = ? ");
          numValues++;
        }
      }
    } else {
      // Use all original values in where clause
      for(int i = 0; i < mapColInfos.length; i++) {
        if(mapColInfos[i].getDbTableName().equals(mapTableName)) {
          if(numValues > 0)
            sqlBuffer.append(" AND ");
          sqlBuffer.append(mapColInfos[i].getDbColValidName() + " = ? ");
          numValues++;
        }
      }
    }
    
    sqlBuffer.append(" )");
    
    NdDbBoundValue boundValues[] = new NdDbBoundValue[numValues];
    
    // Set values for WHERE portion
    if(!useOriginalValues()) {
      numValues = 0;
      for(int i = 0; i < mapColInfos.length; i++) {
        if(mapColInfos[i].isDbColKey() && mapColInfos[i].getDbTableName().equals(mapTableName)) {
          boundValues[numValues] = new NdDbBoundValue(obj.getMapColValue(i), mapColInfos[i].getDbColType(), mapColInfos[i].getDbDecimalDigits());
          numValues++;
        }
      }
    } else {
      numValues = 0;
      for(int i = 0; i < mapColInfos.length; i++) {
        if(mapColInfos[i].getDbTableName().equals(mapTableName)) {
          boundValues[numValues] = new NdDbBoundValue(obj.getMapColOriginalValue(i), mapColInfos[i].getDbColType(), mapColInfos[i].getDbDecimalDigits());
          numValues++;
        }
      }
    }
    
    String sql = sqlBuffer.toString();
    DbStatement stmnt = data.createUpdate(classKey, new SimpleColumnSpec(sql, 100, 100));
    stmnt.prepare3();
    stmnt.execute3(boundValues);
    data.deleteUpdate(stmnt, true);
  }
  
  /**
   * Writes to the database all changes made to the cached objects:
   * new objects are inserted first, removed objects are deleted next,
   * and modified objects are updated last.
   * 
   * @exception DbException thrown if anything fails
   */
  public boolean update(NdDbMapClassKey classKey) {
    if(!primaryKeyDefined)
      throw newNoKeyException(NdStrings.lookup("CannotUpdateClass"));
    
    // result is never set to false; failures are reported only by exceptions.
    boolean result = true;
    
    try {
      DbMapCache data = findKeyData(classKey);
      ensureConnected(classKey);
      
      // Inserts first
      for(int row = 0; row < data.getObjectCount(); row++) {
        NdDbMapObject obj = data.getObject(row);
        
        switch(obj.getState()) {
          case NdDbMapObject.STATE_NEW:
            insertRow(classKey, data, obj);
            // Mark them based on state
            obj.setUpdated();
            break;
          default:
            break;
        }
      }
      
      // Deletes second
      if(data.getRemovedObjectCount() > 0) {
        // Delete in reverse order
        for(int row = data.getRemovedObjectCount() - 1; row >= 0; row--) {
          NdDbMapObject obj = data.getRemovedObject(row);
          deleteRow(classKey, data, obj);
        }
        data.clearRemovedObjects();
      }
      
      // Updates third
      for(int row = 0; row < data.getObjectCount(); row++) {
        NdDbMapObject obj = data.getObject(row);
        
        switch(obj.getState()) {
          case NdDbMapObject.STATE_MODIFIED:
            updateRow(classKey, data, obj);
            // Mark them based on state
            obj.setUpdated();
            break;
          default:
            break;
        }
      }
    } catch(DbException dbe) {
      DbDebugLog.logException(getName() + NdLocalizedConstants.getColon() + NdStrings.lookup("CouldNotExecuteUpdate"), dbe);
      throw dbe;
    }
    return(result);
  }
  
  /**
   * Writes to the database all changes made to the cached objects of the default instance.
   * 
   * @exception DbException thrown if anything fails
   */
  public boolean update() { return update(null); }
  
  /**
   * Commits changes to the database.
   *
   * @exception DbException thrown if the commit fails
   */
  public void commit(NdDbMapClassKey classKey) {
    ensureConnected(classKey);
    DbMapCache data = findKeyData(classKey);
    try {
      data.getServer().commit();
    } catch(DbException dbe) {
      DbDebugLog.logException(getName() + NdLocalizedConstants.getColon() + NdStrings.lookup("CouldNotCommit"), dbe);
      throw dbe;
    }
  }
  
  /**
   * Commits changes to the database.
   *
   * @exception DbException thrown if the commit fails
   */
  public void commit() { commit(null); }
  
  /**
   * Rolls back changes made to the database.
   *
   * @exception DbException thrown if the rollback fails
   */
  public void rollback(NdDbMapClassKey classKey) {
    ensureConnected(classKey);
    DbMapCache data = findKeyData(classKey);
    data.getServer().rollback();
  }
  
  /**
   * Rolls back changes made to the database.
   *
   * @exception DbException thrown if the rollback fails
   */
  public void rollback() { rollback(null); }
  
  /** 
   * Invokes a class method. Not implemented; always throws.
   * 
   * @param methodName name of the method
   * @param paramValues parameter values
   */
  public void invokeClassMethod(NdDbMapClassKey classKey, String methodName, NdDbBoundValue paramValues[]) {
    throw notImplementedYetException();
  }
  
  /**
   * Invokes a class method without parameter values. Not implemented; always throws.
   * 
   * @param methodName name of the method
   */
  public void invokeClassMethod(NdDbMapClassKey classKey, String methodName) {
    invokeClassMethod(classKey, methodName, null);
  }
  
  private NdDbMapObject createNewObject() {
    NdDbMapObject obj = new NdDbMapObject(this);
    obj.setState(NdDbMapObject.STATE_NEW);
    return obj;
  }
  
  /**
   * Creates a new mapped object in the newly created state.
   * <P>
   * Key column values are set when the object is put into the cache using
   * <code>insertObjectIntoCache</code>.
   *
   * @return a new mapped object that can be managed by this map class type
   */
  public NdDbMapObject createObject() {
    return createNewObject();
  }
  
  /**
   * Puts a new mapped object into the map class cache, setting its key columns from the given key.
   * <P>
   * When <code>update()</code> is called, new objects in the cache are inserted into the database.
   */
  public void insertObjectIntoCache(NdDbMapClassKey classKey, NdDbMapObject obj, NdDbMapPrimaryKey key) {
    if(!primaryKeyDefined)
      throw newNoKeyException(NdStrings.lookup("CannotInsertObject"));
    if(key.getOwnerMapClass() != this)
      throw newKeyIncorrectException();
    
    NdDbMapColInfo infos[] = classInfo.getMapColInfos();
    // Key columns are filled the same way as in getObject: the n-th key value goes to the n-th
    // mapped column flagged as key.
    for(int col = 0, key_col = 0; col < infos.length; col++)
      if(infos[col].isDbColKey()) {
        obj.setMapColValue(col, key.getNthKeyColValue(key_col++));
      }
    
    DbMapCache data = findKeyData(classKey);
    // A cached object with the same key makes the insert fail here, so update() never issues two
    // inserts for one key.
    if(data.findObject(obj) != null)
      throw new DbException(NdStrings.format("CannotCreateObjectWithAlready", key));
    
    data.addObject(obj);
  }
  
  /**
   * Puts a new mapped object into the map class cache, setting its key columns from the given key.
   * <P>
   * When <code>update()</code> is called, new objects in the cache are inserted into the database.
   */
  public void insertObjectIntoCache(NdDbMapObject obj, NdDbMapPrimaryKey key) {
    insertObjectIntoCache(null, obj, key);
  }
  
  /**
   * Removes the object from the map class cache.
   */
  public void deleteObjectFromCache(NdDbMapClassKey classKey, NdDbMapObject obj) {
    findKeyData(classKey).removeObject(obj);
  }
  
  /**
   * Removes the object from the map class cache.
   */
  public void deleteObjectFromCache(NdDbMapObject obj) {
    deleteObjectFromCache(null, obj);
  }
  
  /**
   * Clears the instance data and, when connected, ends the database connection.
   */
  public void reset(NdDbMapClassKey classKey) {
    findKeyData(classKey).clearAll();
    if(isConnected(classKey))
      endDbConnection(classKey);
  }
  
  /**
   * Clears the instance data and, when connected, ends the database connection.
   */
  public void reset() { reset(null); }
  
  /**
   * Clears the internal object cache. Does not disconnect from the database.
   */
  public void resetCache(NdDbMapClassKey classKey) {
    findKeyData(classKey).clearObjects();
  }
  
  /**
   * Clears the internal object cache. Does not disconnect from the database.
   */
  public void resetCache() { resetCache(null); }
  
  /**
   * Releases the result set of the active select.
   * <P>
   * The object cache is not cleared.
   */
  public void resetSelectResultSet(NdDbMapClassKey classKey) {
    releaseSelect(classKey);
  }
  
  /** 
   * Returns the objects selected through a relation.
   * <P>
   * The referenced columns of the relation are compared against the given values;
   * the number of values must match the number of columns.
   * 
   * @param key the relation whose columns are used
   * @param boundValues the values for the relation columns
   * @return the fetched objects
   */
  public NdDbMapObject[] fetchThroughRelation(NdDbMapClassKey classKey, ForeignKeyInfo key, NdDbBoundValue boundValues[]) {
    ensureConnected(classKey);
    
    DbMapCache data = findKeyData(classKey);
    NdDbConnectionInfo connectionInfo = getConnectionInfo(classKey);
    int suggSize = connectionInfo.getFetchBlockSize();
    
    String query = "";
    if(data.getSelectStatement() != null)
      query = " WHERE ( " + data.getSelectStatement() + ") AND ( "; else
      query = " WHERE ( ";
    
    ColumnDefinition relationDefinition = buildSelectQueryForKey(classKey);
    StringBuffer queryBuffer = new StringBuffer(relationDefinition.getDeclaration() + query);
    
    NdDbTableColInfo cols[] = key.getReferencedColumns();
    
    // Check number of values
    if(cols.length != boundValues.length) {
      throw new DbException(NdStrings.lookup("CannotFetchBecauseNumberOfValuesIn"));
    }
    
    // Build where clause
    for(int col = 0; col < cols.length; col++) {
      if(col > 0)
        queryBuffer.append(" AND ");
      // Column names are not qualified with a table name, so they must be unambiguous across the
      // mapped tables.
      queryBuffer.append(cols[col].getName() + " = ? ");
    }
    
    queryBuffer.append(") ");
    
    // Do query
    String selectStmnt = queryBuffer.toString();
    DbQuery selectQuery = data.createQuery(classKey, new SimpleColumnSpec(selectStmnt, 100, 100));
    selectQuery.prepare4();
    selectQuery.execute5(boundValues);
    
    NdDbQueryResults results = null;
    Vector totalResults = new Vector();
    do {
      results = selectQuery.getNextResults3(suggSize);
      if(results != null) {
        NdDbMapObject theseResults[] = toMapObjects(classKey, results, Integer.MAX_VALUE, relationDefinition.getColInfos());
        
        for(int i = 0; i < theseResults.length; i++)
          totalResults.addElement(theseResults[i]);
      }
    } while(results != null && !results.isComplete());
    
    NdDbMapObject result[] = new NdDbMapObject[totalResults.size()];
    if(totalResults.size() > 0)
      totalResults.copyInto(result);
    
    // Close the query
    data.deleteQuery(selectQuery, true);
    return(result);
  }
  
  /** 
   * Returns the objects selected through a relation for the default instance.
   * 
   * @param key the relation whose columns are used
   * @param boundValues the values for the relation columns
   * @return the fetched objects
   */
  public NdDbMapObject[] fetchThroughRelation(ForeignKeyInfo key, NdDbBoundValue boundValues[]) {
    return fetchThroughRelation(null, key, boundValues);
  }
  
  /**
   * Returns the name of the mapped class
   *
   * @return the name of the mapped class type
   */
  public String getName() {
    return classInfo.getMapName();
  }
  
  /**
   * Adds a change listener to a map class.
   */
  public void addNdDbMapClassListener(MapClassListener l) {
    if(listeners == null)
      listeners = new Vector();
    listeners.addElement(l);
  }
  
  /**
   * Removes a change listener from a map class.
   */
  public void removeNdDbMapClassListener(MapClassListener l) {
    // Calling this before any listener was added throws, because the vector is created only by the
    // first add.
    listeners.removeElement(l);
  }
  
  void notifyListeners(int eventType) {
    // Copy the listeners under the lock, then call them outside of it
    MapClassListener list[] = null;
    // Listeners are copied under the lock, so a listener that adds or removes listeners does not
    // disturb the current round.
    synchronized(this) {
      if(listeners != null && listeners.size() > 0) {
        list = new MapClassListener[listeners.size()];
        listeners.copyInto(list);
      }
    }
    if(list != null) {
      MapClassEvent event = new MapClassEvent(this, eventType);
      for(int i = 0; i < list.length; i++)
        list[i].onMapClassEvent(event);
    }
  }
  
  /**
   * Adds parameter names.
   */
  public synchronized void addParamNames(String names[]) {
    // Duplicate names are kept; each call appends.
    if(paramNames == null) paramNames = new Vector();
    
    for(int i = 0; i < names.length; i++)
      paramNames.addElement(names[i]);
  }
  
  /**
   * Returns the added parameter names, or an empty array if none.
   */
  public synchronized String[] getParamNames() {
    String retVal[] = null;
    if(paramNames != null) {
      retVal = new String[paramNames.size()];
      paramNames.copyInto(retVal);
    } else
      retVal = new String[0];
    return retVal;
  }
  
  /**
   * Clears the parameter names.
   */
  public synchronized void resetParamNames() {
    paramNames = null;
  }
  
  boolean isAvailable() {
    return defaultFlag;
  }
  
  NdDbMapClassInfo getClassInfoInternal() { return classInfo; }
  
  private static final boolean defaultFlag = true;
  
  // Info on the class
  private NdDbMapClassInfo classInfo;
  // Index caches by name
  private Hashtable colIndexCache;
  private Hashtable dbColIndexCache;
  private Hashtable relationIndexCache;
  // Primary table, if not specified this is not defined
  private NdDbTableInfo mapTableInfo;
  // Key columns of the primary map table
  private MapClassKeyColumns primaryKeyInfo;
  // If the primary key is defined, objects can be inserted, updated and deleted
  private boolean primaryKeyDefined;
  // Listeners
  private Vector listeners;
  
  // Instance data per map class key, and for the default instance
  private Hashtable instanceDataByKey;
  private DbMapCache defaultData;
  // Parameter names
  private Vector paramNames;
  
  public static RuntimeException notImplementedYetException() {
    return new RuntimeException(NdStrings.lookup("NotImplementedYet")); }	
  
}
