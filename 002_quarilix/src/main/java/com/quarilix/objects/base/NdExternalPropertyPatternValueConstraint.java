/*
 * Declares a property value constraint carrying a pattern string, plus the annotation text
 * inherited from the base value-constraint interface.
 */
package com.quarilix.objects.base;

/**
 * A value pattern.
 */
public interface NdExternalPropertyPatternValueConstraint extends NdExternalPropertyValueConstraint
{
   String getPattern();
}
