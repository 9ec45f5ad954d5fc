package com.quarilix.objects.base;

import java.beans.PropertyChangeListener;

/**
 * Property change support for collection objects.
 */
public interface NdExternalNotifyingCollectionObject
{
  //========================================================== Public Methods

  /**
   * Adds a PropertyChangeListener for the collection.
   * @param listener  the PropertyChangeListener to be added
   */
  public void addCollectionPropertyChangeListener
    (PropertyChangeListener listener);

  /**
   * Removes a PropertyChangeListener for a collection.
   * @param listener  the PropertyChangeListener to be removed
   */
  public void removeCollectionPropertyChangeListener
    (PropertyChangeListener listener);

}
