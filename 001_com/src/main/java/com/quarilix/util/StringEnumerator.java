package com.quarilix.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A class that allows a callee to enumerate a list of strings,
 * given an enumerator.
 */
public class StringEnumerator
{
  public static final String REVISION="$Revision$";
  Enumeration enumeration;
  /**
   * Package-private, so only classes in this package can wrap an enumeration.
   */
  StringEnumerator(Enumeration e)
  {
    enumeration = e;
  }
  /**
   * Throws ClassCastException if the enumeration yields a non-String.
   */
  public String nextString()
    throws NoSuchElementException
  {
    return (String) enumeration.nextElement();
  }

  public boolean hasNext()
  {
    return enumeration.hasMoreElements();
  }
}
