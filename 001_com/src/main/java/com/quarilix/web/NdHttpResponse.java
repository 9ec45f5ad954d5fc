/*
 * Response abstraction for setting status, headers, cookies and content type, redirecting, and
 * getting a text writer or byte stream for the body.
 */
package com.quarilix.web;

import java.io.IOException;

public interface NdHttpResponse {
	String getCharacterEncoding();
	void clientRedirect(String url) throws IOException;
	void flushBuffer() throws IOException;
	void addCookie(NdHttpCookie cookie);
	void setContentType(String contentType);
	NdHttpResponseWriter getWriter() throws IOException;
	NdHttpResponseOutputStream getOutputStream() throws IOException;
	void setHeader(String name, String value);
	void setStatus(int status);
}
