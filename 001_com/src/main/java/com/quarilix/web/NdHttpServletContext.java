/*
 * Application-wide context that adds parameters, attributes, resource lookup and real-path mapping
 * to logging. NdHttpServletSupport reads the server component class name from its init parameters.
 */
package com.quarilix.web;

import java.io.InputStream;
import java.net.URL;

public interface NdHttpServletContext extends NdHttpLoggingContext {
    public String getContextParameter(String name);
	public Object getAttribute(String name);
	public void setAttribute(String name, Object obj);
	public void removeAttribute(String name);
	public String getInitParameter(String name);
	public InputStream getResourceAsStream(String path);
	public URL getResource(String path);
	public String getContextRealPath(String path);
}
