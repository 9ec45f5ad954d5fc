package com.quarilix.proxy.rpc;

import com.quarilix.system.NdSelectorFlagID;

/**
	A message that requests a selector flag to be set.
*/
public class SelectorFlagRequest extends SetSelectorFlagMessage {

	/**
		Create a <code>SelectorFlagRequest</code> instance
		with the given id.
		@param id the ID of the selector flag that should be set.
	*/
	SelectorFlagRequest(NdSelectorFlagID id) {
		// Package-private, so only this package creates these requests.
		super(id);
	}
	
}
