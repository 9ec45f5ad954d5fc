package com.quarilix.util;

import java.util.EventListener;

/**
 * EventHandler is the default interface for event listener objects that are to
 * receive callback events.
 *
 */
public interface EventHandler extends EventListener
{
    /**
     * Event callback
     *
     * @param event Event specific object that may contain state information
     * associated with the event.
     */
    public void handleEvent(NotificationEvent event);
}
