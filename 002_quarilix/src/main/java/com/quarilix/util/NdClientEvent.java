package com.quarilix.util;

/**
 * Marker type for events passed to NdClientEventFilter.
 */
public interface NdClientEvent 
{
} // end Interface NdClientEvent
