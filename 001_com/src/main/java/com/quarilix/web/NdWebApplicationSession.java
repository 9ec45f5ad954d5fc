package com.quarilix.web;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * A session of a web application context, created by the program rather than by a request.
 */
public interface NdWebApplicationSession {
	String getId();
	/**
	 * Values are either strings or Serializable objects.
	 */
	void setAttribute(String key, String object);
	void setAttribute(String key, Serializable object);
	Object getAttribute(String key);
	void removeAttribute(String key);
	Enumeration getAttributeNames();
	void dispose();
}
