/*
 * Starts an embedded Tomcat through NdTomcatRunner on a free port, fetches a static page and a JSP
 * from it, and stops it. Then it starts an HSQLDB server through NdTomcatRunner's nested
 * HsqlServerThread and queries it. Tomcat's catalina.home is a copy of the test resources' conf
 * files placed in the temporary folder. The HSQLDB server is told its port and database through
 * the hsql.port and hsql.database system properties. Each property the test sets is cleared in a
 * finally block.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs --add-opens java.base/java.lang and java.base/java.util for Tomcat 6 to stop on Java 17. */
class NdTomcatRunnerTest {

    @TempDir
    Path dir;

    /**
     * Binding to port 0 lets the operating system pick an unused port; closing the socket frees
     * that port for the server about to start.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    void servesHttpAndStartsHsqldb() throws Exception {
        // The shipped catalina.home, copied so that Tomcat's work folder lands in the temp folder.
        Path home = Files.createDirectories(dir.resolve("tomcat6/conf")).getParent();
        for (String name : new String[] {"server.xml", "web.xml"}) {
            try (InputStream in = NdTomcatRunnerTest.class.getResourceAsStream("/tomcat6/conf/" + name)) {
                Files.copy(in, home.resolve("conf/" + name));
            }
        }
        Files.write(dir.resolve("index.html"), "hello".getBytes(StandardCharsets.UTF_8));
        // The scriptlet adds 1 through 10, giving 55, so the reply shows the JSP was compiled and
        // run, and the echoed x shows the query string reached the request.
        Files.write(dir.resolve("sum.jsp"), ("<% int s = 0; for (int i = 1; i <= 10; i++) s += i; %>"
            + "sum=<%= s %> x=<%= request.getParameter(\"x\") %>").getBytes(StandardCharsets.UTF_8));
        System.setProperty("catalina.home", home.toString());
        int port = freePort();
        // The port is set before starting because the requests, stopTomcatServer and
        // isTomcatServerRunning below all use this same number.
        NdTomcatRunner.setWebServerPortNumber(port);
        NdTomcatRunner.startTomcatServer("");
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
            assertEquals(200, http.getResponseCode());
            assertEquals("hello", new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/sum.jsp?x=7").openConnection();
            assertEquals(200, http.getResponseCode());
            assertEquals("sum=55 x=7", new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            // Stopping in finally shuts the server even when an assertion fails; the check after
            // the block confirms the runner no longer sees it running.
            NdTomcatRunner.stopTomcatServer(port);
            System.clearProperty("catalina.home");
        }
        assertFalse(NdTomcatRunner.isTomcatServerRunning(port));

        int hsqlPort = freePort();
        System.setProperty("hsql.port", Integer.toString(hsqlPort));
        System.setProperty("hsql.database", "mem:runnertest");
        // The thread class is nested in NdTomcatRunner and its constructor is not reachable from
        // here, so it is built through reflection with setAccessible.
        Constructor<?> hsql = Class.forName("com.quarilix.util.NdTomcatRunner$HsqlServerThread").getDeclaredConstructor();
        hsql.setAccessible(true);
        Thread thread = (Thread) hsql.newInstance();
        thread.start();
        // join waits for the thread's run to return, and the connection below expects the database
        // server to be answering by then.
        thread.join();
        // SA with an empty password is HSQLDB's default account; VALUES (1 + 2) needs no table, so
        // getting 3 shows the server answers queries.
        try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:" + hsqlPort + "/", "SA", "");
             Statement statement = connection.createStatement()) {
            ResultSet result = statement.executeQuery("VALUES (1 + 2)");
            result.next();
            assertEquals(3, result.getInt(1));
        } finally {
            System.clearProperty("hsql.port");
            System.clearProperty("hsql.database");
            stopHsqlServer();
        }
    }

    /** A server started through its main ends the JVM when it stops, unless told otherwise first. */
    private static void stopHsqlServer() throws Exception {
        // The test holds no reference to the Server, so it finds it through the live thread that
        // runs it; that inner thread's synthetic this$0 field is the enclosing Server.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("org.hsqldb.server.Server$ServerThread")) {
                Field owner = thread.getClass().getDeclaredField("this$0");
                owner.setAccessible(true);
                org.hsqldb.server.Server server = (org.hsqldb.server.Server) owner.get(thread);
                server.setNoSystemExit(true);
                server.stop();
            }
        }
    }
}
