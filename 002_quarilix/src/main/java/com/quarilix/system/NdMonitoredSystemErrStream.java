/*
 * Declares how listeners are registered with and removed from the monitored standard error stream.
 */
package com.quarilix.system;

public interface NdMonitoredSystemErrStream {
    void addErrStreamListener(NdStringWriterListener listener);
    void removeErrStreamListener(NdStringWriterListener listener);
}
