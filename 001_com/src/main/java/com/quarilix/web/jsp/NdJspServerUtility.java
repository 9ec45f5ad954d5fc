/*
 * Encodes session ids into URLs through the servlet response's encodeURL, which it reaches by
 * casting the context's response to NdJspResponse.
 */
package com.quarilix.web.jsp;

import com.quarilix.web.NdBaseHttpServerUtility;
import com.quarilix.web.NdPageContext;

public class NdJspServerUtility extends NdBaseHttpServerUtility {

	@Override
	public String encodeSessionInURL(NdPageContext context, String url) {
		return ((NdJspResponse)context.getResponse()).encodeUrl(url);
	}
	

}
