/*
 * Wraps a JDBC ResultSet and forwards cursor movement, column getters, warnings and column lookup.
 * Each of those methods is synchronized on the wrapper, so callers share one lock per result set.
 * The wrapper can own its query: when deleteQueryOnClose is set, close asks the server to delete
 * the query after closing the JDBC result set, and finalize does the same with a different flag if
 * close never got that far. Metadata is fetched once at construction and wrapped again on each
 * getMetaData call. Equality and the hash code follow the wrapped JDBC result set.
 */
package com.quarilix.objects.jdbc;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;

public class NdDbResultSet {
    /**
     * server and query are used only to delete the query. Both are cleared after deletion so that
     * the other path does not delete it a second time.
     */
    private NdDbServer server;
    private DbQuery query;

    private ResultSet jdbcResultSet;
    private ResultSetMetaData jdbcMetaData;

    /**
     * False by default; package code turns it on when this wrapper should dispose of its query.
     */
    private boolean deleteQueryOnClose;

    NdDbResultSet(NdDbServer ndServer, DbQuery ndQuery, ResultSet jdbcResultSet) {
        this.server = ndServer;
        this.query = ndQuery;
        this.jdbcResultSet = jdbcResultSet;
        this.deleteQueryOnClose = false;

        // If fetching the metadata fails, the SQLException is swallowed and jdbcMetaData stays
        // null, so getMetaData then wraps null.
        try {
            jdbcMetaData = jdbcResultSet.getMetaData();
        } catch (SQLException e) {
            jdbcMetaData = null;
        }
    }


    boolean isDeleteQueryOnClose() {
        return deleteQueryOnClose;
    }

    void setDeleteQueryOnClose(boolean bDelete) {
        deleteQueryOnClose = bDelete;
    }

    /**
     * Moves to the next row and returns false once the rows are exhausted; the getters read the
     * current row.
     */
    public synchronized boolean next() throws SQLException {
        return jdbcResultSet.next();
    }

    public synchronized void close() throws SQLException {
        // If closing the JDBC result set throws, the exception leaves before query deletion, and
        // server stays set so that finalize can still delete the query.
        jdbcResultSet.close();

        if (deleteQueryOnClose) {
            // close passes true here and finalize passes false; the meaning of the flag is decided
            // by the server.
            server.deleteQuery(query, true);
            query = null;
            server = null;
        }
    }

    /**
     * Reports whether the most recent getter read an SQL NULL, so it must be called right after
     * that getter. Primitive getters such as getInt return 0 for NULL.
     */
    public synchronized boolean wasNull() throws SQLException {
        return jdbcResultSet.wasNull();
    }

    // Methods for accessing results by column index
    //----------------------------------------------------------------------
    public synchronized String getString(int columnIndex)
            throws SQLException {
        // Column indexes start at 1, as in JDBC.
        return jdbcResultSet.getString(columnIndex);
    }

    public synchronized boolean getBoolean(int columnIndex)
            throws SQLException {
        return jdbcResultSet.getBoolean(columnIndex);
    }

    public synchronized byte getByte(int columnIndex)
            throws SQLException {
        return jdbcResultSet.getByte(columnIndex);
    }

    public synchronized short getShort(int columnIndex)
            throws SQLException {
        return jdbcResultSet.getShort(columnIndex);
    }

    public synchronized int getInt(int columnIndex)
            throws SQLException {
        return jdbcResultSet.getInt(columnIndex);
    }

    public synchronized long getLong(int columnIndex)
            throws SQLException {
        return jdbcResultSet.getLong(columnIndex);
    }

    public synchronized float getFloat(int columnIndex)
            throws SQLException {
        return jdbcResultSet.getFloat(columnIndex);
    }

    public synchronized double getDouble(int columnIndex)
            throws SQLException {
        return jdbcResultSet.getDouble(columnIndex);
    }

    public synchronized BigDecimal getBigDecimal(int columnIndex, int scale)
            throws SQLException {
        // Forwards the JDBC overload that takes a scale, which is the number of digits after the
        // decimal point in the result.
        return jdbcResultSet.getBigDecimal(columnIndex, scale);
    }

    public synchronized byte[] getBytes(int columnIndex)
            throws SQLException {
        return jdbcResultSet.getBytes(columnIndex);
    }

    public synchronized Date getDate(int columnIndex)
            throws SQLException {
        return jdbcResultSet.getDate(columnIndex);
    }

    public synchronized Time getTime(int columnIndex)
            throws SQLException {
        return jdbcResultSet.getTime(columnIndex);
    }

    public synchronized Timestamp getTimestamp(int columnIndex)
            throws SQLException {
        return jdbcResultSet.getTimestamp(columnIndex);
    }

    public synchronized InputStream getAsciiStream(int columnIndex)
            throws SQLException {
        // Following JDBC, each returned stream must be read before the next column is read or the
        // cursor moves.
        return jdbcResultSet.getAsciiStream(columnIndex);
    }

    public synchronized InputStream getUnicodeStream(int columnIndex)
            throws SQLException {
        return jdbcResultSet.getUnicodeStream(columnIndex);
    }

    public synchronized InputStream getBinaryStream(int columnIndex)
            throws SQLException {
        return jdbcResultSet.getBinaryStream(columnIndex);
    }

    // Methods for accessing results by column name
    //----------------------------------------------------------------------
    public synchronized String getString(String columnName)
            throws SQLException {
        // Name lookups are resolved by the JDBC driver, and JDBC treats column names as
        // case-insensitive.
        return jdbcResultSet.getString(columnName);
    }

    public synchronized boolean getBoolean(String columnName)
            throws SQLException {
        return jdbcResultSet.getBoolean(columnName);
    }

    public synchronized byte getByte(String columnName)
            throws SQLException {
        return jdbcResultSet.getByte(columnName);
    }

    public synchronized short getShort(String columnName)
            throws SQLException {
        return jdbcResultSet.getShort(columnName);
    }

    public synchronized int getInt(String columnName)
            throws SQLException {
        return jdbcResultSet.getInt(columnName);
    }

    public synchronized long getLong(String columnName)
            throws SQLException {
        return jdbcResultSet.getLong(columnName);
    }

    public synchronized float getFloat(String columnName)
            throws SQLException {
        return jdbcResultSet.getFloat(columnName);
    }

    public synchronized double getDouble(String columnName)
            throws SQLException {
        return jdbcResultSet.getDouble(columnName);
    }

    public synchronized BigDecimal getBigDecimal(String columnName, int scale)
            throws SQLException {
        return jdbcResultSet.getBigDecimal(columnName, scale);
    }

    public synchronized byte[] getBytes(String columnName)
            throws SQLException {
        return jdbcResultSet.getBytes(columnName);
    }

    public synchronized Date getDate(String columnName)
            throws SQLException {
        return jdbcResultSet.getDate(columnName);
    }

    public synchronized Time getTime(String columnName)
            throws SQLException {
        return jdbcResultSet.getTime(columnName);
    }

    public synchronized Timestamp getTimestamp(String columnName)
            throws SQLException {
        return jdbcResultSet.getTimestamp(columnName);
    }

    public synchronized InputStream getAsciiStream(String columnName)
            throws SQLException {
        return jdbcResultSet.getAsciiStream(columnName);
    }

    public synchronized InputStream getUnicodeStream(String columnName)
            throws SQLException {
        return jdbcResultSet.getUnicodeStream(columnName);
    }

    public synchronized InputStream getBinaryStream(String columnName)
            throws SQLException {
        return jdbcResultSet.getBinaryStream(columnName);
    }

    /**
     * Warnings come from the JDBC result set as a chain; clearWarnings empties it.
     */
    public synchronized SQLWarning getWarnings()
            throws SQLException {
        return jdbcResultSet.getWarnings();
    }

    public synchronized void clearWarnings()
            throws SQLException {
        jdbcResultSet.clearWarnings();
    }

    public synchronized String getCursorName()
            throws SQLException {
        // Always returns null without asking the JDBC result set.
        return null;
    }

    public synchronized Object getObject(int columnIndex)
            throws SQLException {
        // The driver picks the Java type from the column's SQL type.
        return jdbcResultSet.getObject(columnIndex);
    }

    public synchronized Object getObject(String columnName)
            throws SQLException {
        return jdbcResultSet.getObject(columnName);
    }

    public synchronized int findColumn(String columnName)
            throws SQLException {
        // Returns the 1-based index of the named column; the driver throws SQLException when there
        // is no such column.
        return jdbcResultSet.findColumn(columnName);
    }

    public synchronized NdDbResultSetMetaData getMetaData()
            throws SQLException {
        // Each call creates a new wrapper around the metadata fetched at construction. Two calls
        // give distinct objects that are equal, because equality compares the wrapped metadata.
        return new NdDbResultSetMetaData(jdbcMetaData);
    }

    @Override
    public synchronized int hashCode() {
        // Matches equals, which also compares the wrapped JDBC result sets.
        return jdbcResultSet.hashCode();
    }

    @Override
    public synchronized boolean equals(Object obj) {
        // Also returns false for null.
        if (!(obj instanceof NdDbResultSet))
            return false;

        NdDbResultSet nativeResultSet = (NdDbResultSet) obj;
        return jdbcResultSet.equals(nativeResultSet.jdbcResultSet);
    }

    @Override
    protected void finalize() {
        // Runs only when this wrapper owns the query and close did not finish deleting it, and
        // passes false where close passes true.
        if (server != null && deleteQueryOnClose) {
            server.deleteQuery(query, false);
            query = null;
            server = null;
        }
    }
}
