/*
 * Carries an event with a source, a free-form message, a type string and an arbitrary payload
 * object, and the listener interface receives it.
 */
package com.quarilix.util;

import java.util.EventObject;

public class NdUserDefinedEvent extends EventObject
{
    public static final String EVENT_TYPE_USER_DEFINED = "UserDefinedEvent";

    private final String message;
    private final String eventType;
    private final Object userData;

    public NdUserDefinedEvent(Object source, String message, String type,
		    Object data)
    {
	super(source);
	this.message = message;
	// A null or empty type falls back to EVENT_TYPE_USER_DEFINED, so getEventType never returns
	// null or an empty string.
	if (type == null || type.length() < 1)
	    this.eventType = EVENT_TYPE_USER_DEFINED;
	else
	    this.eventType = type;
	this.userData = data;
    }

    public String getMessage()
    {
	return message;
    }

    public String getEventType()
    {
	return eventType;
    }

    public Object getUserData()
    {
	return userData;
    }

    public String
    toString()
    {
	StringBuffer s;

	// Starts from EventObject's own description; a null message or payload is appended as the text
	// "null".
	s = new StringBuffer(super.toString());
	s.append(" type = ");
	s.append(eventType);
	s.append(" message = ");
	s.append(message);
	s.append(" [user data = ");
	s.append(userData);
	s.append("]");

	return s.toString();
    }
}
