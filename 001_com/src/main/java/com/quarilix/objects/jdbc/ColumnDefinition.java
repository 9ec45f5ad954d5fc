package com.quarilix.objects.jdbc;

/**
 * Maintains a relationship between an object (map) field definition, a
 * database (relational) column, and a Java data member that represents a value.
 */
class ColumnDefinition {
    ColumnDefinition(String name, NdDbMapColInfo[] colInfo) {
        // With no declaration, getDeclaration returns just the column name.
        this(name, null, colInfo);
    }

    ColumnDefinition(String name, String declaration, NdDbMapColInfo[] colInfo) {
        this.name = name;
        this.type = declaration;
        this.colInfos = colInfo;
    }

    /**
     * Returns the SQL declaration for a single field/column pair. This may
     * include a "CREATE TABLE" style type and length.
     */
    String getDeclaration() {
        // An empty or null type gives the bare name; otherwise for example "ID INTEGER" for name
        // ID and type INTEGER.
        String declaration =
          (type == null || type.length() == 0) ? name : name + " " + type;
        return declaration;
    }

    /** Returns the SQL name to which a field is mapped. */
    String getName() {
        return name;
    }

    /** Returns the SQL "CREATE TABLE" type.*/
    String getType() {
        return type;
    }

    /** Returns the Map Field ( Blaze Objects column information. */
    NdDbMapColInfo[] getColInfos() {
        // The array itself is returned, not a copy, so changes by the caller are seen here.
        return colInfos;
    }

    /** The SQL column name. */
    private String name;

    /** The SQL "CREATE TABLE" type */
    private String type;

    /** The Map Object identification. */
    private NdDbMapColInfo[] colInfos;
}
