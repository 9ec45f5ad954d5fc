/*
 * Adapts a JSP PageContext to NdPageContext. setPageContext must run before anything else: it
 * stores the context and builds new request, response, session, application and writer adapters
 * from it. Until then every getter returns null and the attribute methods throw
 * NullPointerException. Page attributes go straight to the PageContext.
 */
package com.quarilix.web.jsp;

import com.quarilix.web.NdHttpApplication;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;
import com.quarilix.web.NdPageContextWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public class NdJspPageContext implements NdPageContext {
	private PageContext pageContext;
	private NdJspRequest request;
	private NdJspResponse response;
	private NdJspPageContextWriter contextWriter;
	private NdJspSession session;
	private NdJspApplication application;
	
	@Override
	public NdHttpApplication getApplication() {
		return application;
	}

	@Override
	public NdHttpSession getSession() {
		return session;
	}

	@Override
	public NdHttpRequest getRequest() {
		return request;
	}

	@Override
	public NdHttpResponse getResponse() {
		return response;
	}
	@Override
	public NdPageContextWriter getContextWriter() {
		return contextWriter;
	}
	@Override
	public Object getAttribute(String name) {
		return pageContext.getAttribute(name);
	}

	@Override
	public void setAttribute(String name, Object value) {
		pageContext.setAttribute(name,value);		
	}

	@Override
	public void setPageContext(Object context) {
		// The cast throws ClassCastException unless the argument is a JSP PageContext. Calling
		// this again replaces all five adapters with new ones built from the new context.
		pageContext = (PageContext)context;
		request = new NdJspRequest((HttpServletRequest)pageContext.getRequest());
		response = new NdJspResponse((HttpServletResponse)pageContext.getResponse());
		session = new NdJspSession(pageContext.getSession());
		application = new NdJspApplication(pageContext.getServletContext());
		contextWriter = new NdJspPageContextWriter(pageContext.getOut());
	}
	
}
