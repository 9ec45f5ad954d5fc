package com.quarilix.objects.jdbc;

import java.util.EventListener;

/**
 * Base interface for receiving notification about <code>NdDbMapClass</code>
 * events.
 * <p>
 * To receive notifications, register this class with an instance
 * of the <code>NdDbMapClass</code> object being monitored.
 *
 * @see NdDbMapClass#addListener(MapClassListener)
 */
public interface MapClassListener extends EventListener {
    /**
     * Called when an <code>NdDbMapClass</code> object has
     * created or updated.
     *
     * @param event the event object
     */
    void onMapClassEvent(MapClassEvent event);
}
