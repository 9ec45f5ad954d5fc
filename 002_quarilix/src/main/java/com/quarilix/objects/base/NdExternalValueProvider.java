package com.quarilix.objects.base;

/**
 * This interface is used to obtain the default value for a property.
 */
public interface NdExternalValueProvider
{
   /**
    * Returns the default value of a value property.
    */
   Object getExternalValue(String valuePropertyName);
}
