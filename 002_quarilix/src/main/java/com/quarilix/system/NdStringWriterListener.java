/*
 * Listener notified with the contents when a string writer flushes.
 */
package com.quarilix.system;

import java.util.EventListener;

public interface NdStringWriterListener extends EventListener {
	public static final String listenerK = "NdStringWriterL";
	public abstract void onFlush(NdStringWriterEvent write);
}
