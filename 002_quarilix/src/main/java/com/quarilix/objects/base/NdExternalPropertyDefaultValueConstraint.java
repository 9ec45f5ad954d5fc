package com.quarilix.objects.base;

/**
 * Default value for a property.
 */
public interface NdExternalPropertyDefaultValueConstraint extends NdExternalPropertyValueConstraint
{
   /**
    * The value to use when none is supplied, typed as Object so any property type fits.
    */
   Object getDefaultValue();
}
