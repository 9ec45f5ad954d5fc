/*
 * Adapts a servlet HttpSession to NdWebApplicationSession by passing each call through to it.
 * Every method checks for a null session. After dispose has invalidated and dropped the session,
 * reads return null and writes are ignored.
 */
package com.quarilix.web.tomcat6;

import com.quarilix.web.NdWebApplicationSession;

import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.http.HttpSession;

public class TomcatWebSession implements NdWebApplicationSession
{
    private HttpSession session = null;

    TomcatWebSession(HttpSession session)
    {
        this.session = session;
    }

    public HttpSession getSession()
    {
        return this.session;
    }

    public String getId()
    {
        if(this.session != null)
            return this.session.getId();
        return null;
    }

    /**
     * Both overloads store the value unchanged; they accept only String or Serializable values.
     */
    public void setAttribute(String key, String object)
    {
        if(this.session != null)
            this.session.setAttribute(key,object);
    }

    public void setAttribute(String key, Serializable object)
    {
        if(this.session != null)
            this.session.setAttribute(key,object);
    }

    public Object getAttribute(String key)
    {
        if(this.session != null)
            return this.session.getAttribute(key);
        return null;
    }

    public void removeAttribute(String key)
    {
        if(this.session != null)
            this.session.removeAttribute(key);
    }

    public Enumeration getAttributeNames()
    {
        if(this.session != null)
            return this.session.getAttributeNames();
        return null;
    }

    public void dispose()
    {
        // The session is invalidated before the field is cleared, so a second dispose does
        // nothing.
        if(this.session != null)
            this.session.invalidate();
        this.session = null;
    }
}
