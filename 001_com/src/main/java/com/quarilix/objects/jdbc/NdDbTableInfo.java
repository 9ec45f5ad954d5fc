package com.quarilix.objects.jdbc;

import com.quarilix.util.NdComparable;

import java.io.Serializable;

/**
* Represents the db table.
*/
public class NdDbTableInfo implements Cloneable, Serializable, NdComparable {


  static final long serialVersionUID = 4311008592628861554L;
  
  
  /**
  * Creates a new instance.
  * @param name a table name.
  * @param catalog a table catalog, <code>null</code> if any.
  * @param schema a table schema, <code>null</code> if any.
  * @param type a table type, <code>null</code> if any.
  */
  NdDbTableInfo(String name, String catalog, String schema, String type) {

    this.name = name;
    this.catalog = catalog;
    this.schema = schema;
    this.type = type;
    // The alias starts out equal to the name, so equals effectively compares name with name until
    // an alias is set.
    this.aliasName = name;
  }
  

  /**
  * Creates a new instance.
  * @param name a table name.
  */
  public NdDbTableInfo(String name) {

    // The public constructor uses empty strings, not null, for catalog, schema and type.
    this(name, "" , "", "");
  }


  /**
  * Returns a table name.
  * @return a table name.
  */
  public String getName() {

    return this.name;
  }


  /**
  * Returns a table alias.
  * @return a table alias.
  */
  public String getAliasName() {

    return this.aliasName;
  }


  /**
  * Sets a table alias.
  * @param alias a table alias.
  */
  public void setAliasName(String alias) {

    // A null alias is ignored, so the alias can be replaced but never cleared.
    if (alias != null) {
      this.aliasName = new String(alias);
    }
  }


  /**
  * Returns a catalog to which a table belongs, <code>null</code> if any.
  * @return a catalog to which a table belongs, <code>null</code> if any.
  */
  public String getCatalog() {

    return this.catalog;
  }


  /**
  * Sets a catalog to which the table belongs.
  * @param catalog a catalog to which the table belongs.
  */
  public void setCatalog(String catalog) {

    this.catalog = catalog;
  }


  /**
  * Returns a schema to which a table belongs, <code>null</code> if any.
  * @return a schema to which a table belongs, <code>null</code> if any.
  */
  public String getSchema() {

    return this.schema;
  }


  /**
  * Sets a schema to which a table belongs.
  * @param schema a table schema.
  */
  public void setSchema(String schema) {

    this.schema = schema;
  }


  /**
  * Returns a table type, <code>null</code> if any.
  * @return a table type, <code>null</code> if any.
  */
  public String getType() {

    return this.type;
  }


  /**
  * Sets a table type.
  * @param type a table type.
  */
  public void setType(String type) {

    this.type = type;
  }


  /**
  * Sets database server instance.
  * @param server database server instance.
  */
  public void setServer(NdDbServer server) {

    this.server = server;
  }


  /**
  * Returns an array of columns for the table, <code>null</code> if no
  * server is set.
  * @return an array of columns for the table.
  */
  public NdDbTableColInfo[] getColumnsInfo() {

    // Columns are loaded lazily. A null result, or a missing server, is retried on the next call.
    // Unlike NdDbStoredProcInfo this method is not synchronized.
    if (this.columnsInfoCache == null && this.server != null) {

      this.columnsInfoCache = this.server.getTableColsInfo(this);
    }
    return this.columnsInfoCache;
  }


  /**
  * Returns primary key for the table, null if there is no primary key for the
  * table. The lookup is done only once.
  * @return primary key for the table, null if there is no primary key for the
  * table.
  */
  public NdDbTablePrimaryKeyInfo getPrimaryKeyInfo() {

    // The loaded flag records that a lookup was attempted, so a table with no primary key (a null
    // result) is not queried again. The flag is also set when no server is present, so calling
    // setServer later does not bring on a lookup.
    if (this.primaryKeyInfoCache == null && !this.primaryKeyLoaded) {

      if (this.server != null) {

        this.primaryKeyInfoCache = this.server.getPrimaryKeyInfo(this);
      }
      this.primaryKeyLoaded = true;
    }

    return this.primaryKeyInfoCache;
  }


  /**
  * Returns an array of exported keys for the table or null
  * if the table has no exported keys. The lookup is done only once.
  * @return an array of exported keys for the table or null
  * if the table has no exported keys.
  */
  public NdDbTableExportedKeyInfo[] getExportedKeysInfo() {

    // The same one-time rule as for the primary key applies: a null result or a missing server is
    // final.
    if (this.exportedKeysInfoCache == null && !this.exportedKeysLoaded) {

      if (this.server != null) {

        this.exportedKeysInfoCache =
          this.server.getExportedKeysInfo(this);
      }
      this.exportedKeysLoaded = true;
    }

    return this.exportedKeysInfoCache;
  }


  /**
  * Returns an array of imported keys for the table or null
  * if the table has no imported keys. The lookup is done only once.
  * @return an array of imported keys for the table or null
  * if the table has no imported keys.
  */
  public NdDbTableImportingKeyInfo[]
    getImportingKeysInfo() {

    // The same one-time rule as for the primary key applies.
    if (this.importingKeysInfoCache == null && !this.importingKeysLoaded) {

      if (this.server != null) {

        this.importingKeysInfoCache =
          this.server.getImportingKeysInfo(this);
      }
      this.importingKeysLoaded = true;
    }

    return this.importingKeysInfoCache;
  }


  /**
  * Converts a table to string.
  * @return table description as string.
  */
  public String toString() {

    StringBuffer result = new StringBuffer();
    result.append("Name: " + this.getName() + ", ");
    result.append("Catalog: " + this.getCatalog() + ", ");
    result.append("Schema: " + this.getSchema() + ", ");
    result.append("Alias: " + this.getAliasName());
    return result.toString();
  }


  /**
  * Compares this table against another object for equality.
  * @param obj The object to compare this object to.
  * @return {@code false} if the objects aren't the same type or have different
  *   names or aliases.
  *   Otherwise, returns <b>true</b>.
  */
  public boolean equals(Object obj) {

    if (!(obj instanceof NdDbTableInfo)) {

      return false;
    }

    NdDbTableInfo objTableInfo = (NdDbTableInfo) obj;

    boolean result = false;

    // Tables are equal only when both name and alias match; catalog and schema are ignored. A null
    // alias is possible only when the name was null.
    if (this.getName().equals(objTableInfo.getName())) {

      if (this.getAliasName() == null) {

        if (objTableInfo.getAliasName() == null) {

          result = true;
        }
      }
      else {

        if (objTableInfo.getAliasName() != null &&
          this.getAliasName().equals(objTableInfo.getAliasName())) {

          result = true;
        }
      }
    }

    return result;
  }


  /**
  * Returns a hash code based on the table name and alias.
  * @return a hash code for this table.
  */
  public int hashCode() {

    int result = (this.getName() == null) ? 0 : this.getName().hashCode();
    return 31 * result +
      ((this.getAliasName() == null) ? 0 : this.getAliasName().hashCode());
  }


  /**
  * Compares this table against another object by table name.
  * @param comparable The object to compare this object to.
  * @return the result of comparing the table names; 1 if the other object is
  * not a table or has no name while this table has one, 0 if this table has
  * no name.
  */
  public int compareTo(NdComparable comparable) {

    Object none = null;
    
    if (comparable instanceof NdDbTableInfo) {

      NdDbTableInfo objTableInfo = (NdDbTableInfo) comparable;

      // Examples: "A" against "B" gives a negative value, "A" against a null name gives 1, and a
      // null name against anything gives 0.
      if (this.name != null && objTableInfo.getName() != null) {

        return this.name.compareTo(objTableInfo.getName());
      }
      else if (this.name != null) {

        return 1;
      }
      else {

        return 0;
      }
    }
    else {

      // Any object that is not a table compares as smaller than this one.
      return 1;
    }
  }


  /**
  * Copies a table.
  * @return a copy of the table.
  */
  public Object clone() throws CloneNotSupportedException {

    NdDbTableInfo result = (NdDbTableInfo) super.clone();
    // Cached results are dropped so the copy does not share arrays with the original, while the
    // server reference is kept.
    result.columnsInfoCache = null;
    result.primaryKeyInfoCache = null;
    result.exportedKeysInfoCache = null;
    result.importingKeysInfoCache = null;
    result.primaryKeyLoaded = false;
    result.exportedKeysLoaded = false;
    result.importingKeysLoaded = false;
    return result;
  }


  private NdDbServer server = null;
  private String name, aliasName, catalog, schema, type;
  private NdDbTableColInfo[] columnsInfoCache = null;
  private NdDbTablePrimaryKeyInfo primaryKeyInfoCache = null;
  private NdDbTableExportedKeyInfo[] exportedKeysInfoCache = null;
  private NdDbTableImportingKeyInfo[] importingKeysInfoCache = null;
  private boolean primaryKeyLoaded = false;
  private boolean exportedKeysLoaded = false;
  private boolean importingKeysLoaded = false;
}
