/*
 * Adapts an HttpServletResponse to NdHttpResponse by passing calls to it. Cookies are unwrapped to
 * their native servlet Cookie. getWriter and getOutputStream wrap the container's writer or stream
 * in a new adapter on each call.
 */
package com.quarilix.web.jsp;

import com.quarilix.web.NdHttpCookie;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpResponseOutputStream;
import com.quarilix.web.NdHttpResponseWriter;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class NdJspResponse implements NdHttpResponse {
	private HttpServletResponse httpResponse;
	
	public NdJspResponse(HttpServletResponse httpResponse) {
		this.httpResponse = httpResponse;
	}
	
	@Override
	public String getCharacterEncoding() {
		return httpResponse.getCharacterEncoding();
	}

	@Override
	public void clientRedirect(String location) throws IOException {
		httpResponse.sendRedirect(location);
	}

	@Override
	public void flushBuffer() throws IOException {
		httpResponse.flushBuffer();
	}

	@Override
	public void setContentType(String type) {
		httpResponse.setContentType(type);
	}
	
	@Override
	public NdHttpResponseWriter getWriter() throws IOException {
		return new NdJspResponseWriter(httpResponse.getWriter());
	}

	@Override
	public NdHttpResponseOutputStream getOutputStream() throws IOException {
		return new NdJspResponseOutputStream(httpResponse.getOutputStream());
	}
	
	/**
	 * Not part of the interface; NdJspServerUtility casts the response to this class to reach it
	 * when encoding the session into a URL.
	 */
	public String encodeUrl(String url) {
		return httpResponse.encodeURL(url);
	}
	
	@Override
	public void addCookie(NdHttpCookie cookie) {
		// Relies on getNativeObject returning a servlet Cookie, as NdJspCookie does; a cookie from
		// any other implementation fails the cast.
		httpResponse.addCookie((Cookie)cookie.getNativeObject());
	}
	
	@Override
	public void setHeader(String name, String value) {
		httpResponse.setHeader(name,value);		
	}
	
	@Override
	public void setStatus(int status) {
		httpResponse.setStatus(status);
	}
	
	HttpServletResponse getHttpResponse() {
		return httpResponse;
	}
	
}
