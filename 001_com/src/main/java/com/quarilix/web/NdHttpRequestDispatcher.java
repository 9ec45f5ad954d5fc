package com.quarilix.web;

import java.io.IOException;

/**
 * Forwards a request to, or includes the output of, another resource of the web application.
 */
public interface NdHttpRequestDispatcher {
	/**
	 * Hands the request over to the other resource rather than adding its output to this response.
	 */
	void forward(NdHttpRequest request, NdHttpResponse response) throws NdHttpServletException, IOException;
	void include(NdHttpRequest request, NdHttpResponse response) throws NdHttpServletException, IOException;
}
