package com.quarilix.objects.base;

/**
 * Specifies an interface for mapping implementation classes to external classes.
 *
 */
public interface NdExternalClassImplementationMapper
{
    /**
      * Gets the external class for an implementation class.
      *
      * @param implementationClass runtime implementation class descriptor
      *
      * @return the external class
      */
    public NdExternalClass getExternalClassForImplementation(NdExternalTypeDescriptor implementationClass);
}
