package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

// A key made of a target object and one or two type descriptors.
class TypeDescriptorPair implements Serializable
{
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////  Construction/Finalization/Dispose
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // Initialize the pair with a target and a descriptor. Both values must be non-null.
  TypeDescriptorPair(Object target, NdExternalTypeDescriptor primaryDescriptor)
  {
    this.target = target;
    this.primaryDescriptor = primaryDescriptor;
    this.secondaryDescriptor = null;
  }

  // Initialize the pair with a target and two descriptors. The target and the primary descriptor must be non-null,
  // the secondary descriptor may be null.
  TypeDescriptorPair(Object target, NdExternalTypeDescriptor primaryDescriptor,
    NdExternalTypeDescriptor secondaryDescriptor)
  {
    this.target = target;
    this.primaryDescriptor = primaryDescriptor;
    this.secondaryDescriptor = secondaryDescriptor;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////  Private and Protected methods
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // Get the target object.
  Object getTarget()
  {
    return target;
  }

  // Get the primary descriptor.
  NdExternalTypeDescriptor getPrimaryDescriptor()
  {
    return primaryDescriptor;
  }

  // Get the secondary descriptor, which may be null.
  NdExternalTypeDescriptor getSecondaryDescriptor()
  {
    return secondaryDescriptor;
  }

  // Combine the hash codes of the components.
  public int hashCode()
  {
    // Each hash code is halved before the two are added, which keeps their sum within the int
    // range.
    int hashCode = (target.hashCode() / 2) + (primaryDescriptor.hashCode() / 2);
    if (secondaryDescriptor != null)
    {
      // The combined hash is halved again, so the secondary descriptor carries about as much
      // weight as the first two together.
      hashCode = (hashCode / 2) + (secondaryDescriptor.hashCode() / 2);
    }
    return hashCode;
  }

  // Compare the components of this object.
  public boolean equals(Object obj)
  {
    boolean result = false;
    if (obj instanceof TypeDescriptorPair)
    {
      TypeDescriptorPair other = (TypeDescriptorPair)obj;
      // Equality compares all three parts null-safely, so two pairs without a secondary descriptor
      // can still be equal.
      result = NdBaseObject.areEqual(other.target, target);
      if (result)
      {
        result = NdBaseObject.areEqual(other.primaryDescriptor, primaryDescriptor);
      }
      if (result)
      {
        result = NdBaseObject.areEqual(other.secondaryDescriptor, secondaryDescriptor);
      }
    }
    return result;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////  Private and Protected types
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // The target object.
  private transient Object target;
  // The primary descriptor.
  private NdExternalTypeDescriptor primaryDescriptor;
  // The optional secondary descriptor.
  private NdExternalTypeDescriptor secondaryDescriptor;

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////  Serialization support
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // The version number for this class for Java-based serialization.
  static final long serialVersionUID = 2266625539006716298L;

  // Writes the fields, then the transient target through the serialization support.
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    // The target is transient, so it is written after the default fields by the separate
    // serialization support.
    NdDotNETLib.defaultWriteObjectHelper(out, this);
    NdDotNETLib.getJavaSerializationSupport().writeObject(out, target);
  }

  // Reads the fields, then the transient target through the serialization support.
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // The fields must be read in the same order they were written: first the default fields, then
    // the target.
    NdDotNETLib.defaultReadObjectHelper(in, this);
    target = NdDotNETLib.getJavaSerializationSupport().readObject(in);
  }
}
