/*
 * Declares the callbacks fired when a class provider is added, changed or removed;
 * CompositeListener forwards each one to both listeners it chains.
 */
package com.quarilix.objects.base;

import java.util.EventListener;

/**
 * Listens for class provider events.
 */

public interface ExternalClassProviderListener extends EventListener {
  public void onClassProviderAdded(ExternalClassEvent e);
  public void onClassProviderChanged(ExternalClassEvent e);
  public void onClassProviderRemoved(ExternalClassEvent e);
  public static final String classProviderChangedName = "NdExternalClassProviderChangedL";
}//end ExternalClassProviderListener
