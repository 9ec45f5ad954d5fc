package com.quarilix.util;

/**
  * An array of strings. The compare ignores case for the strings within
  * the array, while equals is case sensitive.
  */
public class NdStringArray extends NdArray {

  static final long serialVersionUID = -4185591800276882118L;

  public NdStringArray () {

  }

  /**
   * Ordering ignores case, so "abc" and "ABC" compare as equal when sorting, though equals still
   * tells them apart.
   */
  public int compare(Object x, Object y) {

    String a = (String)x;
    String b = (String)y;

    return(NdBaseObject.compareStringsIgnoreCase(a, b));
  }

  /**
   * Equal only when the other object is also an NdStringArray with the same strings,
   * case-sensitive, in the same order; hashCode is not overridden here.
   */
  public boolean equals (Object o) {
    if( o instanceof NdStringArray) {
      NdStringArray sa = (NdStringArray) o;
      int size = sa.count();
      if( this.count() == size ) {
        for( int i=0; i<size; i++) {
          if( !((String)get(i)).equals((String)sa.get(i)) ) {
            return(false);
          }
        }// for
        return(true);
      }
      else {
        return(false);
      }
    }
    else {
      return(false);
    }
  }

}
