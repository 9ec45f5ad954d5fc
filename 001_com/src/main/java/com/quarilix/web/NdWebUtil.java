package com.quarilix.web;

public class NdWebUtil {

	public static String constructURLString( String protocol, String server, String sessionId, String pathName ) {

		StringBuffer resURL = new StringBuffer();

		resURL.append( protocol );
		resURL.append( "://" );

		// One trailing colon is dropped, so "srv:" becomes "srv". The other parts are appended
		// unchanged.
		if( server.endsWith(":") )
			server = server.substring(0,server.length()-1);

		resURL.append( server );
		resURL.append( "/+/" );
		resURL.append( sessionId );
		resURL.append( "/+/" );
		resURL.append( pathName );

		return resURL.toString();
	}

	public static String sanitizeURL( String from ) {

		// A string without a colon is returned unchanged. Any other scheme, or a vjsres URL
		// lacking a server, a session or a "#" path, throws RuntimeException.
		int ss = from.indexOf(":");
		if( ss == -1 )
			return from;

		String protocol = from.substring(0,ss);
		if( "vjsres".equals(protocol) ) { // we treat it like a .net appserver url

			String pathName = null;
			int nind = from.indexOf("#");

			if( nind >= 0 ) {
				pathName = from.substring( nind + 1 );
			}

			String server = null;
			String sessionId = null;
			int startIndex = "vjsres://".length();
			int sessionEndIndex = from.lastIndexOf(":");

			if( sessionEndIndex >= startIndex ) {
				server = from.substring( startIndex, sessionEndIndex );
			}

			// get the session id

			if( sessionEndIndex >= startIndex ) {
				if( nind >= sessionEndIndex ) {
					sessionId = from.substring( sessionEndIndex + 1, nind );
				} else {
					sessionId = from.substring( sessionEndIndex + 1 );
				}
			}

			if( pathName != null && sessionId != null && server != null ) {
				return constructURLString( protocol, server, sessionId, pathName );
			}
		}

		throw new RuntimeException(NdStrings.formatWithOne("UnableToConstructDotNetURL", from));
	}
}
