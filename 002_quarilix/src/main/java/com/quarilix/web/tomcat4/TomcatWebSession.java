/*
 * Adapts a servlet HttpSession to NdWebApplicationSession by forwarding each call to it. Once
 * dispose has invalidated the session and cleared the reference, setters and removeAttribute do
 * nothing and getters return null.
 */
package com.quarilix.web.tomcat4;

import com.quarilix.proxy.NdDynamicProxy;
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

    public void setAttribute(String key, String object)
    {
        if(this.session != null)
            this.session.setAttribute(key,object);
    }

    public void setAttribute(String key, NdDynamicProxy proxy)
    {
        // Stores the proxy's remote object rather than the proxy itself, so getAttribute returns
        // that object.
        if(this.session != null)
            this.session.setAttribute(key, proxy.getRemoteObject());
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
        // After dispose this returns null, not an empty enumeration.
        if(this.session != null)
            return this.session.getAttributeNames();
        return null;
    }

    public void dispose()
    {
        // The session is invalidated before the reference is dropped, and the null reference is
        // what turns the other methods into no-ops.
        this.session.invalidate();
        this.session = null;
    }
}
