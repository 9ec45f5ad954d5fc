/*
 * Passes print, println, flush and close to the response PrintWriter. None of these throws
 * IOException, because PrintWriter records write errors for checkError instead of throwing them.
 */
package com.quarilix.web.jsp;

import com.quarilix.web.NdHttpResponseWriter;

import java.io.PrintWriter;

public class NdJspResponseWriter implements NdHttpResponseWriter {
	private PrintWriter printWriter;
	
	public NdJspResponseWriter(PrintWriter printWriter) {
		this.printWriter = printWriter;
	}

	@Override
	public void flush() {
		printWriter.flush();		
	}

	@Override
	public void close() {
		printWriter.close();		
	}

	@Override
	public void print(String text) {
		printWriter.print(text);		
	}

	@Override
	public void println(String text) {
		printWriter.println(text);		
	}

	@Override
	public void println() {
		printWriter.println();		
	}
}
