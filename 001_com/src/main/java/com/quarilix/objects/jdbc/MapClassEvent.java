package com.quarilix.objects.jdbc;

import java.util.EventObject;

/**
 * Encapsulates an <code>NdDbMapClass</code> event.
 * <p> An application can register for map class events by registering with
 * and instance of an <code>NdDbMapClass</code> object.
 *
 */
public class MapClassEvent extends EventObject {
    /**
     * Identifies an event.
     * @see NdDbMapClass#addListener(MapClassListener)
     * @see MapClassListener
     */
    public static final int TYPE_DEFAULT = 1;

    /*
    ** Constructors
    */

    /**
     * @param dbMapClass the map class object
     */
    MapClassEvent(NdDbMapClass dbMapClass) {
        // Without an event type, eventType stays 0 rather than TYPE_DEFAULT.
        super(dbMapClass);
    }

    /**
     * @param dbMapClass the map class object
     * @param eventType the type of the event.
     * @see #TYPE_DEFAULT
     */
    MapClassEvent(NdDbMapClass dbMapClass, int eventType) {
        super(dbMapClass);

        // Any code is stored; TYPE_DEFAULT is just the value used for the default type.
        this.eventType = eventType;

        return;
    }

    void setEventType(int eventType) {
        this.eventType = eventType;

        return;
    }

    /**
     * Returns an event's type code.
     * @return an application-defined event code, or {@link #TYPE_DEFAULT}
     * for a default event type
     */
    public int getEventType() { return eventType; }

    /**
     * Returns the map class object for this event.
     * @return the underlying map class object.
     */
    public NdDbMapClass getMapClass() { return (NdDbMapClass) getSource(); }

    private int eventType;
}
