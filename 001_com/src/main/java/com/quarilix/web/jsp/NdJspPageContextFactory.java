/*
 * Builds a new NdJspPageContext on each call and binds it to the given JSP PageContext before
 * returning it.
 */
package com.quarilix.web.jsp;

import com.quarilix.web.NdPageContext;
import com.quarilix.web.NdPageContextFactory;

public class NdJspPageContextFactory implements NdPageContextFactory {
	@Override
	public NdPageContext getPageContext(Object pageContext) {
		NdPageContext ndPageContext = new NdJspPageContext();
		ndPageContext.setPageContext(pageContext);
		return ndPageContext;
	}
}
