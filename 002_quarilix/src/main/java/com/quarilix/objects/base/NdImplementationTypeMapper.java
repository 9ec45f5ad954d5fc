package com.quarilix.objects.base;

/**
 * Maps native type names of an imported object model provider to external
 * type descriptors.
 */
public interface NdImplementationTypeMapper
{
   /**
    * Returns the type descriptor which corresponds to the native object name.
    * 
    * @param nativeName The object name as recognized by the native library.
    * @return The external type descriptor or null if the external type
    *       is not mapped.
    */
   NdExternalTypeDescriptor getImplementationType(Object nativeName);
   
   /**
    * Returns true if the native type is a primitive type and does not require
    * conversion in the implementation namespace.
    */
   boolean isPrimitiveType(Object nativeName);
   
   /**
    * Returns the NdExternalTypeDescriptor for a primitive type, or null if
    * primitiveType is false.
    */
   NdExternalTypeDescriptor getPrimitiveTypeDescriptor(Object nativeName);
}
