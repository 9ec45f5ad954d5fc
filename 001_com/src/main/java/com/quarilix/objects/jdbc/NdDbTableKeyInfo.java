package com.quarilix.objects.jdbc;

import com.quarilix.util.NdLocalizedConstants;

import java.io.Serializable;
import java.util.Vector;

/**
* Represents table key info.
*/
public class NdDbTableKeyInfo implements Serializable {


  /**
  * Creates a new instance.
  * @param keyName a key name.
  */
  NdDbTableKeyInfo(String keyName) {

    this.keyName = keyName;
    // The Vector keeps insertion order, so index positions follow the order of addEntry calls, not
    // seqInKey.
    this.entries = new Vector();
  }


  /**
  * Returns a key name.
  * @return a key name.
  */
  public String getKeyName() {

    return this.keyName;
  }


  /**
  * Adds an entry to the key.
  * @param entry a key entry.
  */
  void addEntry(NdDbTableKeyEntryInfo entry) {

    this.entries.addElement(entry);
  }


  /**
  * Returns number of key entries.
  * @return number of key entries.
  */
  public int getNumTableKeyEntryInfos() {

    return this.entries.size();
  }


  /**
  * Returns the indexed key entry info from the list of key entries.
  * @param index zero-indexed position of the key entry to retrieve.
  * @return indexed key entry from the list of key entries.
  */
  public NdDbTableKeyEntryInfo getNthTableKeyEntryInfo(int index) {

    // An index outside 0 to size minus 1 throws ArrayIndexOutOfBoundsException.
    return (NdDbTableKeyEntryInfo) this.entries.elementAt(index);
  }


  /**
  * Converts a table key to string.
  * @return table key description as string.
  */
  public String toString() {

    // With two entries this gives "[2]: (0" + colon + "ColName: A, Seq: 1)(1" + colon + "...)",
    // where the colon comes from NdLocalizedConstants.
    String result = "[" + this.getNumTableKeyEntryInfos() + "]: ";

    for (int i = 0; i < this.getNumTableKeyEntryInfos(); i++) {

      NdDbTableKeyEntryInfo entryInfo = this.getNthTableKeyEntryInfo(i);
      result += "(" + i + NdLocalizedConstants.getColon() + entryInfo.toString() + ")";
    }

    return result;
  }


  private String keyName;
  private Vector entries;
}
