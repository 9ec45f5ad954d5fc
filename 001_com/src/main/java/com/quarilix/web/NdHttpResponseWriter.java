package com.quarilix.web;

/**
 * Character output of a response.
 */
public interface NdHttpResponseWriter {
	/**
	 * Unlike NdPageContextWriter, these methods declare no IOException.
	 */
	void print(String text);
	void println(String text);
	void println();
	void flush();
	void close();
}
