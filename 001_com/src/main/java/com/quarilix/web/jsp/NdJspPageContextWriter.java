/*
 * Passes print and println calls to the page's JspWriter, so text lands in the JSP output buffer.
 * IOExceptions from the writer reach the caller unchanged.
 */
package com.quarilix.web.jsp;

import com.quarilix.web.NdPageContextWriter;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class NdJspPageContextWriter implements NdPageContextWriter {
	private JspWriter writer;
	
	public NdJspPageContextWriter(JspWriter writer) {
		this.writer = writer;
	}
	
	@Override
	public void print(String text) throws IOException {
		writer.print(text);
	}

	@Override
	public void println(String text) throws IOException {
		writer.println(text);		
	}

	@Override
	public void println() throws IOException {
		writer.println();
	}
}
