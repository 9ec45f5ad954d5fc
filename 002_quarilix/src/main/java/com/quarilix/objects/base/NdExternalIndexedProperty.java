package com.quarilix.objects.base;

/**
 * Represents an indexed or array property.  The parameters to each of the
 * access methods are the indices.
 */
public interface NdExternalIndexedProperty
  extends NdExternalProperty
{
  /** Determine the number of indices required to dereference elements in this
   * array.
   */
  public int getNumDimensions ();

  /** Get an array of parameters describing the indices used.
   */
  public NdExternalParameter [] getIndices ();
  
}
