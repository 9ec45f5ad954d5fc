package com.quarilix.proxy.rpc;

import com.quarilix.system.NdSelectorFlagID;

/**
 * Message that carries a selector flag to set. It has no serial number.
 */
public class SetSelectorFlagMessage extends NdRPCMessage {
	private NdSelectorFlagID selectorFlag;
	/**
	 * Marks a message that answers no request and cannot be matched by serial number.
	 */
	public static final long NO_SERIAL_NUMBER = -1;
	
	SetSelectorFlagMessage(NdSelectorFlagID selectorFlag) {
		super(NO_SERIAL_NUMBER);
		this.selectorFlag = selectorFlag;
	}
	
	public NdSelectorFlagID getSelectorFlag() { return selectorFlag; }
	
	public String toString() {
		return NdStrings.formatOne("SetSelectorFlagMessage", selectorFlag);
	}
}
