/*
 * Declares methods that add listeners found from an array and later clear those located listeners.
 */
package com.quarilix.system;

public interface NdConnectableMonitorAdapter {
    void locateAndAddListeners(Object[] listeners);
    void clearAllLocatedListeners(Object[] listeners);
}
