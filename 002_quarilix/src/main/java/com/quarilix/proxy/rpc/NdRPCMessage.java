/*
 * Serializable base for RPC messages, each carrying a serial number fixed at construction.
 */
package com.quarilix.proxy.rpc;

import java.io.Serializable;

public abstract class NdRPCMessage implements Serializable
{
  private long serialNumber;

  protected NdRPCMessage(long a_serial)
  {
    serialNumber = a_serial;
  }

  public long getSerialNumber()
  {
    return serialNumber;
  }
}
