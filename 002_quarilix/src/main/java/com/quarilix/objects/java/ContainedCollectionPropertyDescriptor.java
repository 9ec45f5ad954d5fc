/*
 * Marks a property, described by a primary and a secondary accessor method, as a contained
 * collection, passing all four arguments unchanged to its parent.
 */
package com.quarilix.objects.java;

import java.lang.reflect.Method;

public class ContainedCollectionPropertyDescriptor
    extends PropertyMethodDescriptor
    implements NdCollectionIsContainedPropertyFeatureDescriptor 
{
  public ContainedCollectionPropertyDescriptor (
    int category, Integer[] dimensionPermutation,
    Method primary, Method secondary) {
    super (category, dimensionPermutation, primary, secondary);
  }
}
