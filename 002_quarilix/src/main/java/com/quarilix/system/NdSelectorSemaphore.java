/*
 * Counting semaphore that also signals a selector channel. Each permit released triggers one
 * notifySetSelectorFlag call carrying this semaphore's flag ID. The call comes after the permits
 * are added, so a woken selector can find them.
 */
package com.quarilix.system;

import com.quarilix.util.NdBaseObject;

public class NdSelectorSemaphore extends NdSemaphore {
	public NdSelectorSemaphore(int permits, NdSelectorChannel selectorChannel, NdSelectorFlagID selectorFlagID) {
		super(permits);
		NdBaseObject.advAssert(selectorFlagID != null);
		this.selectorFlagId = selectorFlagID;
		NdBaseObject.advAssert(selectorChannel != null);
		this.selectorChannel = selectorChannel;
	}
	public NdSelectorSemaphore(int permits, NdSelectorChannel selectorChannel) {
		this(permits, selectorChannel, new NdSelectorFlagID());
	}
	public void release() {
		super.release();
		selectorChannel.notifySetSelectorFlag(selectorFlagId);
	}
	public void release(int n) {
		super.release(n);
		// One notification per permit, so releasing 3 permits calls the channel 3 times.
		for (int i = 0; i < n; ++ i)
			selectorChannel.notifySetSelectorFlag(selectorFlagId);
	}
	public NdSelectorFlagID getSelectorFlagID() {
		return selectorFlagId;
	}
	private final NdSelectorFlagID selectorFlagId;
	private final NdSelectorChannel selectorChannel;
}
