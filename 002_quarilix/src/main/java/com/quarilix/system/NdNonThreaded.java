package com.quarilix.system;

/**
 * Marker only; it declares no methods.
 */
public interface NdNonThreaded {
	// This interface's purpose is merely to signal "do not synchronize access to this object
	// because its methods will only be invoked by a single thread."
}
