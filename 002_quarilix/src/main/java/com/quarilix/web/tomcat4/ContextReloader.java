/*
 * Runnable that reloads the one Catalina context it was given, usable wherever a Runnable is
 * accepted.
 */
package com.quarilix.web.tomcat4;

import org.apache.catalina.Context;

final class ContextReloader implements Runnable 
{
    private Context context = null;
    
    public ContextReloader(Context context)
    {
        this.context = context;
    }
    
    public void run()
    {
        this.context.reload();
    }
}
