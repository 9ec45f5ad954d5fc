/*
 * Posts text to a URL and reads the reply through a single wrapped connection.
 * openURLConnectionForPost must run first, because it sets the urlConnection that every read and
 * write method uses. Writing closes the output stream, so a connection carries one request body.
 * The session and credential hooks do nothing here, and getEncodingKey reports "UTF8" whatever it
 * is given.
 */
package com.quarilix.web;

import com.quarilix.util.NdIOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class NdDefaultHttpSupport implements NdIHttpSupport {
  public void setSession(String cookie) { }
  public void setUserCredentials(String userName,
                                 String password) { }
  public String getEncodingKey(String maybeContentType) { return "UTF8";}

  private NdDefaultUrlConnection urlConnection = null;

  private void connectForPost(String urlPathString)
      throws IOException, MalformedURLException {
    URL urlPath = new URL(urlPathString);
    openURLConnectionForPost(urlPath);
  }

  /**
   * Enables output and disables caching so the connection can send a request body. Any earlier
   * wrapper is replaced.
   */
  public void openURLConnectionForPost(URL urlPath) throws IOException {
    URLConnection connection = urlPath.openConnection();
    connection.setDoOutput(true);
    connection.setUseCaches(false);
    urlConnection = new NdDefaultUrlConnection(connection);
  }
  
  private String readAllText(InputStream in) throws IOException {
	  byte[] data = NdIOUtil.readAllBytes(in);
	  // Decodes with the platform default charset. readAllTextWithCharset takes the charset name
	  // explicitly, for example the "UTF8" from getEncodingKey.
	  return new String(data);
  }

  private String readAllTextWithCharset(InputStream in,String charset) throws IOException {
	  byte[] data = NdIOUtil.readAllBytes(in);
	  return new String(data,charset);
  }
  
  public String readInputString() throws IOException {
    return readAllText(urlConnection.getInputStream());
  }

  public String readInputString(String encodingKey) throws IOException {
    return readAllTextWithCharset(urlConnection.getInputStream(), encodingKey);
  }
  
  /**
   * Flushes before closing so the buffered text is sent. Closing the PrintWriter also closes the
   * connection stream it wraps.
   */
  private void writeTextAndClose(PrintWriter out, String arg) throws IOException {
    out.print(arg);
    out.flush();
    out.close();    
  }

  public void writeOutputString(String arg) throws IOException {
    writeTextToStream(urlConnection.getOutputStream(), arg);
  }

  public void writeOutputString(String text,String encodingKey) throws IOException {
    writeTextToStreamWithCharset(urlConnection.getOutputStream(), text,encodingKey);
  }

  private void writeTextToStream(OutputStream out, String text) throws IOException {
    PrintWriter pw = new PrintWriter(out);
    writeTextAndClose(pw,text);
  }
  private void writeTextToStreamWithCharset(OutputStream out, String text,String charSet) throws IOException {
    // The charset name is handed to OutputStreamWriter, which throws UnsupportedEncodingException,
    // an IOException, for an unknown name.
    PrintWriter pw = new PrintWriter(new OutputStreamWriter(out,charSet));
    writeTextAndClose(pw,text);
  }
  
  private void writeTextToResponseWriter(NdHttpResponseWriter out, String arg) throws IOException {
	    out.print(arg);
	    out.flush();
	    out.close();
  }
  
}
