package com.quarilix.proxy.rpc;

import com.quarilix.system.NdSelectorFlagID;

/**
 * {@link SetSelectorFlagMessage} returned to remote clients of an
 * {@link NdServerRPCChannel} when a {@link NdSelectorFlagID} is taken from its queue.
 */

public class ClientSelectorFlagMessage extends SetSelectorFlagMessage {

	/**
	 * Used only by the client side of NdServerRPCChannel when a flag is taken from the outbound
	 * queue.
	 */
	ClientSelectorFlagMessage(NdSelectorFlagID flag) {
		super(flag);
	}

}
