/*
 * Callback told which selector flag ID has been set.
 */
package com.quarilix.system;

public interface NdSelectorChannel {
	public abstract void notifySetSelectorFlag(NdSelectorFlagID sfID);
}
