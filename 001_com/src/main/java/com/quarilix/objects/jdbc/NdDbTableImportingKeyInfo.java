package com.quarilix.objects.jdbc;

import java.io.Serializable;

/**
* Represents explicitly imported key.
*/
public class NdDbTableImportingKeyInfo implements Serializable {


  static final long serialVersionUID = 4667490261279568578L;


  /**
  * Creates a new instance.
  * @param keyName imported key name.
  * @param importingKeyEntry an importing key entry.
  * @param importedKeyColumn an imported key column.
  * @param tableInfo a table to which the imported key column belongs.
  */
  NdDbTableImportingKeyInfo(String keyName,
    NdDbTableKeyEntryInfo importingKeyEntry, String importedKeyColumn,
    NdDbTableInfo tableInfo) {

    this.keyName = keyName;
    // The entry is copied into a new instance, so later use of the caller's object has no effect
    // here. importingKeyEntry must not be null.
    this.importingKeyEntryInfo = new NdDbTableKeyEntryInfo(
      importingKeyEntry.getColumnName(), importingKeyEntry.getSequenceInKey());
    this.importedKeyColumn = importedKeyColumn;
    // This is a detached table with only name, catalog and schema and an empty type. It has no
    // server, so its lazy lookups return null. tableInfo must not be null.
    this.importedTableInfo = new NdDbTableInfo(tableInfo.getName(),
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
  * Returns an importing key entry info.
  * @return an importing key entry info.
  */
  public NdDbTableKeyEntryInfo getImportingKeyEntryInfo() {

    return this.importingKeyEntryInfo;
  }


  /**
  * Returns a name of an imported column.
  * @return a name of an imported column.
  */
  public String getImportedKeyColumn() {

    return this.importedKeyColumn;
  }


  /**
  * Returns a table to which the column belongs.
  * @return a table to which the column belongs.
  */
  public NdDbTableInfo getImportedTableInfo() {

    return this.importedTableInfo;
  }


  /**
  * Converts a table explicitly imported key to string.
  * @return table explicitly imported key description as string.
  */
  public String toString() {

    StringBuffer result = new StringBuffer();
    result.append("Importing key entry: " + this.getImportingKeyEntryInfo().toString() + ", ");
    result.append("Imported table: " + this.getImportedTableInfo().toString() + ", ");
    result.append("Imported column: " + this.getImportedKeyColumn());
    return result.toString();
  }


  private String keyName;
  private NdDbTableKeyEntryInfo importingKeyEntryInfo;
  private String importedKeyColumn;
  private NdDbTableInfo importedTableInfo;
}
