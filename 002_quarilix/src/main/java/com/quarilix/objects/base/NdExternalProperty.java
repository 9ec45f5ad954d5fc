package com.quarilix.objects.base;

/**
 * Describes a property in an external object.
 */
public interface NdExternalProperty
  extends NdExternalMember
{
  //========================================================== Public Methods

  public boolean isBound ();

  /** Gets a descriptor indicating the type of this property. */
  public NdExternalTypeDescriptor getPropertyType ();

  /** Gets an array that may contain property constraints. */
  public NdExternalPropertyConstraint [] getPropertyConstraints ();

  /** Gets a reference to the read method. */
  public NdExternalMethod getReadMethod ();

  /** Gets a reference to the write method.
   */
  public NdExternalMethod getWriteMethod ();
  /**
   * @return whether the property is final.
   */
  public boolean isFinal ();

  /**
   * @return whether the property's value may be cached.
   */
  public boolean isCacheable ();

  /**
   * Determines whether an assignment to this property is made by value
   * rather than by reference.
   *
   * @param existingValue the existing value of the property.
   * @return whether the assignment is made by value.
   */
  public boolean isObjectAssignmentByValue (Object existingValue);

  /**
   * A flag read by callers of the property.
   */
  public boolean isSetOperationProperty ();
}
