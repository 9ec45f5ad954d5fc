/*
 * Immutable event that carries a message, a type string and any user data from a given source.
 * toString adds a fixed, unlocalized description to the EventObject text.
 */
package com.quarilix.util;

import java.util.EventObject;

public class NdUserDefinedEvent extends EventObject {

    private final String message;

    private final String eventType;

    private final Object userData;

    public static final String EVENT_TYPE_USER_DEFINED =
                                                   "UserDefinedEvent";

    public NdUserDefinedEvent(Object source, String message,
                           String eventType, Object userData) {
        super(source);
        this.message = message;
        // A null or empty type becomes EVENT_TYPE_USER_DEFINED, so getEventType never returns null
        // or empty.
        if (eventType == null || eventType.length() < 1) {
            eventType = EVENT_TYPE_USER_DEFINED;
        }
        this.eventType = eventType;
        this.userData = userData;
    }

    public String getMessage() { return message; }

    public String getEventType() { return eventType; }

    public Object getUserData() { return userData; }

    /**
     * Static, so the text can be built without an event. Null parts print as "null"; for example
     * type "T", message "m" and no data give " type = T message = m [user data = null]".
     */
    public static String getUnlocalizedDescription(String eventType,
                               String message, Object userData) {
        StringBuffer sb = new StringBuffer();
        sb.append(" type = ");
        sb.append(eventType);
        sb.append(" message = ");
        sb.append(message);
        sb.append(" [user data = ");
        sb.append(userData);
        sb.append("]");
        return sb.toString();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(getUnlocalizedDescription(eventType,
                                             message,
                                             userData));
        return sb.toString();
    }
}
