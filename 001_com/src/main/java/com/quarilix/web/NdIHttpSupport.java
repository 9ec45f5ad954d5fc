package com.quarilix.web;

import java.io.IOException;
import java.net.URL;

/**
 * Client side of an HTTP post: open a connection, write the request text, read the reply text.
 */
public interface NdIHttpSupport {
	void setSession(String cookie);
	void setUserCredentials(String userName, String password);
	/**
	 * Open the connection before writing the request text or reading the reply text.
	 */
	void openURLConnectionForPost(URL urlPath) throws IOException;
	void writeOutputString(String arg) throws IOException;
	void writeOutputString(String arg, String encodingKey) throws IOException;
	String readInputString() throws IOException;
	String readInputString(String encodingKey) throws IOException;
}
