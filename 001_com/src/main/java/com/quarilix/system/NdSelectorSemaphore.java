/*
 * A semaphore that, whenever permits are released, also calls notifySetSelectorFlag on its channel
 * with its flag id, once per permit released.
 */
package com.quarilix.system;

import com.quarilix.util.NdBaseObject;

public class NdSelectorSemaphore
        extends NdSemaphore {

    public NdSelectorSemaphore(int permits, NdSelectorChannel channel, NdSelectorFlagID flagID)
    {
        super(permits);

        NdBaseObject.advAssert(flagID != null);
        this.flagID = flagID;

        NdBaseObject.advAssert(channel != null);
        this.channel = channel;
    }

    public NdSelectorSemaphore(int permits, NdSelectorChannel channel)
    {
        this(permits, channel, new NdSelectorFlagID());
    }
    
    public void release()
    {
        super.release();
        this.channel.notifySetSelectorFlag(this.flagID);
    }

    public void release(int permits)
    {
        // Permits are added before the channel is signalled, once per permit, so release(3) makes
        // three calls and zero or negative permits make none.
        super.release(permits);

        for (int i = 0; i < permits; ++i)
            this.channel.notifySetSelectorFlag(this.flagID);
    }

    public NdSelectorFlagID getSelectorFlagID()
    {
        return this.flagID;
    }

    private final NdSelectorFlagID flagID;
    private final NdSelectorChannel channel;
}
