package com.quarilix.web.tomcat6;

import org.apache.catalina.loader.WebappClassLoader;

/**
 * Web application class loader whose clean-up on stop ends where the JVM refuses it: Java 9 and
 * later keep the JDK internals that Tomcat 6 reflects into (thread locals, RMI targets) closed.
 */
public class NdTomcat6WebappClassLoader extends WebappClassLoader
{
    /**
     * WebappLoader creates this loader reflectively through this constructor, so its signature
     * must stay.
     */
    public NdTomcat6WebappClassLoader(ClassLoader parent)
    {
        super(parent);
    }

    protected void clearReferences()
    {
        try
        {
            // RuntimeExceptions are dropped so stopping the context goes on; Errors still
            // propagate.
            super.clearReferences();
        }
        catch(RuntimeException e)
        {
        }
    }
}
