package com.quarilix.web;

/**
 * Cookie abstraction. getNativeObject returns the container's own cookie, which the matching
 * response implementation adds.
 */
public interface NdHttpCookie {
	void setComment(String comment);
	String getComment();
	void setDomain(String domain);
	String getDomain();
	void setMaxAge(int maxAge);
	int getMaxAge();
	void setPath(String path);
	String getPath();
	void setSecure(boolean secure);
	boolean getSecure();
	String getName();
	void setValue(String value);
	String getValue();
	int getVersion();
	void setVersion(int version);
	/**
	 * The container's own cookie, which only the matching response implementation can add.
	 */
	Object getNativeObject();
}
