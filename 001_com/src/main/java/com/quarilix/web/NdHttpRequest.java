/*
 * Request abstraction giving components parameters, attributes, cookies, headers, locale and the
 * raw body. The body can be read with a default or a named charset, and NdHttpServletSupport
 * chooses between the two using a request attribute.
 */
package com.quarilix.web;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

public interface NdHttpRequest {
	String getParameter(String name);
	String[] getParameterValues(String name);
	Enumeration getParameterNames();
	void setAttribute(String name, Object obj);
	Object getAttribute(String name);
	String getContextPath();
	String getRequestURI();
	String getQueryString();
	NdHttpCookie[] getCookies();
    String getRequestBody() throws IOException;
    String getRequestBody(String charset) throws IOException;
	NdHttpRequestDispatcher getRequestDispatcher(String path);
	String getHeader(String s);
	Locale getLocale();
	String getRemoteAddr();
}
