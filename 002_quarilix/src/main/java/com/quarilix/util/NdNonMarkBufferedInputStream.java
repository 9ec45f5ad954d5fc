package com.quarilix.util;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A BufferedInputStream that declares that it
 * does not support the mark() and reset() operations.
 */
public class NdNonMarkBufferedInputStream
		extends
			BufferedInputStream {
	public NdNonMarkBufferedInputStream(InputStream wrapped) {
		super(wrapped);
	}

	/**
	 * Callers that check markSupported will not use mark or reset, even though the
	 * BufferedInputStream superclass implements them.
	 */
	public boolean markSupported() {
		return false;
	}
}
