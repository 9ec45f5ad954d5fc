/*
 * Holds the session, attribute name and value involved in a session binding. All three are set
 * once in the constructor, there are no setters, and the getters return the stored references
 * unchanged.
 */
package com.quarilix.web;

public class NdHttpSessionBindingEvent
{
    private NdHttpSession session;
    private String name;
    private Object value;

    public NdHttpSessionBindingEvent(NdHttpSession session,
                                     String name,
                                     Object value)
    {
        this.session = session;
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public NdHttpSession getSession()
    {
        return session;
    }

    public Object getValue()
    {
        return value;
    }
}
