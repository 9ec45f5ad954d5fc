package com.quarilix.objects.jdbc;

/**
* Represents a database stored procedure.
*/
public class NdDbStoredProcInfo implements Cloneable {


  /**
  * Creates a new instance.
  * @param name a stored proc name.
  * @param type a stored proc type.
  * @param catalog a stored proc catalog, {@code null} if none.
  * @param schema a stored proc schema, {@code null} if none.
  */
  NdDbStoredProcInfo(String name, String type, String catalog, String schema) {

    // The argument order is name, type, catalog, schema, which differs from NdDbTableInfo's name,
    // catalog, schema, type.
    this.name = name;
    this.type = type;
    this.schema = schema;
    this.catalog = catalog;
  }


  /**
  * Returns a stored proc name.
  * @return a stored proc name.
  */
  public String getName() {

    return this.name;
  }


  /**
  * Returns a stored proc type.
  * @return a stored proc type.
  */
  public String getType() {

    return this.type;
  }


  /**
  * Returns a catalog to which the stored proc belongs, {@code null} if any.
  * @return a catalog to which the stored proc belongs, {@code null} if any.
  */
  public String getCatalog() {

    return this.catalog;
  }


  /**
  * Returns a schema to which the stored proc belongs, {@code null} if any.
  * @return a schema to which the stored proc belongs, {@code null} if any.
  */
  public String getSchema() {

    return this.schema;
  }


  /**
  * Sets database server instance.
  * @param server database server instance.
  */
  public void setServer(NdDbServer server) {

    // Setting a server does not clear a column cache already filled from an earlier server.
    this.server = server;
  }


  /**
  * Returns an array of columns for the stored proc.
  * @return an array of columns for the stored proc.
  */
  synchronized public NdDbStoredProcColInfo[] getColumnsInfo() {

    // Columns are fetched once and then cached. Without a server, or when the server returns null,
    // the cache stays null and the fetch is tried again on the next call. The method is
    // synchronized so concurrent callers share one fetch.
    if (this.columnsInfoCache == null && this.server != null) {

      this.columnsInfoCache = this.server.getStoredProcColsInfo(this);
    }
    return this.columnsInfoCache;
  }

  /**
  * Converts a stored proc to string.
  * @return a stored proc as string.
  */
  public String toString() {
      
    StringBuffer result = new StringBuffer();
    result.append("Name: " + this.getName() + ", ");
    result.append("Type: " + this.getType());
    return result.toString();
  }


  /**
  * Compares this stored proc against another object for equality.
  * @param obj The object to compare this object to.
  * @return {@code false} if the objects aren't the same type or have different
  *   names.
  *   Otherwise, returns {@code true}.
  */
  public boolean equals(Object obj) {

    // Equality depends on the name alone; catalog, schema and type are ignored.
    if (!(obj instanceof NdDbStoredProcInfo)) {

      return false;
    }

    NdDbStoredProcInfo objProcInfo = (NdDbStoredProcInfo) obj;

    boolean result = false;

    if (this.getName().equals(objProcInfo.getName())) {

      result = true;
    }

    return result;
  }

			 
  /**
  * Returns a hash code consistent with {@link #equals(Object)}.
  * @return a hash code based on the stored proc name.
  */
  public int hashCode() {

    return this.name == null ? 0 : this.name.hashCode();
  }


  /**
  * Copies a stored proc.
  * @return a copy of the stored proc.
  */
  public Object clone() throws CloneNotSupportedException {

    NdDbStoredProcInfo result = (NdDbStoredProcInfo) super.clone();
    // The copy keeps the server but drops the cached columns, so it fetches its own on first use.
    result.columnsInfoCache = null;
    return result;
  }


  private NdDbServer server = null;
  private String name;
  private String catalog;
  private String schema;
  private String type;
  private NdDbStoredProcColInfo[] columnsInfoCache = null;
}
