package com.quarilix.web;

import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;

import java.io.IOException;

/**
 * Base component that rejects both GET and POST. Subclasses override the methods they support.
 */
public class NdDefaultHttpServerComponent implements NdHttpServerComponent {

	private NdHttpServletContext servletContext;

	public void processHttpGet(NdHttpRequest request,
	                           NdHttpResponse response,
	                           NdHttpSession session) throws NdHttpServerComponentException,
	                                                         IOException {
		throw new NdHttpServerComponentException(
				NdStrings.formatWithArray("HttpMethodSupportUnavailable", new String[]{"GET"}));
	}

	public void processHttpPost(NdHttpRequest request,
	                            NdHttpResponse response,
	                            NdHttpSession session) throws NdHttpServerComponentException,
	                                                          IOException {
		throw new NdHttpServerComponentException(
				NdStrings.formatWithArray("HttpMethodSupportUnavailable", new String[]{"POST"}));
	}

	public NdHttpServletContext getContext() {
		return servletContext;
	}

	public void setContext(NdHttpServletContext context) {
		servletContext = context;
	}

	public void destroy() {}

	/**
	 * Removes carriage returns, newlines and colons so the value cannot add header lines or header
	 * names.
	 */
	protected String removeHTTPHeaderSplittingCharacters(String string) {
		return NdIOUtil.stripAllOccurrencesOf(NdIOUtil.stripAllOccurrencesOf(NdIOUtil.stripAllOccurrencesOf(string, '\r'), '\n'), ':');
	}

	/**
	 * Always throws. The original exception is passed on only in RMA debug mode. Otherwise the
	 * caller sees just a hint to enable that mode.
	 */
	protected void throwHttpServerException(Exception e) throws NdHttpServerComponentException {
		if (NdSystemProperties.isRMADebugModeEnabled()) {
			//some exception occurs so throw relevant exception if rma debug mode is enabled by user
			throw new NdHttpServerComponentException(e);
		} else {
			//otherwise only tell the user to enable rma debug mode to see the details
			throw new NdHttpServerComponentException( NdStrings.getString("EnableRMADebugMode"));	
		}
	}

}
