package com.quarilix.web;

import java.io.IOException;

/**
 * Component that answers the GET and POST requests handed on by a servlet. NdHttpServletSupport
 * creates it and sets its context.
 */
public interface NdHttpServerComponent {
	/**
	 * GET and POST are handled separately, and both receive the request's session along with the
	 * request and response.
	 */
	void processHttpGet(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
			throws NdHttpServerComponentException, IOException;
	void processHttpPost(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
			throws NdHttpServerComponentException, IOException;
	NdHttpServletContext getContext();
	/**
	 * Called by NdHttpServletSupport after it creates the component.
	 */
	void setContext(NdHttpServletContext context);
	void destroy();
}
