/*
 * Passes text through to a wrapped writer while keeping a copy in an in-memory buffer. Each flush
 * takes the buffered text out and hands it to the dispatcher as one event for its listeners.
 */
package com.quarilix.system;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class ListenedWriter extends Writer {

	private Writer target;
	private StringWriter buffer;
	private StringWriterDispatcher dispatcher;

	/**
	 * Creates a ListenedWriter
	 *
	 * @param writer a writer to wrap
	 */
	public ListenedWriter(Writer writer) {
		target = writer;
		//the target may be null; the text is then only collected for the listeners
		buffer = new StringWriter();
		dispatcher = new StringWriterDispatcher();
		dispatcher.start();
	}

	public void addListener(NdStringWriterListener listener) {
		dispatcher.addListener(listener);
	}

	public void removeListener(NdStringWriterListener listener) {
		dispatcher.removeListener(listener);
	}

	public void close() throws IOException {
		if (target != null) target.close();
		buffer.close();
	}

	public void write(char[] cbuf, int off, int len) throws IOException {
		if (target != null) target.write(cbuf, off, len);
		// Every write is also buffered, so the next flush reports it.
		buffer.write(cbuf, off, len);
	}

	public void flush() throws IOException {
		if (target != null) target.flush();
		String s = null;
		StringBuffer appBuffer = buffer.getBuffer();
		// StringBuffer appends lock the same object, so text written concurrently lands in this
		// event or the next one, never between toString and setLength.
		synchronized (appBuffer) {
			if (appBuffer.length() > 0) {
				s = appBuffer.toString();
				appBuffer.setLength(0);
			}
		}
		// An empty buffer produces no event.
		if (s != null)
			dispatcher.onFlush(new NdStringWriterEvent(s));
	}

}
