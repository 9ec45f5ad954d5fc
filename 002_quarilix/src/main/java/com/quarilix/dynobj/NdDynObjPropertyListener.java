package com.quarilix.dynobj;

import java.util.EventListener;

/**
 * Listener for events indicating a change in a DynObj property.
 *
 */
 
public interface NdDynObjPropertyListener extends EventListener 
{
	/**
	 * Called with an event naming the property that changed.
	 */
	public abstract void onPropertyEvent(NdDynObjPropertyEvent e);
}
