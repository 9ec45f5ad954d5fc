package com.quarilix.util;

import java.util.EventObject;

/**
 * Event Object passed to EventHandler callbacks on NotificationEvents.
 * @see EventHandler
 */
public class NotificationEvent extends EventObject
{
    /**
     * Creates event object with indicated source object.
     *
     * @param source Source of the event.
     */
    public NotificationEvent(final Object source)
    {
        // The source must be non-null; EventObject rejects a null source with
        // IllegalArgumentException.
        super(source);
    }
}
