package com.quarilix.objects.base;

/**
 * Enumerated value set of the property constraint.
 */
public interface NdExternalPropertyEnumerationValueConstraint extends NdExternalPropertyValueConstraint
{
   NdExternalEnumerationValue[] getEnumeratedValues();
   /**
    * Gives the same enumeration as getEnumeratedValues, in string form.
    */
   String[] getEnumeratedValueStrings();
}
