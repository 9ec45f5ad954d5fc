/*
 * Describes how a parameter is bound: a type code, a scale and a purpose code for input, output or
 * both. Unlike a bound value it can be changed through setters, and NdDbBoundParameters clones
 * each one when copying itself so such changes stay within one copy.
 */
package com.quarilix.objects.jdbc;

import java.io.Serializable;

/**
 * <pre>
 *	This class describes a value of a bound value class.
 * </pre>
 */
public class NdDbBoundValueInfo
  implements Serializable, Cloneable
{
  static final long serialVersionUID = 8619852353720228872L;
  public static final int PURPOSE_IN = 0;

  public static final int PURPOSE_IN_OUT = 1;

  public static final int PURPOSE_OUT = 2;

  private int purpose;

  private int type;

  private int scale;

  public NdDbBoundValueInfo(int type, int scale, int purpose)
  {
    this.type = type;

    this.scale = scale;

    this.purpose = purpose;
  }

  /**
   * Purpose defaults to PURPOSE_IN.
   */
  public NdDbBoundValueInfo(int type, int scale)
  {
    this(type, scale, 0);
  }

  /**
   * A shallow copy suffices because every field is a primitive.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public int getPurpose() {
    return this.purpose;
  }

  public void setPurpose(int purpose) {
    this.purpose = purpose;
  }

  public int getType() {
    return this.type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getScale() {
    return this.scale;
  }

  public void setScale(int scale) {
    this.scale = scale;
  }
}
