package com.quarilix.web;

/**
 * Web application abstraction seen from a page.
 */
public interface NdHttpApplication {
	String getInitParameter(String name);
	void setAttribute(String name, Object value);
	Object getAttribute(String name);
	/**
	 * Maps a path within the web application to a file system path.
	 */
	String getRealPath(String path);
	NdHttpServerUtility getServerUtility();
}
