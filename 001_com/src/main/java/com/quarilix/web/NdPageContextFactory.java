package com.quarilix.web;

/**
 * Makes an NdPageContext bound to the container's own page context.
 */
public interface NdPageContextFactory {
	/**
	 * pageContext is the container's own page context object, passed as an Object.
	 */
	NdPageContext getPageContext(Object pageContext);
}
