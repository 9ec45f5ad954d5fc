package com.quarilix.objects.base;

import java.util.EventListener;

/**
 * Receives change events from external class providers; several listeners can be merged with
 * ChainedEventListener.combine.
 */
public interface ClassProviderChangeListener extends EventListener {

  /**
   * The simple label of NdExternalClassProviderChanged listeners.
   */
  public final static String CHANGE_LISTENER_KEY = "NdExternalClassProviderChangedL";


  /**
   * called when an external class is added to an external class provider.
   */
  public void classAdded(ClassProviderChangeEvent e);


  /**
   * called when an external class is removed from an external class provider.
   */
  public void classRemoved(ClassProviderChangeEvent e);


  /**
   * called when all external classes are removed from an external class
   * provider.
   */
  public void classRemoveAll(ClassProviderChangeEvent e);

} // ClassProviderChangeListener
