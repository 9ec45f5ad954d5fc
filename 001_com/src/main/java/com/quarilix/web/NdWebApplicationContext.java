package com.quarilix.web;

import java.net.URL;

/**
 * A web application that an NdWebApplicationContainer serves at a path on a host and port.
 */
public interface NdWebApplicationContext {
	String getHostName();
	int getPortNumber();
	String getPath();
	String getDocBase();
	URL getURL();
	URL getURL(String path);
	/**
	 * Adds the session id to the URL for clients that send no session cookie.
	 */
	URL getURL(String path, String sessionId);
	NdWebApplicationSession createSession() throws NdWebApplicationSessionException;
	void dispose();
}
