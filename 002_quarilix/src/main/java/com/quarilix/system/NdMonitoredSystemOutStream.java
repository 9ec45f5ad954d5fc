/*
 * Declares how listeners are registered with and removed from the monitored standard output
 * stream.
 */
package com.quarilix.system;

public interface NdMonitoredSystemOutStream {
    void addOutStreamListener(NdStringWriterListener listener);
    void removeOutStreamListener(NdStringWriterListener listener);
}
