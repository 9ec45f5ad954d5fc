package com.quarilix.web;

/**
 * Page abstraction: the request, response, session and application of one page, bound to the
 * container's own page context through setPageContext.
 */
public interface NdPageContext {
	NdHttpApplication getApplication();
	NdHttpSession getSession();
	NdHttpRequest getRequest();
	NdHttpResponse getResponse();
	NdPageContextWriter getContextWriter();
	Object getAttribute(String name);
	void setAttribute(String name, Object value);
	/**
	 * Takes the container's own page context as a plain Object, so this interface names no
	 * container type.
	 */
	void setPageContext(Object context);
}
