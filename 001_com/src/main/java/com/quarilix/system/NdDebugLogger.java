/*
 * An NdLogger that also copies text from the out and err streams of a monitor shared by all
 * instances into its own log: each flush reaches LogWriterListener, which passes the contents to
 * write. The listener is attached when a log class is set or the log is opened, and on close it is
 * removed and the monitor disconnected.
 */
package com.quarilix.system;

import com.quarilix.util.NdSystemProperties;

public class NdDebugLogger extends NdLogger
{
    private static NdSystemStreamsMonitor streamsMonitor = new NdSystemStreamsMonitor();
    private NdStringWriterListener streamListener;

    private void attachStreamListeners()
    {
        streamListener = new LogWriterListener();
        streamsMonitor.addErrStreamListener(streamListener);
        streamsMonitor.addOutStreamListener(streamListener);
    }

    private void detachStreamListeners()
    {
        streamsMonitor.removeErrStreamListener(streamListener);
        streamsMonitor.removeOutStreamListener(streamListener);
        streamsMonitor.disconnect();
        streamListener = null;
    }

    public void setLogClass(String logClass)
    {
        super.setLogClass(logClass);
        if (logClass != null && streamListener == null)
            attachStreamListeners();
    }

    public void setDebugModeEnabled(boolean enabled)
    {
        // Changes a process-wide setting through NdSystemProperties, not anything held by this
        // logger.
        NdSystemProperties.setDebugModeEnabled(enabled);
    }

    protected NdLog openLog()
    {
        NdLog log = super.openLog();
        if (streamListener == null)
            attachStreamListeners();
        return log;
    }

    public synchronized void close()
    {
        if (streamListener != null)
            detachStreamListeners();
        super.close();
    }

    private class LogWriterListener
        implements NdStringWriterListener
    {

        public void onFlush(NdStringWriterEvent event)
        {
            NdDebugLogger.this.write(event.getContents());
        }

        private LogWriterListener()
        {
        }
    }

}
