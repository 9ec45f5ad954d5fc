package com.quarilix.proxy.rpc;

import com.quarilix.dynobj.NdFactoryBase;

public class NdGenericRPCChannelFactoryFactory extends NdFactoryBase implements NdRPCChannelFactoryFactory {
    public NdGenericRPCChannelFactoryFactory() {
        this(null);
    }

    public NdGenericRPCChannelFactoryFactory(String className) {
        super(className);
    }

    @Override
    public NdRPCChannelFactory newRPCChannelFactory(int channelType) {
        NdRPCChannelFactory newFactory;
        // Locking keeps concurrent calls from seeing each other's temporary argument array.
        synchronized (this) {
            // the channel type goes in the first slot, so plan to add one more element...
            Object[] existingParams = getJavaMethodArg();
            Object[] constructorParams = new Object[existingParams.length + 1];
            // For example, existing args [a, b] become [channelType, a, b].
            constructorParams[0] = new Integer(channelType);
            // ...and copy all the existing parameters into the 2nd slot and on.
            System.arraycopy(existingParams, 0, constructorParams, 1, existingParams.length);
            setJavaMethodArg(constructorParams);
            try {
                newFactory = (NdRPCChannelFactory) newInstance();
            }
            finally {
                // Restored on every path so the channel type never stays in the stored arguments.
                setJavaMethodArg(existingParams);
            }
        }
        return newFactory;
    }
}
