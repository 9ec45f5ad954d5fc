/*
 * Declares paired connect and disconnect operations for implementing classes.
 */
package com.quarilix.system;

public interface NdConnectableAdapter {
    void connect();
    void disconnect();
}
