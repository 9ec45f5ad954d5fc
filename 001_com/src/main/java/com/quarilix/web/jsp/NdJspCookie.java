/*
 * Wraps a servlet Cookie behind NdHttpCookie, passing each getter and setter to the wrapped
 * cookie. A caller either wraps a cookie the container already parsed or builds a new one from a
 * name and value. getNativeObject exposes the underlying Cookie so the response adapter can hand
 * it to the container.
 */
package com.quarilix.web.jsp;

import com.quarilix.web.NdHttpCookie;

import javax.servlet.http.Cookie;

public class NdJspCookie implements NdHttpCookie {
	private Cookie cookie;
	
	public NdJspCookie(Cookie cookie) {
		this.cookie = cookie;
	}
	
	/**
	 * The name is fixed here; this adapter offers no way to change it afterwards.
	 */
	public NdJspCookie(String name, String value) {
		cookie = new Cookie(name,value);		
	}
	
	@Override
	public void setComment(String comment) {
		cookie.setComment(comment);		
	}

	@Override
	public String getComment() {
		return cookie.getComment();
	}

	@Override
	public void setDomain(String domain) {
		cookie.setDomain(domain);		
	}

	@Override
	public String getDomain() {
		return cookie.getDomain();
	}

	@Override
	public void setMaxAge(int maxAge) {
		cookie.setMaxAge(maxAge);		
	}

	@Override
	public int getMaxAge() {
		return cookie.getMaxAge();
	}

	@Override
	public void setPath(String path) {
		cookie.setPath(path);		
	}

	@Override
	public String getPath() {
		return cookie.getPath();
	}

	@Override
	public void setSecure(boolean secure) {
		cookie.setSecure(secure);		
	}

	@Override
	public boolean getSecure() {
		return cookie.getSecure();
	}

	@Override
	public String getName() {
		return cookie.getName();
	}

	@Override
	public void setValue(String value) {
		cookie.setValue(value);		
	}

	@Override
	public String getValue() {
		return cookie.getValue();
	}

	@Override
	public int getVersion() {
		return cookie.getVersion();
	}

	@Override
	public void setVersion(int version) {
		cookie.setVersion(version);		
	}
	
	/**
	 * Clones the underlying Cookie and wraps the copy, so setters called on the clone do not touch
	 * this cookie's Cookie object.
	 */
	@Override
	public Object clone() {
		return new NdJspCookie((Cookie)cookie.clone());
	}
	
	@Override
	public Object getNativeObject() {
		return cookie;
	}
}
