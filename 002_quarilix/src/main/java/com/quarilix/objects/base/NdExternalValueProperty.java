package com.quarilix.objects.base;

/**
 * Interface used to identify a simple value property in a native class.
 */
public interface NdExternalValueProperty extends NdExternalProperty
{
   /** Simple property name reserved for referencing the value of an object. */
   String VALUE_PROPERTY_NAME = "$value";

   /**
    * Returns the implementation property to which this property is aliased, if
    * any.
    */
   String getAliasedPropertyName();
}
