/*
 * Checks NdWebApplicationContainerFactory: a class-name property naming no class makes it throw,
 * and without the property it returns one shared, started container that serves static files from
 * a folder added as a context.
 */
package com.quarilix.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdWebApplicationContainerFactoryTest {
	static final String CLASS_PROPERTY = "com.quarilix.util.WebApplicationContainerClassName";

	@TempDir Path dir;

	@Test
	void factoryGivesOneStartedContainerThatServesAFolder() throws Exception {
		String[] saved = SupportServlet.setAdvisorHome();
		// Clearing the property in finally keeps the bad class name from reaching the second call
		// below or later tests.
		System.setProperty(CLASS_PROPERTY, "com.quarilix.web.NoSuchContainer");
		try {
			assertThrows(NdWebApplicationContainerException.class, NdWebApplicationContainerFactory::getWebApplicationContainer);
		} finally {
			System.clearProperty(CLASS_PROPERTY);
		}

		NdWebApplicationContainer container = NdWebApplicationContainerFactory.getWebApplicationContainer();
		try {
			// A second call must give the same instance, so stopping it in finally stops the one
			// container the factory hands out.
			assertSame(container, NdWebApplicationContainerFactory.getWebApplicationContainer());
			assertTrue(container.isStarted());
			Path site = Files.createDirectories(dir.resolve("site"));
			Files.writeString(site.resolve("index.html"), "<p>hi</p>");
			NdWebApplicationContext ctx = container.addContext("/site", site.toString());
			// An empty path asks for the context root, which is expected to serve index.html.
			HttpURLConnection http = (HttpURLConnection) ctx.getURL("").openConnection();
			assertEquals(200, http.getResponseCode());
			assertEquals("<p>hi</p>", new String(http.getInputStream().readAllBytes(), "UTF-8"));
		} finally {
			container.stop();
			SupportServlet.restoreHome(saved);
		}
	}
}
