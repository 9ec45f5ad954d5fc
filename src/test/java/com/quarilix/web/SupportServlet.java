package com.quarilix.web;

import com.quarilix.web.jsp.NdJspRequest;
import com.quarilix.web.jsp.NdJspResponse;
import com.quarilix.web.jsp.NdJspServletContext;
import com.quarilix.web.jsp.NdJspSession;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The smallest servlet that hands its posts to the server component named by the init parameter
 * ServerComponentClassName (the program holds no servlet of its own).
 */
public class SupportServlet extends HttpServlet {
	/**
	 * Built once in init; every post goes to this one component.
	 */
	private NdHttpServerComponent component;

	public void init() throws ServletException {
		try {
			// createServerComponent finds the class through the ServerComponentClassName init
			// parameter that writeWebApp sets.
			component = NdHttpServletSupport.createServerComponent(new NdJspServletContext(getServletConfig()));
		} catch (NdHttpServerComponentException e) {
			// A failure here keeps the servlet out of service, so doPost never meets a null
			// component.
			throw new ServletException(e);
		}
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		try {
			// Each request gets new adapters; getSession makes a session if the request has none.
			component.processHttpPost(new NdJspRequest(req), new NdJspResponse(res), new NdJspSession(req.getSession()));
		} catch (NdHttpServerComponentException e) {
			throw new ServletException(e);
		}
	}

	/**
	 * The order matches the array that setAdvisorHome returns and restoreHome reads.
	 */
	private static final String[] HOME_PROPERTIES = { "ADVISOR_HOME", "catalina.home", "catalina.base" };

	/**
	 * Points ADVISOR_HOME (read once a run) at target/advisor-home, where the Tomcat 6 container keeps
	 * its files, and gives the earlier values of the properties that the container's init sets.
	 */
	public static String[] setAdvisorHome() throws IOException {
		// A null entry means the property was not set.
		String[] saved = new String[HOME_PROPERTIES.length];
		for (int i = 0; i < saved.length; i++) {
			saved[i] = System.getProperty(HOME_PROPERTIES[i]);
		}
		java.nio.file.Path home = java.nio.file.Paths.get("target", "advisor-home").toAbsolutePath();
		// createDirectories does nothing when the folders already exist, so repeated runs are
		// fine.
		java.nio.file.Files.createDirectories(home.resolve("lib/webapplications/internalapps"));
		System.setProperty("ADVISOR_HOME", home.toString());
		return saved;
	}

	/** Puts back the values that setAdvisorHome gave, so later Tomcat runs in this JVM are not moved. */
	public static void restoreHome(String[] saved) {
		for (int i = 0; i < saved.length; i++) {
			// An unset property is cleared, because System.setProperty refuses a null value.
			if (saved[i] == null) {
				System.clearProperty(HOME_PROPERTIES[i]);
			} else {
				System.setProperty(HOME_PROPERTIES[i], saved[i]);
			}
		}
	}

	/** Writes a web application whose path "/call" reaches this servlet with the given component. */
	public static java.nio.file.Path writeWebApp(java.nio.file.Path dir, String componentClassName) throws IOException {
		java.nio.file.Files.createDirectories(dir.resolve("WEB-INF"));
		// componentClassName is written in unescaped, so it must not hold XML markup characters.
		java.nio.file.Files.writeString(dir.resolve("WEB-INF/web.xml"),
				"<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\"><servlet><servlet-name>s</servlet-name>"
				+ "<servlet-class>" + SupportServlet.class.getName() + "</servlet-class><init-param>"
				+ "<param-name>ServerComponentClassName</param-name><param-value>" + componentClassName
				+ "</param-value></init-param></servlet><servlet-mapping><servlet-name>s</servlet-name>"
				+ "<url-pattern>/call</url-pattern></servlet-mapping></web-app>");
		return dir;
	}
}
