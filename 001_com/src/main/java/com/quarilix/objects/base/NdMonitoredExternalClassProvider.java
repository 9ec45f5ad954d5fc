package com.quarilix.objects.base;

/**
 * An interface for external class providers that
 * are able to monitor their classes.
 */
public interface NdMonitoredExternalClassProvider 
{
	/**
	 * Add a listener for the class providers changes.
	 * @param listener an ExternalClassProviderListener to notify
	 * of changes to the provider's content.
	 */
	public void addNdExternalClassProviderChangedListener (ExternalClassProviderListener listener);
	
	/**
	 * Remove a listener for the class provider's changes.
	 * @param listener an ExternalClassProviderListener to remove
	 */
	public void removeNdExternalClassProviderChangedListener (ExternalClassProviderListener listener);
}
