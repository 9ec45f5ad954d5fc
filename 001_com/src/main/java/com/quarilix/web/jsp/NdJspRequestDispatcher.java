/*
 * Wraps a servlet RequestDispatcher so forward and include accept this framework's request and
 * response types. Both methods unwrap their arguments to the raw servlet objects. They turn a
 * ServletException into an NdHttpServletException, while an IOException passes through unchanged.
 */
package com.quarilix.web.jsp;

import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpRequestDispatcher;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpServletException;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;

public class NdJspRequestDispatcher implements NdHttpRequestDispatcher {
	RequestDispatcher dispatcher;
	
	public NdJspRequestDispatcher(RequestDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}
	
	@Override
	public void forward(NdHttpRequest request, NdHttpResponse response) throws NdHttpServletException, IOException {
		try {
			// The casts require NdJspRequest and NdJspResponse arguments; any other implementation
			// fails with ClassCastException.
			dispatcher.forward(((NdJspRequest)request).getHttpRequest(), ((NdJspResponse)response).getHttpResponse());
		} catch (ServletException e) {
			throw new NdHttpServletException (e);
		}
	}

	@Override
	public void include(NdHttpRequest request, NdHttpResponse response) throws NdHttpServletException, IOException {
		try {
			dispatcher.include(((NdJspRequest)request).getHttpRequest(), ((NdJspResponse)response).getHttpResponse());
		} catch (ServletException e) {
			throw new NdHttpServletException (e);
		}
	}
}
