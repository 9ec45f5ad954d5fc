/*
 * Adapts an HttpServletRequest to NdHttpRequest. Most calls go directly to the request. The body
 * readers drain its input stream, each cookie is wrapped as an NdJspCookie, and dispatchers are
 * wrapped as NdJspRequestDispatcher. The package-private getHttpRequest lets the dispatcher
 * adapter unwrap this object and pass the raw request back to the container.
 */
package com.quarilix.web.jsp;

import com.quarilix.util.NdIOUtil;
import com.quarilix.web.NdHttpCookie;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpRequestDispatcher;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class NdJspRequest implements NdHttpRequest {
	private HttpServletRequest httpRequest;
	
	public NdJspRequest(HttpServletRequest httpRequest) {
		this.httpRequest = httpRequest;
	}
	
	@Override
	public String getParameter(String name) {
		return httpRequest.getParameter(name);
	}

	@Override
	public String[] getParameterValues(String name) {
		return httpRequest.getParameterValues(name);		
	}

	@Override
	public Enumeration getParameterNames() {
		return httpRequest.getParameterNames();
	}

	@Override
	public void setAttribute(String name, Object value) {
		httpRequest.setAttribute(name,value);				
	}

	@Override
	public Object getAttribute(String name) {
		return httpRequest.getAttribute(name);
	}

	@Override
	public String getContextPath() {
		return httpRequest.getContextPath();
	}
	
	@Override
	public String getRequestURI() {
		return httpRequest.getRequestURI();
	}

	@Override
	public String getQueryString() {
		return httpRequest.getQueryString();
	}

	@Override
	public String getRequestBody() throws IOException {
		// decoded with the platform default charset
		ServletInputStream inputStream = httpRequest.getInputStream();
		// Reads the input stream to its end, so the body is consumed and can be read this way only
		// once per request.
		return new String(NdIOUtil.readAllBytes(inputStream));
	}

	@Override
	public String getRequestBody(String charsetName) throws IOException {
		ServletInputStream inputStream = httpRequest.getInputStream();
		// An unknown charsetName makes the String constructor throw UnsupportedEncodingException,
		// which is an IOException and so propagates through the declared throws.
		return new String(NdIOUtil.readAllBytes(inputStream),charsetName);
	}

	@Override
	public NdHttpCookie[] getCookies() {
		Cookie[] cookies = httpRequest.getCookies();
		// When the request carries no cookies, the servlet API returns null, and that null is
		// passed on rather than an empty array. Callers must check for it.
		if (cookies == null) return null;
		NdHttpCookie[] wrappedCookies = new NdHttpCookie[cookies.length];
		for (int i=0; i<cookies.length; i++) {
			wrappedCookies[i] = new NdJspCookie(cookies[i]);
		}
		return wrappedCookies;
	}

	@Override
	public String getHeader(String name) {
		return httpRequest.getHeader(name);
	}

	@Override
	public Locale getLocale() {
		return httpRequest.getLocale();
	}

	@Override
	public NdHttpRequestDispatcher getRequestDispatcher(String path) {
		RequestDispatcher requestDispatcher = httpRequest.getRequestDispatcher(path);
		return new NdJspRequestDispatcher(requestDispatcher);
	}
	
	/**
	 * Package-private, so only adapters in this package, such as the dispatcher, can reach the raw
	 * servlet request.
	 */
	HttpServletRequest getHttpRequest() {
		return httpRequest;
	}
	@Override
	public String getRemoteAddr() {
		return httpRequest.getRemoteAddr();
	}

}
