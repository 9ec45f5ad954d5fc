/*
 * Session abstraction covering attributes, the identifier, invalidation, the inactivity timeout
 * and whether the session travels without cookies.
 */
package com.quarilix.web;

public interface NdHttpSession {
	Object getAttribute(String name);
	void removeAttribute(String name);
	void setAttribute(String name, Object obj);
	void invalidate();
	String getId();
	boolean isCookieless();
	int getMaxInactiveInterval();
}
