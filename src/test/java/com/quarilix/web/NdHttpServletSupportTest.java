/*
 * Starts a Tomcat 6 container, deploys an application whose /call servlet passes posts to the Echo
 * component, and checks that a posted body comes back unchanged through NdIHttpSupport and through
 * a plain HttpURLConnection, along with its content type.
 */
package com.quarilix.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quarilix.web.tomcat6.NdTomcat6WebApplicationContainer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdHttpServletSupportTest {
	/** Sends back the body it reads, both through NdHttpServletSupport. */
	public static class Echo extends NdDefaultHttpServerComponent {
		public void processHttpPost(NdHttpRequest request, NdHttpResponse response, NdHttpSession session) throws IOException {
			NdHttpServletSupport.writeOutputString(response, new NdHttpServletSupport().readInputString(request));
		}
	}

	@TempDir Path dir;

	@Test
	void postedBodyReadsBackWithItsContentType() throws Exception {
		// Saves the home properties before container init changes them; the finally block restores
		// them after the container stops.
		String[] saved = SupportServlet.setAdvisorHome();
		NdTomcat6WebApplicationContainer container = new NdTomcat6WebApplicationContainer();
		container.init();
		container.start();
		try {
			NdWebApplicationContext ctx = container.addContext("/echo",
					SupportServlet.writeWebApp(dir.resolve("app"), Echo.class.getName()).toString());
			NdIHttpSupport support = NdHttpSupportLib.getHttpSupport();
			support.openURLConnectionForPost(ctx.getURL("call"));
			// Spaces and ampersands travel unencoded in the body and must come back byte for byte.
			support.writeOutputString("a=1&b=two words");
			assertEquals("a=1&b=two words", support.readInputString());

			HttpURLConnection http = (HttpURLConnection) ctx.getURL("call").openConnection();
			http.setDoOutput(true);
			http.getOutputStream().write("x".getBytes("ISO-8859-1"));
			assertEquals(200, http.getResponseCode());
			// Spaces are removed so the check holds whether or not the header puts a space before
			// charset.
			assertEquals("text/plain;charset=ISO-8859-1", http.getContentType().replace(" ", ""));
			assertEquals("x", new String(http.getInputStream().readAllBytes(), "ISO-8859-1"));
		} finally {
			container.stop();
			SupportServlet.restoreHome(saved);
		}
	}
}
