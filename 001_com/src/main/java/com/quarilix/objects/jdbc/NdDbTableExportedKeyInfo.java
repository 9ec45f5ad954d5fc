package com.quarilix.objects.jdbc;

import java.io.Serializable;

/**
* Represents explicitly exported key info.
*/
public class NdDbTableExportedKeyInfo implements Serializable {


  static final long serialVersionUID = -4669714769966056867L;


  /**
  * Creates a new instance.
  * @param keyName exported key name.
  * @param exportedKeyColumn exported key column.
  * @param importingKeyEntry an importing key entry.
  * @param tableInfo a table to which the importing key column belongs.
  */
  NdDbTableExportedKeyInfo(
    String keyName, String exportedKeyColumn,
    NdDbTableKeyEntryInfo importingKeyEntry, NdDbTableInfo tableInfo) {

    this.keyName = keyName;
    // The entry is kept by reference. NdDbTableImportingKeyInfo makes a copy instead.
    this.importingKeyEntryInfo = importingKeyEntry;
    this.exportedKeyColumn = exportedKeyColumn;
    // Only name, catalog and schema are copied into a new table, with an empty type. The copy has
    // no server, so its lazy lookups return null, and later alias or server changes on tableInfo
    // are not seen. tableInfo must not be null.
    this.importingTableInfo = new NdDbTableInfo(tableInfo.getName(),
      tableInfo.getCatalog(), tableInfo.getSchema(), "");
  }


  /**
  * Returns a key name.
  * @return a key name.
  */
  public String getKeyName() {

    return this.keyName;
  }


  /**
  * Returns an exported key column.
  * @return an exported key column.
  */
  public String getExportedKeyColumn() {

    return this.exportedKeyColumn;
  }


  /**
  * Returns an importing key entry info.
  * @return an importing key entry info.
  */
  public NdDbTableKeyEntryInfo getImportingKeyEntryInfo() {

    return this.importingKeyEntryInfo;
  }


  /**
  * Returns a table which refers to the key.
  * @return a table which refers to the key.
  */
  public NdDbTableInfo getImportingTableInfo() {

    return this.importingTableInfo;
  }


  /**
  * Converts a table explicitly exported key to string.
  * @return table explicitly exported key description as string.
  */
  public String toString() {

    StringBuffer result = new StringBuffer();
    result.append("Exported key: " + this.getKeyName() + " ");
    result.append("Exported column: " + this.getExportedKeyColumn() + ", ");
    result.append("Referred to by table: " + this.getImportingTableInfo().toString());
    return result.toString();
  }


  private String keyName;
  private String exportedKeyColumn;
  private NdDbTableKeyEntryInfo importingKeyEntryInfo;
  private NdDbTableInfo importingTableInfo;
}
