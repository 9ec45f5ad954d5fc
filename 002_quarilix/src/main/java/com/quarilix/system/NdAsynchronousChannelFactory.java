package com.quarilix.system;

/**
    This is an abstract factory for NdAsynchronousChannel
    to provide a single means to produce
    NdAsynchronousChannel instances without altering fundamental code.
 **/
public interface NdAsynchronousChannelFactory {
    /**
     * Implementations must return a new, empty, not-aborted channel.
     */
    public NdAsynchronousChannel newNdAsynchronousChannel();
}
