/*
 * Starts a Tomcat 6 container once for the whole class and deploys a web app generated for
 * CalculatorServer. Then it sends method calls over HTTP with NdHmiClient to a Calculator made on
 * the server. start saves the home settings that SupportServlet returns, and stop restores them
 * after stopping the container. Replies come back as strings: a result as its text, and a failure
 * as a serialized exception that NdHmiSerializer can recognize and rebuild.
 */
package com.quarilix.util.hmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdWebApplicationContext;
import com.quarilix.web.SupportServlet;
import com.quarilix.web.tomcat6.NdTomcat6WebApplicationContainer;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdHmiRoundTripTest {
	public static class Calculator {
		public int add(int a, int b) { return a + b; }
		public String show(Object o) { return String.valueOf(o); }
		public String join(String[] words) { return java.util.Arrays.toString(words); }
	}

	public static class CalculatorServer extends NdHmiServer {
		/**
		 * Ignores the client id and session and returns a new Calculator.
		 */
		protected Object createServerObject(String clientId, NdHttpSession session) { return new Calculator(); }
	}

	@TempDir static Path dir;
	static NdTomcat6WebApplicationContainer container;
	static NdHmiClient client;
	static String[] saved;

	@BeforeAll
	static void start() throws Exception {
		saved = SupportServlet.setAdvisorHome();
		container = new NdTomcat6WebApplicationContainer();
		container.init();
		container.start();
		NdWebApplicationContext ctx = container.addContext("/hmi",
				SupportServlet.writeWebApp(dir.resolve("app"), CalculatorServer.class.getName()).toString());
		client = new NdHmiClient();
		// The client connects to the context's call URL, and every test below goes through that
		// connection.
		client.connect(ctx.getURL("call").toString());
	}

	@AfterAll
	static void stop() throws Exception {
		container.stop();
		SupportServlet.restoreHome(saved);
	}

	@Test
	void addRunsOnTheServer() {
		// The int arguments travel wrapped in NdHmiPrimitiveType, and the sum 5 comes back as the
		// string "5".
		Class[] types = { NdHmiPrimitiveType.class, NdHmiPrimitiveType.class };
		assertEquals("5", client.remoteHttpMethodCall("add", types,
				new Object[] { new NdHmiPrimitiveType(2), new NdHmiPrimitiveType(3) }));
	}

	@Test
	void nullsInAStringArrayComeBackAsNull() {
		// Each null in the array must arrive as null and not as an empty string, so
		// Arrays.toString shows null at both ends.
		assertEquals("[null, b, null]", client.remoteHttpMethodCall("join", new Class[] { String[].class },
				new Object[] { new String[] { null, "b", null } }));
	}

	@Test
	void refusedArgumentComesBackAsException() {
		// A bare Object cannot be rebuilt on the server. The reply is therefore a serialized
		// exception whose message begins with the ServerErrorRecreatingArg string.
		String reply = client.remoteHttpMethodCall("show", new Class[] { Object.class }, new Object[] { new Object() });
		NdHmiSerializer serializer = new NdHmiSerializer();
		assertTrue(serializer.isException(reply), reply);
		NdHmiException e = assertThrows(NdHmiException.class, () -> { throw serializer.deserializeException(reply); });
		assertTrue(e.getMessage().startsWith(NdStrings.getString("ServerErrorRecreatingArg")), e.getMessage());
	}
}
