/*
 * Describes a collection factory method on top of the actions kept by CollectionFeatureDescriptor.
 * It holds a typed factory descriptor fixed at construction, and a second factory descriptor that
 * stays null until package code calls setFactoryMethodDescriptor. The three-argument constructor
 * delegates with null partitionArgActions.
 */
package com.quarilix.objects.java;

public class FactoryMethodFeature extends CollectionFeatureDescriptor implements
    NdCollectionFactoryMethodFeatureDescriptor
{

  void setFactoryMethodDescriptor(
      NdCollectionFactoryMethodDescriptor factoryMethodDescriptor)
  {
    this.factoryMethodDescriptor = factoryMethodDescriptor;
  }

  private NdCollectionFactoryMethodDescriptor typedFactoryMethodDescriptor;

  private NdCollectionFactoryMethodDescriptor factoryMethodDescriptor;

  private Integer[] additionalArgActions;

  public FactoryMethodFeature(int actions, Integer[] additionalArgActions,
      NdCollectionFactoryMethodDescriptor typedFactoryMethodDescriptor)
  {
    this(actions, additionalArgActions, typedFactoryMethodDescriptor, null);
  }

  public FactoryMethodFeature(int actions, Integer[] additionalArgActions,
      NdCollectionFactoryMethodDescriptor typedFactoryMethodDescriptor,
      Integer[] partitionArgActions)
  {
    super(actions, additionalArgActions);
    this.typedFactoryMethodDescriptor = typedFactoryMethodDescriptor;
    // This field is filled from partitionArgActions, not from the additionalArgActions parameter
    // given to the superclass. getAdditionalArgActions therefore returns that array, or an empty
    // one when it was null.
    this.additionalArgActions = partitionArgActions != null ? partitionArgActions
        : new Integer[0];
  }

  /**
   * Returns null unless setFactoryMethodDescriptor has been called.
   */
  public NdCollectionFactoryMethodDescriptor getFactoryMethodDescriptor()
  {
    return factoryMethodDescriptor;
  }

  public NdCollectionFactoryMethodDescriptor getTypedFactoryMethodDescriptor()
  {
    return typedFactoryMethodDescriptor;
  }

  public Integer[] getAdditionalArgActions()
  {
    return additionalArgActions;
  }
}
