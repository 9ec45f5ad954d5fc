/*
 * Pairs a parameter value with its name, its descriptor and the type, scale and purpose codes used
 * to bind it. Every field is set once in a constructor and only read afterwards; the shorter
 * constructors fill the missing parts with a null name and info and a zero scale and purpose.
 */
package com.quarilix.objects.jdbc;

/**
 * <pre>
 *	This class associates a value with information describing a value 
 *	of a bound value class.
 * </pre>
 */
public class NdDbBoundValue
{

  private String name;

  private NdDbBoundValueInfo info;

  private Object value;

  private int type;

  private int scale;

  private int purpose;

  public NdDbBoundValue(Object value, int type)
  {
    this(value, type, 0, 0);
  }

  public NdDbBoundValue(Object value, int type, int scale)
  {
    this(value, type, scale, 0);
  }

  public NdDbBoundValue(Object value, int type, int scale, int purpose)
  {
    this(null, value, type, scale, purpose);
  }

  public NdDbBoundValue(NdDbBoundValueInfo info, Object value, int type, int scale,
    int purpose)
  {
    this((String)null, info, value, type, scale, purpose);
  }

  public NdDbBoundValue(String name, NdDbBoundValueInfo info, Object value, int type, 
    int scale, int purpose)
  {
    this.name = name;
    this.info = info;
    this.value = value;
    this.type = type;
    this.scale = scale;
    this.purpose = purpose;
  }

  /**
   * Copies everything except the value from an existing bound value, giving a new value with the
   * same binding details.
   */
  NdDbBoundValue(NdDbBoundValue oldValue, Object value) {
    this(oldValue.getName(), oldValue.getInfo(), value, oldValue.getType(), oldValue.getScale(), 
      oldValue.getPurpose());
  }

  public String getName() {
    return this.name;
  }

  public NdDbBoundValueInfo getInfo() {
    return this.info;
  }

  public int getPurpose() {
    return this.purpose;
  }

  public Object getValue() {
    return this.value;
  }

  public int getType() {
    return this.type;
  }

  public int getScale() {
    return this.scale;
  }
}
