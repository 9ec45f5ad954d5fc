package com.quarilix.system;

/**
    This is a factory for the Java implementation of NdAsynchronousChannel.
 **/
public class NdAsynchronousChannelJavaFactory implements NdAsynchronousChannelFactory {

    /**
        Constructs a new asynchronous channel
        of NdAsynchronousChannel implementation.
     **/
    public NdAsynchronousChannel newNdAsynchronousChannel() {
        // Each call makes a separate channel with its own queue and abort state; none are shared.
        return new NdAsynchronousChannel();
    }

}
