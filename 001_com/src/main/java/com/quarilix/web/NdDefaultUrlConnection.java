/*
 * Wraps a java.net.URLConnection and exposes only its input and output streams. Each call passes
 * straight through to the wrapped connection.
 */
package com.quarilix.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class NdDefaultUrlConnection {
	URLConnection connection;
	
	public NdDefaultUrlConnection(URLConnection connection){
		this.connection = connection;
	}
	
	public InputStream getInputStream() throws IOException {
	    return connection.getInputStream();
	}
	
	
	public OutputStream getOutputStream() throws IOException {
	    return connection.getOutputStream();
	}
	

}
