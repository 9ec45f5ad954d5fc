/*
 * Wraps one object and forwards hashing, equality and text to it, so a wrapper equals both another
 * wrapper around an equal value and the bare value itself.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSupportJavaClass;

/**
 * A base primitive.
 */
public class NdExternalPrimitive
  implements NdExternalPassThrough, NdSupportJavaClass
{
  private Object object;

  protected NdExternalPrimitive (Object object)
  {
    this.object = object;
  }

  public Object getObject ()
  {
    return this.object;
  }

  /**
   * Expects a non-null wrapped object, since this and toString call it directly.
   */
  public int hashCode ()
  {
    return this.object.hashCode ();
  }

  public boolean equals (Object obj)
  {
    return obj instanceof NdExternalPrimitive ?
      NdBaseObject.areEqual (this.object, 
                              ((NdExternalPrimitive)obj).object) :
      NdBaseObject.areEqual (this.object, obj);
  }

  public String toString ()
  {
    return this.object.toString ();
  }
}
