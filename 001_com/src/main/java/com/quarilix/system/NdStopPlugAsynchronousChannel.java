/*
 * A channel that can carry stop plugs, markers read by takeSkipStopPlugs, which returns null for
 * an active plug and skips an inactive one to reach the next item. desactivateAllStopPlugs turns
 * each plug still recorded in the list into one that will be skipped.
 */
package com.quarilix.system;

import java.util.Vector;

public class NdStopPlugAsynchronousChannel
        extends NdAsynchronousChannel {

    public void putStopPlug() throws InterruptedException
    {
        StopPlug stopPlug = new StopPlug();
        put(stopPlug);

        synchronized(this.stopPlugs)
        {
            this.stopPlugs.addElement(stopPlug);
        }
    }

    public Object takeSkipStopPlugs() throws InterruptedException
    {
        Object result = take();

        if (result instanceof StopPlug)
        {
            StopPlug stopPlug = (StopPlug)result;

            synchronized(this.stopPlugs)
            {
                this.stopPlugs.removeElement(stopPlug);
            }

            // The recursive call takes again, so several inactive plugs in a row are each consumed
            // and dropped.
            result = stopPlug.active ?
                null :
                takeSkipStopPlugs();
        }

        return result;
    }

    public void desactivateAllStopPlugs()
    {
        synchronized(this.stopPlugs)
        {
            for (int i = 0; i < this.stopPlugs.size(); ++i)
                ((StopPlug)this.stopPlugs.elementAt(i)).active = false;
        }
    }

    private Vector stopPlugs = new Vector();

    private class StopPlug
    {
        public boolean active = true;
    }
}
