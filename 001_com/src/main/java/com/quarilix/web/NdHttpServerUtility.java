/*
 * Encoding contract for HTML, JavaScript, stack traces, GSP strings and session-bearing URLs.
 */
package com.quarilix.web;

public interface NdHttpServerUtility {
	String encodeSessionInURL(NdPageContext context, String url);
	String encodeHtml(String str);
	String encodeJavascript(String str);
	String getEncodedExceptionStackTrace(Throwable t);
	String encodeGspString( String str );
}
