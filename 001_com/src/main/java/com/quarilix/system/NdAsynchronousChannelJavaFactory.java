package com.quarilix.system;

/**
 * Factory whose every call returns a new, empty, unaborted channel.
 */
public class NdAsynchronousChannelJavaFactory implements NdAsynchronousChannelFactory {
	/**
	 * Create a new NdAsynchronousChannel that can be used as a channel.
	 */
	public NdAsynchronousChannel newNdAsynchronousChannel() {
		return new NdAsynchronousChannel();
	}
}
