/*
 * Wraps JDBC ResultSetMetaData and passes every column query straight through; column numbers
 * start at 1, as in JDBC. The nullability constants copy JDBC's values so that callers can compare
 * isNullable results with them. Equality and the hash code follow the wrapped object.
 */
package com.quarilix.objects.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class NdDbResultSetMetaData {
    /**
     * jdbcMeta may be null when NdDbResultSet could not obtain metadata; it is stored without a
     * check.
     */
    NdDbResultSetMetaData(ResultSetMetaData jdbcMeta) {
        jdbcMetaData = jdbcMeta;
    }

    public int getColumnCount() throws SQLException {
        return jdbcMetaData.getColumnCount();
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        return jdbcMetaData.isAutoIncrement(column);
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        return jdbcMetaData.isCaseSensitive(column);
    }

    public boolean isSearchable(int column) throws SQLException {
        return jdbcMetaData.isSearchable(column);
    }

    public boolean isCurrency(int column) throws SQLException {
        return jdbcMetaData.isCurrency(column);
    }

    /**
     * Returns one of the three constants declared just below.
     */
    public int isNullable(int column) throws SQLException {
        return jdbcMetaData.isNullable(column);
    }

    /**
     * Hold the same values as JDBC's columnNoNulls, columnNullable and columnNullableUnknown, in
     * that order, so the result of isNullable can be compared with them.
     */
    public static int COLUMN_NO_NULLS = ResultSetMetaData.columnNoNulls;
    public static int COLUMN_NULLABLE = ResultSetMetaData.columnNullable;
    public static int COLUMN_NULLABEL_UNKNOWN = ResultSetMetaData.columnNullableUnknown;

    public boolean isSigned(int column) throws SQLException {
        return jdbcMetaData.isSigned(column);
    }

    /**
     * The column's normal maximum width, in characters.
     */
    public int getColumnDisplaySize(int column) throws SQLException {
        return jdbcMetaData.getColumnDisplaySize(column);
    }

    /**
     * The label is the alias given by an SQL AS clause if there is one; otherwise drivers usually
     * return the column name.
     */
    public String getColumnLabel(int column) throws SQLException {
        return jdbcMetaData.getColumnLabel(column);
    }

    public String getColumnName(int column) throws SQLException {
        return jdbcMetaData.getColumnName(column);
    }

    public String getSchemaName(int column) throws SQLException {
        return jdbcMetaData.getSchemaName(column);
    }

    /**
     * Precision is the total number of significant digits or the length, and scale is the number
     * of digits after the decimal point.
     */
    public int getPrecision(int column) throws SQLException {
        return jdbcMetaData.getPrecision(column);
    }

    public int getScale(int column) throws SQLException {
        return jdbcMetaData.getScale(column);
    }

    public String getTableName(int column) throws SQLException {
        return jdbcMetaData.getTableName(column);
    }

    public String getCatalogName(int column) throws SQLException {
        return jdbcMetaData.getCatalogName(column);
    }

    public int getColumnType(int column) throws SQLException {
        return jdbcMetaData.getColumnType(column);
    }

    public String getColumnTypeName(int column) throws SQLException {
        return jdbcMetaData.getColumnTypeName(column);
    }

    public boolean isReadOnly(int column) throws SQLException {
        return jdbcMetaData.isReadOnly(column);
    }

    /**
     * Following JDBC, isWritable means a write may succeed, while isDefinitelyWritable means it
     * will.
     */
    public boolean isWritable(int column) throws SQLException {
        return jdbcMetaData.isWritable(column);
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        return jdbcMetaData.isDefinitelyWritable(column);
    }

    @Override
    public int hashCode() {
        // Matches equals, which also compares the wrapped metadata objects.
        return jdbcMetaData.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NdDbResultSetMetaData))
            return false;

        NdDbResultSetMetaData nativeRSMetaData = (NdDbResultSetMetaData) obj;
        return jdbcMetaData.equals(nativeRSMetaData.jdbcMetaData);
    }

    /**
     * Set once by the constructor, and every method reads through it.
     */
    private ResultSetMetaData jdbcMetaData;
}
