/*
 * Passes writes, flush and close to the response OutputStream it was built with. The constructor
 * is package-private, so only code in this package, such as the response adapter, creates
 * instances. Closing this closes the underlying stream.
 */
package com.quarilix.web.jsp;

import com.quarilix.web.NdHttpResponseOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class NdJspResponseOutputStream implements NdHttpResponseOutputStream {
	private OutputStream outputStream = null;

	NdJspResponseOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	@Override
	public void write(byte[] bytes) throws IOException {
		outputStream.write(bytes);		
	}

	@Override
	public void write(byte[] bytes, int offset, int length) throws IOException {
		outputStream.write(bytes,offset,length);		
	}

	@Override
	public void flush() throws IOException {
		outputStream.flush();		
	}

	@Override
	public void close() throws IOException {
		outputStream.close();
	}
}
