/*
 * Extends the logger so that text flushed to the monitored standard output and error streams is
 * copied into the log. One listener per logger is registered with a monitor shared by all
 * instances. It is installed once, either when a non-null log class is set or when the log is
 * opened, and is removed again on close before the underlying log closes. Forwarded text goes
 * through the inherited write, which opens the log on first use.
 */
package com.quarilix.system;

import com.quarilix.util.NdSystemProperties;

/**
 * This class permits debug messages to be directed to a log.
 */
public class NdDebugLogger extends NdLogger {
    /**
     * Receives each flush of the monitored streams and passes the flushed contents to the
     * inherited write, so captured output lands in whichever log is open.
     */
    private class StreamForwarder implements NdStringWriterListener {
        public void onFlush(NdStringWriterEvent event) {
            write(event.getContents());
        }
    }

    private void installStreamListener() {
        streamListener = new StreamForwarder();
        systemStreams.addErrStreamListener(streamListener);
        systemStreams.addOutStreamListener(streamListener);
    }
    
    private void uninstallStreamListener() {
        systemStreams.removeErrStreamListener(streamListener);
        systemStreams.removeOutStreamListener(streamListener);
        streamListener = null;
    }
    
    public void setLogClass(String logClass) {
        super.setLogClass(logClass);
        // The null check on the listener keeps repeated calls from registering duplicate listeners
        // with the shared monitor.
        if (logClass != null && streamListener == null) {
            installStreamListener();
        }
    }
    
    public void setDebugModeEnabled(boolean enabled) {
        NdSystemProperties.setDebugModeEnabled(enabled);
    }
    
    protected NdLog openLog() {
        NdLog rc = super.openLog();
        if (streamListener == null) {
            installStreamListener();
        }
        return rc;
    }
    
    public synchronized void close() {
        // Listeners are removed first, so output flushed during or after closing is no longer
        // forwarded to this logger.
        if (streamListener != null) {
            uninstallStreamListener();
        }
        super.close();
    }

    private NdStringWriterListener streamListener;
    /**
     * Static, so every debug logger in the process shares one monitor.
     */
    private static NdSystemStreamsMonitor systemStreams =
        new NdSystemStreamsMonitor();
}
