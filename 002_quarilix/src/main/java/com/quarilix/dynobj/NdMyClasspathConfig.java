/*
 * Subclass of NdClasspathConfig whose two constructors only forward to the superclass.
 */
package com.quarilix.dynobj;

public class NdMyClasspathConfig extends NdClasspathConfig {
	public NdMyClasspathConfig() {
		super();
	}
	public NdMyClasspathConfig(String[] entries) {
		super(entries);
	}
}
