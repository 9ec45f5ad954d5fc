package com.quarilix.objects.jdbc;

import java.io.Serializable;
import java.util.Hashtable;

/**
* Represents primary key info.
*/
public class NdDbTablePrimaryKeyInfo extends NdDbTableKeyInfo
  implements Serializable {


  static final long serialVersionUID = 4829625311993751946L;


  /**
  * Creates a new instance.
  * @param keyName a key name.
  */
  public NdDbTablePrimaryKeyInfo(String keyName) {

    super(keyName);
  }


  /**
  * Adds an entry to the primary key.
  * @param entry a primary key entry.
  */
  void addEntry(NdDbTableKeyEntryInfo entry) {

    // The map is created on the first add, so a key with no entries holds null here.
    if (this.entriesByColumn == null) {

      this.entriesByColumn = new Hashtable();
    }

    // Entries go into the inherited list and into this map, keyed by column name, for
    // containsColumn. A null column name throws NullPointerException from Hashtable.
    super.addEntry(entry);
    this.entriesByColumn.put(entry.getColumnName(), entry);
  }


  /**
  * Checks if a key contains a given column.
  * @param colName a column name.
  * @return {@code true} if a key contains a given column, {@code false}
  *   otherwise.
  */
  public boolean containsColumn(String colName) {

    // Returns false both before any entry is added and when colName is absent.
    return this.entriesByColumn != null && this.entriesByColumn.get(colName) != null;
  }


  private Hashtable entriesByColumn;
}
