package com.quarilix.objects.jdbc;

import java.io.Serializable;

/**
* Represents table key entry info.
*/
public class NdDbTableKeyEntryInfo implements Serializable {


  static final long serialVersionUID = 9208882659441980926L;


  /**
  * Creates a new instance.
  * @param colName a column name.
  * @param seqInKey a column sequential number in the key.
  */
  NdDbTableKeyEntryInfo(String colName, int seqInKey) {

    // The sequence number is stored as given; neither its range nor its uniqueness is checked.
    this.columnName = colName;
    this.sequenceInKey = seqInKey;
  }


  /**
  * Returns a name of the key column.
  * @return a name of the key column.
  */
  public String getColumnName() {

    return this.columnName;
  }


  /**
  * Returns a column sequential number in the key.
  * @return a column sequential number in the key.
  */
  public int getSequenceInKey() {

    return this.sequenceInKey;
  }


  /**
  * Converts a table key entry to string description.
  * @return key entry as string description.
  */
  public String toString() {

    StringBuffer result = new StringBuffer();
    result.append("ColName: " + this.getColumnName() + ", ");
    result.append("Seq: " + this.getSequenceInKey());
    return result.toString();
  }


  private String columnName;
  private int sequenceInKey;
}
