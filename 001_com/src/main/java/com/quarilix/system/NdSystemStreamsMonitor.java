/*
 * Redirects System.out and System.err through MonitoredOutputStream wrappers so that registered
 * listeners receive the text printed to them. The first add call for a stream saves the original
 * PrintStream, wraps it, and installs an autoflushing PrintStream over the wrapper. All of this
 * state is static, so every instance shares the same redirection and monitors. disconnect puts the
 * originals back and shuts the monitors down, after which the next add call redirects again.
 */
package com.quarilix.system;

import java.io.PrintStream;

public class NdSystemStreamsMonitor implements NdMonitoredSystemOutStream, NdMonitoredSystemErrStream, NdConnectableAdapter {

    public void connect() {}

    public void disconnect() {
        synchronized (NdSystemStreamsMonitor.class) {
            // The outer finally ensures System.err is restored even if restoring System.out or
            // disconnecting its monitor throws.
            try {
                if (NdSystemStreamsMonitor.originalOutStream != null) {
                    System.setOut(NdSystemStreamsMonitor.originalOutStream);
                    NdSystemStreamsMonitor.originalOutStream = null;
                    try {
                        NdSystemStreamsMonitor.outStreamMonitor.disconnect();
                    } finally {
                        // The monitor field is cleared even when its disconnect throws, so a later
                        // add call builds a new wrapper rather than reusing a broken one.
                        NdSystemStreamsMonitor.outStreamMonitor = null;
                    }
                }
            } finally {
                if (NdSystemStreamsMonitor.originalErrStream != null) {
                    System.setErr(NdSystemStreamsMonitor.originalErrStream);
                    NdSystemStreamsMonitor.originalErrStream = null;
                    try {
                        NdSystemStreamsMonitor.errStreamMonitor.disconnect();
                    } finally {
                        NdSystemStreamsMonitor.errStreamMonitor = null;
                    }
                }
            }
        }
    }

    public void addErrStreamListener(NdStringWriterListener listener) {
        // The static is read once into a local, so the null check and the final addListener use
        // the same monitor even if another thread changes the field.
        MonitoredOutputStream currErrStreamMonitor = NdSystemStreamsMonitor.errStreamMonitor;
        // Check and lazy init error stream monitor object if not yet defined.
        if (currErrStreamMonitor == null) {
            synchronized (NdSystemStreamsMonitor.class) {
                // Rechecked under the class lock so that two racing callers install only one
                // wrapper.
                if (NdSystemStreamsMonitor.errStreamMonitor == null) {
                    NdSystemStreamsMonitor.originalErrStream = System.err;
                    NdSystemStreamsMonitor.errStreamMonitor = new MonitoredOutputStream(NdSystemStreamsMonitor.originalErrStream);
                    // With autoflush on, println flushes the stream, and each flush reaches
                    // listeners as an event through the monitor's ListenableWriter.
                    System.setErr(new PrintStream(NdSystemStreamsMonitor.errStreamMonitor, true));
                }
                currErrStreamMonitor = NdSystemStreamsMonitor.errStreamMonitor;
            }
        }
        currErrStreamMonitor.addListener(listener);
    }

    public void removeErrStreamListener(NdStringWriterListener listener) {
        // errStreamMonitor is null until the first addErrStreamListener call, and again after
        // disconnect.
        errStreamMonitor.removeListener(listener);
    }

    public void addOutStreamListener(NdStringWriterListener listener) {
        MonitoredOutputStream currOutStreamMonitor = NdSystemStreamsMonitor.outStreamMonitor;
        // Check and lazy init output stream monitor object if not yet defined.
        if (currOutStreamMonitor == null) {
            synchronized (NdSystemStreamsMonitor.class) {
                if (NdSystemStreamsMonitor.outStreamMonitor == null) {
                    NdSystemStreamsMonitor.originalOutStream = System.out;
                    NdSystemStreamsMonitor.outStreamMonitor = new MonitoredOutputStream(NdSystemStreamsMonitor.originalOutStream);
                    System.setOut(new PrintStream(NdSystemStreamsMonitor.outStreamMonitor, true));
                }
                currOutStreamMonitor = NdSystemStreamsMonitor.outStreamMonitor;
            }
        }
        currOutStreamMonitor.addListener(listener);
    }

    public void removeOutStreamListener(NdStringWriterListener listener) {
        outStreamMonitor.removeListener(listener);
    }

    private static MonitoredOutputStream errStreamMonitor = null;
    private static PrintStream originalErrStream = null;
    private static MonitoredOutputStream outStreamMonitor = null;
    private static PrintStream originalOutStream = null;

}
