/*
 * Hands actions and additionalArgActions unchanged to CollectionFeatureDescriptor and adds no
 * state of its own.
 */
package com.quarilix.objects.java;

public class EnumerationMethodFeature extends CollectionFeatureDescriptor
    implements NdCollectionEnumerationMethodFeatureDescriptor
{

  public EnumerationMethodFeature(int actions, Integer[] additionalArgActions)
  {
    super(actions, additionalArgActions);
  }
}
