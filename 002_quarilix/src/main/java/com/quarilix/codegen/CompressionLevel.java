/*
 * Integer compression-level constants, with -1 meaning unset, plus a getter for the current level.
 */
package com.quarilix.codegen;

public interface CompressionLevel {
  public static final int UNSET        = -1;
  public static final int NONE         =  0;
  public static final int LOW          =  1;
  public static final int HIGH         =  2;

  public int getLevel();
}
