/*
 * Exercises the objects.jdbc layer against HSQLDB in-memory databases. It covers server init and
 * vendor detection, table and primary key metadata, serialising key info, and NdDbMapClass
 * fetching, updating, filtered selects, bound parameters, calls and connecting. Each test builds
 * its own database through serverWithTableP, so no test sees another's rows or changes.
 * mapClassOverP then maps every column of P, under its own name, into the map class most tests
 * drive.
 */
package com.quarilix.objects.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** objects.jdbc against HSQLDB in memory. */
class NdDbHsqldbTest {

    /**
     * Pre-incremented into the URL as nddb1, nddb2, …, so each call gets a new in-memory database
     * rather than one where table P already exists and CREATE TABLE would fail.
     */
    private static int dbCount;

    /** A server on a fresh in-memory database holding P(ID primary key, NAME) with two rows. */
    private static NdDbServer serverWithTableP() throws Exception {
        // Named p, using the HSQLDB JDBC driver, user SA with an empty password, and autocommit
        // and transaction isolation left undefined.
        NdDbConnectionInfo info = new NdDbConnectionInfo("p", "org.hsqldb.jdbc.JDBCDriver",
                "jdbc:hsqldb:mem:nddb" + (++dbCount), "SA", "",
                NdDbConnectionInfo.AUTOCOMMIT_UNDEFINED, NdDbConnectionInfo.TRANSACTION_UNDEFINED, true, null);
        NdDbServer server = new NdDbServer(info);
        // init must succeed before getConnection is used to build the table.
        assertTrue(server.init());
        NdDbConnection connection = server.getConnection();
        try (Statement st = connection.createStatement()) {
            st.execute("CREATE TABLE P(ID INTEGER PRIMARY KEY, NAME VARCHAR(20))");
        }
        try (PreparedStatement ps = connection.prepareStatement("INSERT INTO P VALUES(?, ?)")) {
            // Rows (1, "one") and (2, "two"), which later tests count and compare.
            ps.setInt(1, 1); ps.setString(2, "one"); ps.executeUpdate();
            ps.setInt(1, 2); ps.setString(2, "two"); ps.executeUpdate();
        }
        return server;
    }

    /**
     * Returns the first table named exactly P, or null. HSQLDB stores unquoted identifiers in
     * upper case, so the CREATE TABLE above yields the name P.
     */
    private static NdDbTableInfo tableP(NdDbServer server) {
        for (NdDbTableInfo table : server.getTablesInfo())
            if (table.getName().equals("P")) return table;
        return null;
    }

    /**
     * Each map column takes the table column's own name, so map objects answer
     * getMapColValue("ID") and getMapColValue("NAME").
     */
    private static NdDbMapClass mapClassOverP(NdDbServer server) {
        NdDbTableInfo p = tableP(server);
        NdDbTableColInfo[] cols = p.getColumnsInfo();
        NdDbMapColInfo[] mapCols = new NdDbMapColInfo[cols.length];
        for (int i = 0; i < cols.length; i++)
            mapCols[i] = new NdDbMapColInfo(cols[i].getName(), cols[i]);
        return new NdDbMapClass(new NdDbMapClassInfo("P", server.getConnectionInfo(),
                new NdDbTableInfo[] {p}, mapCols, null));
    }

    @Test
    void initRecognisesHsql() throws Exception {
        NdDbServer server = serverWithTableP();
        // The HSQL vendor constant shows that init recognised the database behind the driver.
        assertEquals(NdDbConnection.HSQL, server.getConnection().getVendor());
    }

    @Test
    void tableListShowsPWithIdAsKey() throws Exception {
        NdDbTableInfo p = tableP(serverWithTableP());
        assertNotNull(p);
        NdDbTablePrimaryKeyInfo key = p.getPrimaryKeyInfo();
        assertEquals(1, key.getNumTableKeyEntryInfos());
        assertEquals("ID", key.getNthTableKeyEntryInfo(0).getColumnName());
        // Each column's primary-key flag must be true only for ID; the column name is the failure
        // message.
        for (NdDbTableColInfo col : p.getColumnsInfo())
            assertEquals(col.getName().equals("ID"), col.getColIsPrimaryKey(), col.getName());
    }

    @Test
    void primaryKeyReadsBackFromAStream() throws Exception {
        NdDbTablePrimaryKeyInfo key = tableP(serverWithTableP()).getPrimaryKeyInfo();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Java serialisation round trip: the copy must keep the key name, its single entry and
            // the containsColumn lookup.
            out.writeObject(key);
        }
        NdDbTablePrimaryKeyInfo copy = (NdDbTablePrimaryKeyInfo)
                new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Primary", copy.getKeyName());
        assertEquals("ID", copy.getNthTableKeyEntryInfo(0).getColumnName());
        assertTrue(copy.containsColumn("ID"));
    }

    @Test
    void mapClassFetchesAndUpdatesRows() throws Exception {
        NdDbServer server = serverWithTableP();
        NdDbMapClass mapClass = mapClassOverP(server);
        // Row order is not assumed, so rows are compared through a map keyed by ID. Going through
        // Number keeps the check independent of which numeric class the driver returns.
        NdDbMapObject[] objects = mapClass.fetchAll();
        assertEquals(2, objects.length);
        Map<Object, Object> names = new HashMap<>();
        for (NdDbMapObject o : objects)
            names.put(((Number) o.getMapColValue("ID")).intValue(), o.getMapColValue("NAME"));
        assertEquals(Map.of(1, "one", 2, "two"), names);

        NdDbMapObject first = objects[0];
        // Setting a column marks the object STATE_MODIFIED; update writes it and returns it to
        // STATE_NORMAL.
        first.setMapColValue("NAME", "changed");
        assertEquals(NdDbMapObject.STATE_MODIFIED, first.getState());
        mapClass.update();
        assertEquals(NdDbMapObject.STATE_NORMAL, first.getState());
        // Reads the row back with plain JDBC to show that update reached the table.
        try (PreparedStatement ps = server.getConnection().prepareStatement("SELECT NAME FROM P WHERE ID = ?")) {
            ps.setObject(1, first.getMapColValue("ID"));
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("changed", rs.getString(1));
            }
        }
    }

    @Test
    void selectWithValuesIsReadByFetchNext() throws Exception {
        NdDbMapClass mapClass = mapClassOverP(serverWithTableP());
        // A minimal key: both contexts are null, and it names this map class and the mapped class
        // P.
        NdDbMapClassKey key = new NdDbMapClassKey() {
            public com.quarilix.objects.base.NdObjectHandle getContext() { return null; }
            public com.quarilix.objects.base.NdObjectHandle getConnectionContext() { return null; }
            public NdDbMapClass getDbMapClass() { return mapClass; }
            public String getMappedClass() { return "P"; }
        };
        // The key is registered and the parameter name id declared before the filter clause refers
        // to it as ':id'.
        mapClass.registerKey(key);
        mapClass.addParamNames(new String[] {"id"});
        mapClass.setSelectFilteringClause(key, "ID = ':id'");
        // The bound INTEGER 2 fills :id, so the select yields row 2 only, and the next
        // fetchNextObject returns null.
        mapClass.select(key, new NdDbBoundValue[] {new NdDbBoundValue(2, Types.INTEGER)});
        NdDbMapObject row = mapClass.fetchNextObject(key);
        assertEquals(2, ((Number) row.getMapColValue("ID")).intValue());
        assertNull(mapClass.fetchNextObject(key));
    }

    @Test
    void fetchObjectLeavesOpenSelectWhereItWas() throws Exception {
        NdDbMapClass mapClass = mapClassOverP(serverWithTableP());
        // A select is left open by fetchNextObject, then fetchObject runs by primary key in
        // between. The following fetchNextObject must still give the other row and then null, so
        // fetchObject neither reset nor advanced the open select.
        NdDbMapObject first = mapClass.fetchNextObject();
        NdDbMapPrimaryKey key = new NdDbMapPrimaryKey(mapClass);
        key.setNamedKeyColValue("ID", first.getMapColValue("ID"));
        assertNotNull(mapClass.fetchObject(key));
        NdDbMapObject second = mapClass.fetchNextObject();
        assertNotEquals(first.getMapColValue("ID"), second.getMapColValue("ID"));
        assertNull(mapClass.fetchNextObject());
    }

    @Test
    void fetchAllWithStatementParametersSet() throws Exception {
        NdDbMapClass mapClass = mapClassOverP(serverWithTableP());
        NdDbBoundParameters parameters = new NdDbBoundParameters();
        // Parameter id is declared INTEGER with value 1, yet fetchAll still returns both rows;
        // statement parameters alone do not filter the unfiltered select.
        parameters.setValueInfo("id", new NdDbBoundValueInfo(Types.INTEGER, 0));
        parameters.setValue("id", 1);
        mapClass.setStatementBoundParameters(parameters);
        assertEquals(2, mapClass.fetchAll().length);
    }

    @Test
    void namedValueInfoGivesItsDatabaseTypeAndSize() {
        NdDbBoundParameters parameters = new NdDbBoundParameters();
        // The value reports the DECIMAL type and scale 2 taken from the named info, plus purpose
        // IN, not the INTEGER given first.
        parameters.setValueInfo("n", new NamedBoundValueInfo("n", Types.INTEGER, Types.DECIMAL, 2));
        parameters.setValue("n", 1);
        NdDbBoundValue value = parameters.getValue("n");
        assertEquals(Types.DECIMAL, value.getType());
        assertEquals(2, value.getScale());
        assertEquals(NdDbBoundValueInfo.PURPOSE_IN, value.getPurpose());
    }

    @Test
    void resultSetOfExecuteCallCloses() throws Exception {
        NdDbMapClass mapClass = mapClassOverP(serverWithTableP());
        // executeCall with a null first argument runs a plain SQL call; ABS(-5) yields one row
        // holding 5.
        NdDbResultSet rs = mapClass.executeCall(null, "CALL ABS(-5)");
        assertTrue(rs.next());
        assertEquals(5, rs.getInt(1));
        rs.close();
    }

    @Test
    void literalInTextWithAColonKeepsItsQuotesAndBackslashes() throws Exception {
        NdDbMapClass mapClass = mapClassOverP(serverWithTableP());
        // The Java literal sends 'a:b''c\d'. SQL turns the doubled quote into one quote and treats
        // the backslash as ordinary, giving a:b'c\d. The colon inside the literal must not be read
        // as a parameter marker.
        NdDbResultSet rs = mapClass.executeCall(null, "CALL 'a:b''c\\d'");
        assertTrue(rs.next());
        assertEquals("a:b'c\\d", rs.getString(1));
        rs.close();
    }

    @Test
    void secondConnectOnSameKeyIsRefused() throws Exception {
        NdDbMapClass mapClass = mapClassOverP(serverWithTableP());
        // A fresh map class starts unconnected; after one connect, a second on the same class
        // throws DbException.
        assertFalse(mapClass.isConnected());
        mapClass.connect();
        assertTrue(mapClass.isConnected());
        assertThrows(DbException.class, mapClass::connect);
    }
}
