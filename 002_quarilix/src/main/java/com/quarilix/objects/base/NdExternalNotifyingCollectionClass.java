package com.quarilix.objects.base;

import java.beans.PropertyChangeListener;

/**
 * Implemented by notifying collection classes, which also implement
 * {@link NdExternalCollectionClass}.
 */
public interface NdExternalNotifyingCollectionClass
  extends NdExternalCollectionClass
{
  //========================================================== Public Methods

  /**
   * Adds the <code>PropertyChangeListener</code> for the collection.
   * @param listener  the PropertyChangeListener to be added
   */
  public void addCollectionPropertyChangeListener
    (PropertyChangeListener listener);

  /**
   * Removes a <code>PropertyChangeListener</code> for a collection.
   * @param listener  the PropertyChangeListener to be removed
   */
  public void removeCollectionPropertyChangeListener
    (PropertyChangeListener listener);

}
