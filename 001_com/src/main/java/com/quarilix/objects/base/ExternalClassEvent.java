package com.quarilix.objects.base;

import java.util.EventObject;

// The event of an external class being added or removed with the NdExternalClassProvider.
public class ExternalClassEvent extends EventObject
{
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////    Static Initialization
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // This is event fires when this object is added.
  public static final int TYPE_ADDED = 0;

  // This is event fires when this object is removed.
  public static final int TYPE_REMOVED = 1;

  // This is event fires when all the types are removed.
  public static final int TYPE_REMOVE_ALL = 2;

  // Same value as TYPE_ADDED.
  public static final int TYPE_ADDED_ALIAS = 0;

  // Same value as TYPE_REMOVE_ALL.
  public static final int TYPE_REMOVE_ALL_ALIAS = 2;

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////    Public methods
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // Creates a new instance of a class.
  public ExternalClassEvent(NdExternalClassProvider source, int type, NdExternalClass externalClass)
  {
    super(source);
    this.type = type;
    this.externalClass = externalClass;
  }

  // Gets the event type. This might indicate an external class being either added or removed from the find external class
  // resolver.
  public int getType()
  {
    return this.type;
  }

  // Gets the name of the event type.
  public String getTypeName()
  {
    String result = null;
    switch (type)
    {
      case TYPE_ADDED:
        result = "EXTERNAL_CLASS_ADDED";
        break;
      case TYPE_REMOVED:
        result = "EXTERNAL_CLASS_REMOVED";
        break;
      case TYPE_REMOVE_ALL:
        result = "EXTERNAL_CLASS_REMOVE_ALL";
        break;
      default:
        // Type codes outside the three constants are not rejected by the constructor, so they end
        // up here.
        result = "unknown type";
        break;
    }
    return result;
  }

  // Describes the event type, the source and, if present, the external class.
  public String toString()
  {
    String result = this.getClass().getName() + "[" + getTypeName() + "] on " + getSource();
    if (externalClass != null)
    {
      result += ".\nExternal class name = " + externalClass.getName();
    }
    return result;
  }

  // Gets the added or removed class.
  public NdExternalClass getExternalClass()
  {
    return externalClass;
  }

  // Gets the provider where the event occured.
  public NdExternalClassProvider getExternalClassProvider()
  {
    return (NdExternalClassProvider)getSource();
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////    Private and Protected types
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // The type indicates whether the class was added or removed.
  private int type = 0;
  // The class type linked to the event.
  private transient NdExternalClass externalClass = null;
}
