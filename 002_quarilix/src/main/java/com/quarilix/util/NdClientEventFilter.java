package com.quarilix.util;

public interface NdClientEventFilter 
{
	/**
	 * Returns true if the given event should be kept.
	 */
	public boolean accept(NdClientEvent clientEvent);

} // end Interface NdClientEventFilter
