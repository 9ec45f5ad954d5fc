/*
 * Runs embedded Tomcat servers and keeps them in a static table keyed by port. startTomcatServer
 * builds a server with a file logger, a localhost engine and host, and one context per registered
 * web context, falling back to a single default context, plus an HTTP connector on the current
 * port. stopTomcatServer releases allocated servlet instances, stops the server, and drops its
 * entries. The port must be set before start; stop with a non-positive port uses the current
 * value. main runs separately: it starts an optional HSQL database thread and a Tomcat launcher
 * thread, then sleeps forever.
 */
package com.quarilix.util;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.Servlet;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.http.HttpConnector;
import org.apache.catalina.core.StandardWrapper;
import org.apache.catalina.logger.FileLogger;
import org.apache.catalina.startup.Catalina;
import org.apache.catalina.startup.Embedded;
import org.apache.naming.ContextAccessController;
import org.apache.tomcat.startup.Tomcat;
import org.hsqldb.Server;

/**
 * This class starts a Tomcat server and keeps it running forever.
 *
 */

public class NdTomcatRunner {

    private static final String HSQL_PORT_PROPERTY = "hsql.port";
    private static final String HSQL_DATABASE_PROPERTY = "hsql.database";
    private static final String CATALINA_HOME_PROPERTY = "catalina.home";

    /**
     * Holds two entries per started server: Integer port to Embedded server, and server to the
     * Vector of its Contexts.
     */
    private static Hashtable runningServers = new Hashtable();
    /**
     * Read at start, and by stop and as the fallback for a non-positive port.
     */
    private static int webServerPort = 8080;
    /**
     * Path of the default context; startEmbeddedServer compares context paths against it.
     */
    private static String appBase = ".";
    /**
     * addWebContexts replaces this array; null or empty makes start use the default context.
     */
    private static NdWebContext[] webContexts = null;

    public static int getWebServerPortNumber()
    {
        return webServerPort;
    }

    public static void setWebServerPortNumber(int port)
    {
        webServerPort = port;
    }

    public static void addWebContexts(NdWebContext[] contexts)
    {
        webContexts = contexts;
    }

    public static void startTomcatServer()
    throws LifecycleException
    {
      // The default context gets an empty name.
      startTomcatServer("");
    }

    public static void startTomcatServer(final String contextName)
    throws LifecycleException
    {
        // Default context, used when no web contexts were added
        NdWebContext ctx = new NdWebContext() {
                    public String getContextPath() { return appBase; }
                    public String getContextName() { return contextName; }
                };
        Vector ctxs = new Vector();
        if (NdTomcatRunner.webContexts != null && NdTomcatRunner.webContexts.length > 0)
        {
            for (int i = 0; i < NdTomcatRunner.webContexts.length; i++)
                ctxs.addElement(NdTomcatRunner.webContexts[i]);
        }
        else
            ctxs.addElement(ctx);
        startEmbeddedServer(ctxs);
    }


    private static void startEmbeddedServer(Vector webContexts)
    throws LifecycleException
    {
        Embedded server = new Embedded();
        server.setDebug(0);

        // Logger
        FileLogger logger = new FileLogger();
        logger.setDirectory("logs");
        logger.setPrefix("Tomcat");
        server.setLogger(logger);

        // Engine
        Engine engine = server.createEngine();
        engine.setDefaultHost("localhost");

        // Host
        Container host = server.createHost("localhost", ".");
        // The host uses "." as its application base.
        engine.addChild(host);

        // Keep the web contexts list that are associated with this specific server.

        Vector contexts = new Vector();
        int size = webContexts.size();
        for (int i=0; i<size; i++)
        {
            NdWebContext ctx = (NdWebContext)webContexts.elementAt(i);

            // With a tomcat4 catalina.home, the app base path is replaced by ".."
            String ctxPath = ctx.getContextPath();
            String catalinaHome = NdSystemProperties.getSystemProperty(CATALINA_HOME_PROPERTY);
            // For example, catalina.home "/srv/tomcat4" with a context path equal to appBase "."
            // gives the path "..".
            if ( catalinaHome != null && catalinaHome.endsWith("tomcat4") && ctxPath.equals(appBase))
                ctxPath = "..";
            // Application context
            Context tmpContext = server.createContext(ctx.getContextName(), ctxPath);
            host.addChild(tmpContext);
            contexts.addElement(tmpContext);
        }
        // Install engine and create full Tomcat server
        server.addEngine(engine);
        // The connector is created with a null address and the port current at this moment.
        HttpConnector connector = (HttpConnector) server.createConnector((InetAddress) null, webServerPort,false);
        connector.setMaxProcessors(200);

        server.addConnector(connector);
        try {
            server.start();
            // A server is registered only after start succeeds, under the port read at that time.
            runningServers.put( new Integer(webServerPort), server);
            // the contexts of each server are stored too, so that
            // they can be released when the server is stopped.
            runningServers.put( server, contexts);
        } catch( LifecycleException ext )
        {
            // On a failed start, if the name "/null/localhost" isn't writable, each created
            // context is made writable and its security token unset under that name before the
            // exception is rethrown.
            String appBaseValue = "/null/localhost";
            if( ! ContextAccessController.isWritable( appBaseValue ) )
            {
               int contSz = contexts.size();
               for( int vecCnt = 0; vecCnt < contSz; vecCnt++ )
               {
                   Context ctx = (Context) contexts.elementAt( vecCnt );
                   ContextAccessController.setWritable( appBaseValue, ctx );
                   ContextAccessController.unsetSecurityToken( appBaseValue, ctx );
               }
            }
            throw ext;
        }
    }

    /**
     * Halves the table size because each server occupies two entries.
     */
    public static int getRunningServers()
    {
        int running = 0;
        if (runningServers != null && runningServers.size() > 0)
            running = (runningServers.size()/2);
        return running;
    }

    public static void stopTomcatServer(int port)
    throws LifecycleException
    {
        // A non-positive port means the current webServerPort.
        if (port <= 0)
            port = webServerPort;
        Embedded server = (Embedded)runningServers.get(new Integer(port));
        if (server != null)
        {
            try {
                Vector contexts = (Vector)runningServers.get(server);
                int size = contexts.size();
                for (int i=0; i<size; i++)
                {
                    Context ctx = (Context)contexts.elementAt(i);
                    Container [] wrappers = ctx.findChildren();
                    for (int j=0; j<wrappers.length; j++)
                    {
                        if (wrappers[j] instanceof StandardWrapper)
                        {
                            // Each StandardWrapper with allocated instances gets one deallocate
                            // call per counted instance. Errors are ignored so that the remaining
                            // wrappers are still processed.
                            int allocated =  ((StandardWrapper)wrappers[j]).getCountAllocated();
                            if (allocated > 0)
                            {
                                try
                                {
                                    for (int k=allocated; k>0; k--)
                                        ((StandardWrapper)wrappers[j]).deallocate((Servlet)null);
                                }
                                catch (Exception ignore){;};
                            }
                        }
                    }
                }
                server.stop();
            }
            finally {
                // Both entries are removed even if stopping throws, so the port no longer counts
                // as running.
                runningServers.remove(new Integer(port));
                runningServers.remove(server);
            }
        }
    }

    /**
     * Unlike stop, a non-positive port is simply reported as not running.
     */
    public static boolean isTomcatServerRunning(int port)
    {
        if (port <= 0)
            return false;

        return (runningServers.get(new Integer(port)) != null);
    }

    /**
     * With catalina.home set, it runs the Catalina launcher with "start" and then exits the JVM
     * with status 0. Otherwise it runs Tomcat.main. Exceptions are printed to stderr.
     */
    private static class TomcatStarter extends Thread {
        public void run() {
            try {
                // Use the Catalina launcher when catalina.home is set
                String catalina_home = NdSystemProperties.getSystemProperty(CATALINA_HOME_PROPERTY);
                if (catalina_home != null) {
                    Catalina.main(new String[]{"start"});
                    System.exit(0);
                } else {
                    Tomcat.main(new String[0]);
                }
            } catch (Exception e) {
                System.err.println(e);
            }
        }
    }

    private static class HsqlServerThread extends Thread {

        public void run() {
            // Port and database come from the hsql.port and hsql.database system properties.
            String[] args = new String[4];
            args[0] = "-port";
            args[1] = NdSystemProperties.getSystemProperty(HSQL_PORT_PROPERTY);
            args[2] = "-database";
            args[3] = NdSystemProperties.getSystemProperty(HSQL_DATABASE_PROPERTY);
            Server.main(args);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        // The database thread starts only when both HSQL properties are set.
        if (NdSystemProperties.getSystemProperty(HSQL_PORT_PROPERTY) != null
                && NdSystemProperties.getSystemProperty(HSQL_DATABASE_PROPERTY) != null) {
            HsqlServerThread hsqlServerThread = new HsqlServerThread();
            hsqlServerThread.start();
        }
        TomcatStarter starter = new TomcatStarter();
        starter.start();

        // The main thread sleeps in 10-second steps forever, keeping the process alive until
        // System.exit or an outside stop.
        while (true) {
            Thread.sleep(10000);
        }
    }
}
