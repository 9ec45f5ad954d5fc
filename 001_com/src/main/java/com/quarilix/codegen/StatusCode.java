/*
 * Lets a status report a level: NOT_SET (-1) marks none, and levels run from 0 to 2.
 */
package com.quarilix.codegen;

public interface StatusCode
  {
  public static final int NOT_SET = -1;
  public static final int LEVEL_0 = 0;
  public static final int LEVEL_1 = 1;
  public static final int LEVEL_2 = 2;

  public int getLevel();
  }
