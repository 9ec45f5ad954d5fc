package com.quarilix.util;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * The <code>NdNonMarkBufferedInputStream</code> is an extension to <code>BufferedInputStream</code>
 * that prevents the markSupported method from returning true. This prevents mark and reset methods
 * from getting called, so the stream can only be read in a streaming fashion.
 */
public class NdNonMarkBufferedInputStream extends BufferedInputStream {

	/**
	 * The class constructor.
	 * 
	 * @param inputStream
	 */
	public NdNonMarkBufferedInputStream( InputStream inputStream ) {
		// The stream keeps BufferedInputStream's default buffer size.
		super( inputStream );
	}

	/**
	 * The markSupported method is overriden to return false, thereby preventing mark and reset
	 * methods from getting called.
	 * 
	 * @return false
	 */
	@Override
	public boolean markSupported() {
		// Callers that check markSupported first will not try mark/reset, but a direct call to
		// mark or reset still reaches BufferedInputStream.
		return false;
	}
}
