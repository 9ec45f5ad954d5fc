/*
 * Provides static and instance string encoders for HTML, JavaScript literals, exception stack
 * traces and the "<=" pair. The instance methods of the NdHttpServerUtility contract delegate to
 * the static helpers, so callers without an instance can use those helpers directly. Subclasses
 * still have to supply encodeSessionInURL.
 */
package com.quarilix.web;

import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class NdBaseHttpServerUtility implements NdHttpServerUtility {
	
	/**
	 * Returns an empty string for null. Only backslash, both quote kinds and newline get a
	 * backslash escape, and every other character passes through unchanged, so "O'Hara" becomes
	 * "O\'Hara".
	 */
	public static String encodeJavascriptString(String str) {
		StringBuffer result = new StringBuffer();
		if( str == null ) return result.toString();

		for( int i = 0; i < str.length(); i++ ) {
			char c = str.charAt(i);
			switch( c ) {
				case '\\':
					result.append("\\\\");
					break;

				case '\'':
					result.append("\\\'");
					break;

				case '\"':
					result.append("\\\"");
					break;

				case '\n':
					result.append("\\n");
					break;

				default:
					result.append(c);
			}
		}

		return result.toString();
	}
	
	public static String encodeHtmlString(String str) {
		return NdIOUtil.encodeHtmlString(str);
	}

	public String encodeHtml(String str) {
		return(encodeHtmlString(str));
	}

	public String encodeJavascript(String str) {
		return(encodeJavascriptString(str));
	}

	/**
	 * The trace is cut to its first 2000 characters before escaping, so the escaped result can
	 * still be longer than 2000. Quotes and backslashes become a backslash followed by an HTML
	 * numeric reference, tabs become two spaces, and newlines become the two characters backslash
	 * and n.
	 */
	public String getEncodedExceptionStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		NdWrappedExceptionSupport.printStackTrace(t,pw);

		String trace = sw.toString();

		if( trace == null ) return "";

		StringBuffer buf = new StringBuffer();

		// safeguard
		int maxLength = Math.min(trace.length(),2000);

		for( int i = 0; i < maxLength; ++i ) {
			char c = trace.charAt(i);
			switch (c) {
				case '\"':
					buf.append("\\&#34;");
					break;

				case '\'':
					buf.append("\\&#39;");
					break;

				case '\\':
					buf.append("\\&#92;");
					break;

				case '\t':
					buf.append("  ");
					break;

				case '\n':
					buf.append("\\n");
					break;

				default:
					buf.append(c);
			}
		}

		return buf.toString();
	}

	/**
	 * Escapes only the "<=" pair as "&lt;=", keeping every other "<" as is. For example "a<=b<c"
	 * becomes "a&lt;=b<c".
	 */
	public String encodeGspString( String str ) {
		if( str == null ) return "";
		StringBuffer buf = new StringBuffer();
		int size = str.length();

		// lt records a '<' that has been read but not yet written. It is emitted as "&lt;" only
		// when the next character is '=', and as a plain '<' otherwise, so "<<=" gives "<&lt;=".
		boolean lt = false;
		for( int i = 0; i < size; i++ ) {
			char ch = str.charAt(i);
			switch( ch ) {
				case '<':
					if( lt ) {
						buf.append('<');
					}
					lt = true;
					break;

				case '=':
					if( lt ) {
						buf.append( "&lt;" );
					}
					buf.append(ch);
					lt = false;
					break;

				default:
					if( lt ) {
						buf.append('<');
					}
					buf.append(ch);
					lt = false;
			}
		}

		// Writes out a '<' still held at the end, so input ending in '<' loses nothing.
		if( lt ) {
			buf.append('<');
		}

		return buf.toString();
	}
}
