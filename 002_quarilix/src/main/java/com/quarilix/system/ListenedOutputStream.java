/*
 * Adapts a byte stream to ListenedWriter. Bytes written here are turned into strings with the
 * platform default charset and passed to a writer that wraps the given stream, so the text reaches
 * that stream and, on flush, the listeners.
 */
package com.quarilix.system;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class ListenedOutputStream extends OutputStream {

	private ListenedWriter writer;

	/**
	 * Creates a ListenedOutputStream
	 *
	 * @param out a stream to wrap
	 */
	public ListenedOutputStream(OutputStream out) {
		writer = new ListenedWriter(new OutputStreamWriter(out));
	}

	public void addListener(NdStringWriterListener listener) {
		writer.addListener(listener);
	}

	public void removeListener(NdStringWriterListener listener) {
		writer.removeListener(listener);
	}

	public void close() throws IOException {
		writer.close();
	}

	/**
	 * Flushing is the step that delivers the text collected since the last flush to the listeners.
	 */
	public void flush() throws IOException {
		writer.flush();
	}

	public void write(int b) throws IOException {
		writer.write(new String(new byte[]{(byte) b}));
	}

	public void write(byte[] bytes) throws IOException {
		writer.write(new String(bytes));
	}

	public void write(byte[] bytes, int offset, int length) throws IOException {
		writer.write(new String(bytes, offset, length));
	}

}
