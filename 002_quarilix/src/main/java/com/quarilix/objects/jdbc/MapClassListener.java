/*
 * Receives MapClassEvent notifications through its single onMapClassEvent callback.
 */
package com.quarilix.objects.jdbc;

import java.util.EventListener;

public interface MapClassListener extends EventListener {

    public void onMapClassEvent(MapClassEvent event);

}
