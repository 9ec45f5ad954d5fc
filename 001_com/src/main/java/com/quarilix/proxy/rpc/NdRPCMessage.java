/*
 * Serializable base for RPC messages; each carries a serial number that is fixed at construction
 * and only readable afterwards.
 */
package com.quarilix.proxy.rpc;

import java.io.Serializable;

public abstract class NdRPCMessage implements Serializable {
    private long serialNumber;

    protected NdRPCMessage(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public long getSerialNumber() {
        return serialNumber;
    }
}
