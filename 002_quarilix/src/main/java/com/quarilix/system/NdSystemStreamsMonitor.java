package com.quarilix.system;

import java.io.PrintStream;

/**
 * This class provides monitors for the System.err and System.out streams. The first
 * listener added through addErrStreamListener/addOutStreamListener replaces the
 * corresponding system stream; from then on the listeners are notified with the
 * text written to that stream each time it is flushed.
 */

public class NdSystemStreamsMonitor implements NdMonitoredSystemOutStream, NdMonitoredSystemErrStream {

	/**
	 * Created lazily and never reset, so System.err is replaced at most once per class loader.
	 */
	private static ListenedOutputStream errWriter = null;
	private static ListenedOutputStream outWriter = null;

	public void addErrStreamListener(NdStringWriterListener listener) {
		ListenedOutputStream tmp = errWriter;
		if (tmp == null) {
			// Double-checked lock on the class object; the second read inside the block stops two
			// racing threads from both replacing System.err.
			synchronized (((ndSystemStreamsMonitorClass == null)
			    ? (ndSystemStreamsMonitorClass = classForName("com.quarilix.system.NdSystemStreamsMonitor"))
			    : ndSystemStreamsMonitorClass)) {
				tmp = errWriter;
				if (tmp == null) {
					//no dispatcher created yet, do it now
					errWriter = new ListenedOutputStream(System.err);
					// autoflush true makes println flush, and each flush is what delivers the
					// written text to the listeners.
					System.setErr(new PrintStream(errWriter, true));
					tmp = errWriter;
				}
			}
		}
		tmp.addListener(listener);

	}

	public void removeErrStreamListener(NdStringWriterListener listener) {
		// Throws NullPointerException if no err listener was ever added, because errWriter is then
		// still null.
		errWriter.removeListener(listener);

	}

	public void addOutStreamListener(NdStringWriterListener listener) {
		ListenedOutputStream tmp = outWriter;
		if (tmp == null) {
			synchronized (((ndSystemStreamsMonitorClass == null)
			    ? (ndSystemStreamsMonitorClass = classForName("com.quarilix.system.NdSystemStreamsMonitor"))
			    : ndSystemStreamsMonitorClass)) {
				tmp = outWriter;
				if (tmp == null) {
					//no dispatcher created yet, do it now
					outWriter = new ListenedOutputStream(System.out);
					System.setOut(new PrintStream(outWriter, true));
					tmp = outWriter;
				}
			}
		}
		tmp.addListener(listener);
	}


	public void removeOutStreamListener(NdStringWriterListener listener) {
		// Throws NullPointerException if no out listener was ever added.
		outWriter.removeListener(listener);
	}


    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError, so callers need no checked
     * exception handler.
     */
    static Class classForName(String className) {
        Class sclass_;
        try {
            sclass_ = Class.forName(className);
        } catch(ClassNotFoundException e_) {
            throw new NoClassDefFoundError(e_.getMessage());
        }
        return sclass_;
    }
        

    static Class ndSystemStreamsMonitorClass;

}
