package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdMarshaller;

/**
 * Marshaller that also exposes a delegate marshaller.
 */
public interface ParentMarshaller extends NdMarshaller {
	/**
	 * Gives access to the marshaller this one wraps.
	 */
	NdMarshaller getDelegate();
}
