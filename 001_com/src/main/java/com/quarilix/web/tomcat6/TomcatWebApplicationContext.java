/*
 * Holds one Catalina context together with the host name and port it was added on, and builds the
 * context's base URL once, in the constructor. The URL helpers add a relative path, and optionally
 * a jsessionid path parameter, to that base. createSession asks the context's session manager for
 * a session that never times out and wraps it in a TomcatWebSession. dispose hands back every
 * servlet instance still allocated from the context's wrappers.
 */
package com.quarilix.web.tomcat6;

import com.quarilix.web.NdWebApplicationContext;
import com.quarilix.web.NdWebApplicationSession;
import com.quarilix.web.NdWebApplicationSessionException;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpSession;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.core.StandardWrapper;

/**
 * A context served by NdTomcat6WebApplicationContainer, with the base URL it answers on.
 */
public class TomcatWebApplicationContext implements NdWebApplicationContext
{
    private Context context = null;
    private String hostName = null;
    private int portNumber = 80;
    private URL url = null;

    TomcatWebApplicationContext(Context context, String hostName, int portNumber)
    {
        this.context = context;
        this.hostName = hostName;
        this.portNumber = portNumber;
        try
        {
            this.url = new URL("http", this.hostName, this.portNumber, this.context.getPath());
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    Context getContext()
    {
        return this.context;
    }

    public String getHostName()
    {
        return this.hostName;
    }

    public int getPortNumber()
    {
        return this.portNumber;
    }

    public String getPath()
    {
        return this.context.getPath();
    }

    public String getDocBase()
    {
        return this.context.getDocBase();
    }

    public URL getURL()
    {
        return this.url;
    }

    public URL getURL(String path)
    {
        try
        {
            return new URL(this.url.toString() + "/" + path);
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }

    public URL getURL(String path, String sessionId)
    {
        try
        {
            // The id is added as the ";jsessionid=" path parameter, which lets a client without
            // cookies stay in the session.
            return new URL(this.url.toString() + "/" + path + ";jsessionid=" + sessionId);
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }

    /**
     * The context must be started, so that it has its session manager.
     */
    public NdWebApplicationSession createSession() throws NdWebApplicationSessionException
    {
        // Passing null lets the manager generate the session id.
        HttpSession session = ((Container)this.context).getManager().createSession(null).getSession();
        // A negative interval means the session never expires from inactivity.
        session.setMaxInactiveInterval(-1);
        return new TomcatWebSession(session);
    }

    public void dispose()
    {
        Container[] children = ((Container)this.context).findChildren();
        for(int i = 0; i < children.length; i++)
        {
            if(children[i] instanceof StandardWrapper)
            {
                // getCountAllocated counts the instances handed out and not yet returned; each
                // loop pass returns one of them.
                int count = ((StandardWrapper)children[i]).getCountAllocated();
                // The try is inside the outer loop, so an exception ends only this wrapper's loop
                // and the remaining wrappers are still handled.
                try
                {
                    for(;count>0;count--)
                    {
                        ((StandardWrapper)children[i]).deallocate(null);
                    }
                }
                catch(Exception e)
                {
                }
            }
        }
    }
}
