package com.quarilix.web.jsp;

import com.quarilix.web.NdHttpServletContext;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * The test servlet's NdHttpServletContext (the servlet hands it to the program): adapts its
 * ServletConfig; init parameters are the servlet's,
 * context parameters, attributes, resources and logging are its ServletContext's.
 */
public class NdJspServletContext implements NdHttpServletContext {
	private ServletConfig servletConfig;
	private ServletContext servletContext;

	/**
	 * servletConfig must not be null; its ServletContext is fetched once here.
	 */
	public NdJspServletContext(ServletConfig servletConfig) {
		this.servletConfig = servletConfig;
		servletContext = servletConfig.getServletContext();
	}

	@Override
	public String getContextParameter(String name) {
		// Context-wide init parameters, unlike getInitParameter, which reads the servlet's own.
		return servletContext.getInitParameter(name);
	}

	@Override
	public Object getAttribute(String name) {
		return servletContext.getAttribute(name);
	}

	@Override
	public void setAttribute(String name, Object obj) {
		servletContext.setAttribute(name, obj);
	}

	@Override
	public void removeAttribute(String name) {
		servletContext.removeAttribute(name);
	}

	@Override
	public String getInitParameter(String name) {
		return servletConfig.getInitParameter(name);
	}

	@Override
	public InputStream getResourceAsStream(String path) {
		return servletContext.getResourceAsStream(path);
	}

	/**
	 * A path that is not a valid resource path gives null, as a missing resource does.
	 */
	@Override
	public URL getResource(String path) {
		try {
			return servletContext.getResource(path);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	@Override
	public String getContextRealPath(String path) {
		// Gives null where the container cannot map the path to a file.
		return servletContext.getRealPath(path);
	}

	@Override
	public void log(String msg) {
		servletContext.log(msg);
	}

	@Override
	public void log(String msg, Throwable t) {
		servletContext.log(msg, t);
	}
}
