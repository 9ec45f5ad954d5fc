package com.quarilix.objects.base;

/**
 * Provides type information about custom identity comparison.
 */
public interface NdExternalObjectComparatorTypeInfo
{
  /**
   * Tests whether the specified class is a custom identity comparison class.
   *
   * @param nativeTypeDescriptor the native type descriptor to query.
   *
   * @return whether the class has custom identity comparison.
   */
  public boolean isCustomComparisonClass (Class nativeTypeDescriptor);
}
