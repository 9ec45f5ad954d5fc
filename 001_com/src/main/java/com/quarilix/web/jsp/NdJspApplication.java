/*
 * Adapts a servlet ServletContext to NdHttpApplication by passing init parameters, attributes and
 * real-path lookups straight to the context. One NdJspServerUtility is created with each instance
 * and handed out by getServerUtility.
 */
package com.quarilix.web.jsp;

import com.quarilix.web.NdHttpApplication;
import com.quarilix.web.NdHttpServerUtility;

import javax.servlet.ServletContext;

public class NdJspApplication implements NdHttpApplication {
	private ServletContext servletContext;
	private NdJspServerUtility serverUtility;
	
	public NdJspApplication(ServletContext servletContext) {
		this.servletContext = servletContext;
		// Created once per wrapper, so repeated getServerUtility calls return the same object.
		serverUtility = new NdJspServerUtility();
	}
	
	@Override
	public String getInitParameter(String name) {
		return servletContext.getInitParameter(name);
	}

	@Override
	public void setAttribute(String name, Object value) {
		servletContext.setAttribute(name,value);		
	}

	@Override
	public Object getAttribute(String name) {
		return servletContext.getAttribute(name);
	}
	
	@Override
	public String getRealPath(String path) {
		return servletContext.getRealPath(path);
	}
	
	@Override
	public NdHttpServerUtility getServerUtility() {
		return serverUtility;
	}
}
