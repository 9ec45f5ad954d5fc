/*
 * Wraps a selector flag id in an RPC message created with the fixed serial number NO_SERIAL_NUMBER
 * (-1) instead of a per-request number.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.system.NdSelectorFlagID;

public class SetSelectorFlagMessage extends NdRPCMessage
{
  private NdSelectorFlagID flagId;
  public static final long NO_SERIAL_NUMBER = -1L;
  SetSelectorFlagMessage(NdSelectorFlagID flagId)
  {
    super(NO_SERIAL_NUMBER);
    this.flagId = flagId;
  }
  public NdSelectorFlagID getFlagId()
  {
    return flagId;
  }
  @Override
  public String toString()
  {
    return NdStrings.format("SetSelectorFlagMessage", this.flagId);
  }
}
