package com.quarilix.objects.base;

/**
 * Base property value constraint interface.
 */
public interface NdExternalPropertyValueConstraint extends NdExternalPropertyConstraint
{
   /**
    * Returns the annotation text for the constraint.
    */
   String getAnnotation();
}
