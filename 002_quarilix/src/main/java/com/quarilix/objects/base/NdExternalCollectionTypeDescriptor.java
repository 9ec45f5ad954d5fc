package com.quarilix.objects.base;

/**
 * Type descriptor for collections.
 * 
 * All classes that represent collection descriptors should extend from this
 * class. The collection type descriptor keeps the type descriptors of the
 * contained items (and possibly the keys) together with the container's
 * native type descriptor.
 */
public abstract class NdExternalCollectionTypeDescriptor
  extends NdExternalTypeDescriptor
{
  //================================================================= Fields
  static final long serialVersionUID = -8294725648205304174L;

  //============================================= Construction and Destruction
  
  private void validateSelfReferences (NdExternalTypeDescriptor containedType,
                                       NdExternalTypeDescriptor keyType)
  {
    // Thrown when the collection would hold items of its own type, which would make the descriptor
    // refer to itself.
    if (this.equals (containedType))
    {
      throw new IllegalArgumentException (
        NdStrings.formatSingle ("CollectionCannotContainItself",
                                TypeDescriptorFormatter.
                                  describeType (this)));
    }
    // The one-argument constructor passes a null key type, so this check only matters for keyed
    // collections.
    if (this.equals (keyType))
    {
      throw new IllegalArgumentException (
        NdStrings.formatSingle ("CollectionCannotBeKeyedByItself",
                                TypeDescriptorFormatter.
                                  describeType (this)));
    }
  }
  
  protected NdExternalCollectionTypeDescriptor (Class nativeClass, 
                                                Object descriptorKey, 
                                                NdExternalTypeDescriptor containedType)
  {
    // The native type descriptor is a ValueDescriptorKey wrapping the container key and the item
    // type; the getters below cast back to it.
    super (nativeClass, new ValueDescriptorKey (descriptorKey, 
                                                       containedType));
    // Runs after super() because the check compares this descriptor, which must already be built,
    // against the item type.
    this.validateSelfReferences (containedType, null);
  }
  
  protected NdExternalCollectionTypeDescriptor (Class nativeClass, Object descriptorKey, 
                                                NdExternalTypeDescriptor containedType, 
                                                NdExternalTypeDescriptor keyType)
  {
    // Keyed form: the key type is stored in the same ValueDescriptorKey as the item type.
    super (nativeClass, new ValueDescriptorKey (descriptorKey, 
                                                       containedType,
                                                       keyType));
    this.validateSelfReferences (containedType, keyType);
  }
  
  //========================================================== Public Methods
  
  /** Get a descriptor for the contained item type. */
  public NdExternalTypeDescriptor getContainedTypeDescriptor()
  {
    // Relies on the constructors having stored a ValueDescriptorKey as the native type descriptor.
    return ((ValueDescriptorKey)this.getNativeTypeDescriptor()).getTypeDescriptor();
  }

  /** Get a descriptor for the key type, if the collection is keyed.
   */
  public NdExternalTypeDescriptor getKeyTypeDescriptor()
  {
    // Null for a collection built with the unkeyed constructor.
    return ((ValueDescriptorKey)this.getNativeTypeDescriptor()).getKeyTypeDescriptor();
  }

  /** Get the native type descriptor of the container itself.
   */
  public Object getContainerNativeTypeDescriptor()
  {
    // Returns the descriptorKey passed to the constructor, not the ValueDescriptorKey that wraps
    // it.
    return ((ValueDescriptorKey)this.getNativeTypeDescriptor()).getValue();
  }

}
