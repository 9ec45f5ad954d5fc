/*
 * Writes response bytes as a whole array or as a slice given by offset and length, then flushes
 * and closes.
 */
package com.quarilix.web;

import java.io.IOException;

/**
 * Byte output of a response.
 */
public interface NdHttpResponseOutputStream {
	void write(byte[] bytes) throws IOException;
	void write(byte[] bytes, int offset, int length) throws IOException;
	void flush() throws IOException;
	void close() throws IOException;
}
