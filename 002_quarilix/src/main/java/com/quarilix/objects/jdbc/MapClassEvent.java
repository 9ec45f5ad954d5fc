/*
 * Event whose source is the map class it reports on, and getMapClass casts that source back. The
 * type is an int, and TYPE_STATE_CHANGE is the one defined value.
 */
package com.quarilix.objects.jdbc;

import java.util.EventObject;

public class MapClassEvent extends EventObject {

    // types of events
    public static final int TYPE_STATE_CHANGE = 1;
    
    private int eventType;

    /**
     * The event type stays 0 until setEventType is called.
     */
    MapClassEvent(NdDbMapClass obj) {
        super (obj);
    }
    
    MapClassEvent( NdDbMapClass obj, int type ) {
    	
    	super( obj );
    	eventType = type;
    }

    void setEventType( int eType ) {
    	this.eventType = eType;
    }
    
    public int getEventType() {
    	return this.eventType;
    }
    
    public NdDbMapClass getMapClass() {
        return (NdDbMapClass) this.getSource();
    }
}
