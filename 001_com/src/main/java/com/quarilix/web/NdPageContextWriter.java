/*
 * Prints page text, with or without a line end, where each call can raise IOException.
 */
package com.quarilix.web;

import java.io.IOException;

/**
 * Output of a page.
 */
public interface NdPageContextWriter {
	void print(String text) throws IOException;
	void println(String text) throws IOException;
	void println() throws IOException;
}
