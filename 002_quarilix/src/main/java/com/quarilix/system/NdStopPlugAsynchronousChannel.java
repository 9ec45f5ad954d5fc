/*
 * Adds stop plugs to an asynchronous channel. putStopPlug enqueues a marker that makes
 * takeSkipStopPlugs return null. If desactivateAllStopPlugs has switched the marker off,
 * takeSkipStopPlugs discards it and takes the next item instead. A plain take returns the marker
 * object itself.
 */
package com.quarilix.system;

import java.util.Vector;

public class NdStopPlugAsynchronousChannel extends NdAsynchronousChannel {
	public void putStopPlug() throws InterruptedException {
		StopPlug sp = new StopPlug();
		put(sp);
		synchronized (stopPlugs) {
			stopPlugs.addElement(sp);
		}
	}
	public Object takeSkipStopPlugs() throws InterruptedException {
		Object obj = take();
		if (obj instanceof StopPlug) {
			StopPlug sp = (StopPlug)obj;
			synchronized (stopPlugs) {
				stopPlugs.removeElement(sp);
			}
			return sp.active ? null : takeSkipStopPlugs();
		} else
			return obj;
	}
	public void desactivateAllStopPlugs() {
		synchronized (stopPlugs) {
			for (int i = 0; i < stopPlugs.size(); ++ i)
				((StopPlug)stopPlugs.elementAt(i)).active = false;
		}
	}
	private Vector stopPlugs = new Vector();
	private class StopPlug {
		public boolean active = true;
	}
}
