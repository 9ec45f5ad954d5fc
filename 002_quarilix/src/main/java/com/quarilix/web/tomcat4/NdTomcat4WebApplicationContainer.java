/*
 * Runs an embedded Tomcat 4 (Catalina) server inside the JVM and maps web application contexts
 * onto virtual hosts and ports. init must run first: it fixes the Catalina home, builds the
 * engine, picks a free local port and creates the default host. start then makes the default
 * connector and starts the server, and stop halts it. Every addContext overload funnels into the
 * seven-argument form, which creates hosts and connectors on demand, stores them in hash tables
 * keyed by host name and by host name plus port, and counts context uses per connector key.
 * removeContext undoes that bookkeeping.
 */
package com.quarilix.web.tomcat4;

import com.quarilix.objects.java2.Java2Environment;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.web.NdWebApplicationContainer;
import com.quarilix.web.NdWebApplicationContainerException;
import com.quarilix.web.NdWebApplicationContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.Hashtable;

import org.apache.catalina.Connector;
import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.http.HttpConnector;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.loader.WebappLoader;
import org.apache.catalina.logger.FileLogger;
import org.apache.catalina.startup.Embedded;

public class NdTomcat4WebApplicationContainer implements NdWebApplicationContainer
{
    /** The name used to set the HTTP cookie used to track per-user sessions. 
     */
    public static final String SESSION_COOKIE_NAME = "JSESSIONID";

    /** The name used to set the URI parameter used to track the per-user sessions, in
     * case the client browser does not support cookies. */
    public static final String SESSION_PARAMETER_NAME = "jsessionid";

    /** The system property name for the location of the Catalina installation directory. */
    public static final String CATALINA_HOME_PROPERTY = "catalina.home";

    /** The system property name for the location of the Catalina base directory. */
    public static final String CATALINA_BASE_PROPERTY = "catalina.base";

    /** The system property name for the location of the Tomcat 4 installation directory. */
    public static final String TOMCAT4_HOME_PROPERTY = "tomcat4.home";

    /** The minimum number of connector processor threads. */
    public static final int MIN_PROCESSORS = 5;

    /** The maximum number of connector processor threads. */
    public static final int MAX_PROCESSORS = 200;

    /** The number of connections that can be queued while no processor thread is free. */
    public static final int ACCEPT_COUNT = 10;

    /** Whether the connector performs remote host lookups when receiving a request. */
    public static final boolean ENABLE_LOOKUPS = true;

    private Embedded embedded;
    private Engine engine;
    /**
     * Hosts made by getOrCreateHost, keyed by virtual host name; removeContext finds a context's
     * host here.
     */
    private Hashtable hostsByName;
    private Host defaultHost;
    private Hashtable connectors;
    /**
     * Number of contexts added per connector key, using the same key form as connectors; an absent
     * key means zero uses.
     */
    private Hashtable connectorUses;
    private Connector connector;
    /**
     * Starts at 0 so findFreePort first lets the OS pick any free port; after init it holds the
     * default port.
     */
    private int portNumber = 0;
    private String internalAppsDirectory;
    /**
     * Guards start and stop so that repeated calls do nothing.
     */
    private boolean started;

    public NdTomcat4WebApplicationContainer()
    {
        hostsByName = new Hashtable();
        connectors = new Hashtable();
        connectorUses = new Hashtable();
    }

    public void init() throws NdWebApplicationContainerException
    {
        // Fails with a localized message when no install directory is known, because both the
        // fallback Catalina home and the internal apps directory are built from it.
        String l_install = NdProductInfo.getInstallDirectory("NdAdvisorBuilder");
        if(l_install == null)
            throw new NdWebApplicationContainerException(NdStrings.getMessage("MissingAdvisorHome"));
        // Catalina home is chosen in order: the tomcat4.home property, then catalina.home, then
        // <install>/lib/webapplications/tomcat4.
        String tomcatHome = NdSystemProperties.getSystemProperty("tomcat4.home");
        if(tomcatHome == null)
            tomcatHome = NdSystemProperties.getSystemProperty("catalina.home");
        if(tomcatHome == null)
            tomcatHome = (new StringBuffer()).append(l_install).append("/lib/webapplications").append("/tomcat4").toString();
        if(tomcatHome == null)
            throw new NdWebApplicationContainerException(NdStrings.formatMessage("CouldNotFindLocation", "catalina.home"));
        // Catalina finds its directories through these system properties, so they are set before
        // any Catalina object is built; home and base point at the same directory.
        System.getProperties().put("catalina.home", tomcatHome);
        System.getProperties().put("catalina.base", tomcatHome);
        embedded = new Embedded();
        FileLogger fileLogger = new FileLogger();
        fileLogger.setDirectory("logs");
        fileLogger.setPrefix("Tomcat");
        embedded.setLogger(fileLogger);
        engine = embedded.createEngine();
        // The engine's default host name matches the host created at the end of init, so requests
        // naming an unknown host go to it.
        engine.setDefaultHost("127.0.0.1");
        // Standard output is swapped for a discarding stream while the engine is added, and the
        // finally block restores it even if addEngine throws.
        PrintStream currentStdOut = System.out;
        System.setOut(new PrintStream(new ByteArrayOutputStream()));
        try
        {
            embedded.addEngine(engine);
        }
        finally
        {
            System.setOut(currentStdOut);
        }
        // Directory that serves as the app base of the default host and of contexts added through
        // the shorter addContext overloads.
        internalAppsDirectory = (new StringBuffer()).append(l_install).append("/lib/webapplications").append("/internalapps").toString();
        // Sets portNumber, which start and the shorter addContext overloads use.
        findFreePort();
        // The default host also gets a root context "" from getOrCreateHost; removeContext relies
        // on that child.
        defaultHost = getOrCreateHost("127.0.0.1", internalAppsDirectory);
    }

    public void start() throws NdWebApplicationContainerException
    {
        if(!started)
            try
            {
                // Reuses the connector if addContext already made one for this host and port.
                connector = getOrCreateConnector("127.0.0.1", portNumber);
                PrintStream currentStdOut = System.out;
                System.setOut(new PrintStream(new ByteArrayOutputStream()));
                try
                {
                    embedded.start();
                }
                finally
                {
                    System.setOut(currentStdOut);
                }
                // Set only after embedded.start returns, so a LifecycleException leaves the
                // container marked stopped and start can be called again.
                started = true;
            }
            catch(LifecycleException l_ex)
            {
                throw new NdWebApplicationContainerException(l_ex);
            }
    }

    public boolean isStarted()
    {
        return started;
    }

    public void stop() throws NdWebApplicationContainerException
    {
        if(started)
            try
            {
                embedded.stop();
                // Cleared only when embedded.stop succeeds; after a LifecycleException the
                // container still counts as started.
                started = false;
            }
            catch(LifecycleException l_ex)
            {
                throw new NdWebApplicationContainerException(l_ex);
            }
    }

    public void dispose()
    {
        // Only drops the reference; a running server is not stopped here.
        embedded = null;
    }

    public NdWebApplicationContext addContext(String contextPath) throws NdWebApplicationContainerException
    {
        // The document root is the path without its first character, e.g. "/shop" gives "shop"; an
        // empty path makes substring throw StringIndexOutOfBoundsException.
        return addContext(contextPath, contextPath.substring(1));
    }

    public NdWebApplicationContext addContext(String contextPath, String docRoot) throws NdWebApplicationContainerException
    {
        // Uses the default host, the port found by findFreePort and the internal apps directory.
        return addContext(contextPath, docRoot, "127.0.0.1", portNumber, internalAppsDirectory);
    }

    public NdWebApplicationContext addContext(String contextPath, String docRoot, String virtualHost, int port, String contextDir)
        throws NdWebApplicationContainerException
    {
        return addContext(contextPath, docRoot, virtualHost, port, contextDir, false);
    }

    public NdWebApplicationContext addContext(String contextPath, String docRoot, String virtualHost, int port, String contextDir, boolean allowJsp)
        throws NdWebApplicationContainerException
    {
        return addContext(contextPath, docRoot, virtualHost, port, contextDir, allowJsp, true);
    }

    public NdWebApplicationContext addContext(String contextPath, String docRoot, String virtualHost, int port, 
        String contextDir, boolean allowJsp, boolean cacheResources) throws NdWebApplicationContainerException
    {
        // The host is ensured before the connector because getOrCreateConnector attaches a new
        // connector to its host only if that host already exists.
        Container host = getOrCreateHost(virtualHost, contextDir);
        getOrCreateConnector(virtualHost, port);
        // The document base is contextDir/docRoot, e.g. "/apps" and "shop" give "/apps/shop".
        Context context = embedded.createContext(contextPath, (new StringBuffer()).append(contextDir).append("/").append(docRoot).toString());
        // The custom loader is used only for JSP-enabled contexts under Java 2; it is created by
        // name, and any failure leaves the context with its default loader.
        if(allowJsp && Java2Environment.isJava2Enabled())
            try
            {
                WebappLoader loader = (WebappLoader)Class.forName("com.quarilix.web.tomcat4.NdTomcat4WebappLoader").newInstance();
                loader.setDelegate(false);
                context.setLoader(loader);
            }
            catch(Exception ea) { }
        StandardContext standardContext = (StandardContext)context;
        // Turns resource caching on or off for this context as the caller asked.
        standardContext.setCachingAllowed(cacheResources);
        standardContext.setWorkDir((new StringBuffer()).append("work").append(File.separator).append("_").append(File.separator).append(virtualHost).append(File.separator).append(docRoot).append(File.separator).append("org").append(File.separator).append("apache").append(File.separator).append("jsp").toString());
        host.addChild(context);
        // In debug mode the servlet mapped to *.jsp gets the init parameter classdebuginfo=true;
        // nothing happens if there is no such mapping or wrapper.
        if(NdSystemProperties.isDebugModeEnabled())
        {
            String jsp = context.findServletMapping("*.jsp");
            if(jsp != null)
            {
                Wrapper wrapper = (Wrapper)context.findChild(jsp);
                if(wrapper != null)
                    wrapper.addInitParameter("classdebuginfo", "true");
            }
        }
        // Counts this context against its connector key, e.g. a second context on host h, port
        // 9000 raises the count from 1 to 2; releaseConnectorUse lowers it again.
        Integer uses = (Integer)connectorUses.get((new StringBuffer()).append(virtualHost).append(port).toString());
        connectorUses.put((new StringBuffer()).append(virtualHost).append(port).toString(), new Integer(uses == null ? 1 : uses.intValue() + 1));
        // The returned wrapper keeps the host and port, which removeContext reads back to find the
        // host and connector.
        return new NdTomcat4WebApplicationContext(context, virtualHost, port);
    }

    /**
     * The context must come from this container, or the cast fails. A non-default host is dropped
     * with its connector once only its root context "" (added by getOrCreateHost) remains. The
     * default host stays, and its connector is removed only for a port other than the default one
     * once no other context uses that port.
     */
    public void removeContext(NdWebApplicationContext context) throws NdWebApplicationContainerException
    {
        Context tomcatContext = ((NdTomcat4WebApplicationContext)context).getContext();
        Host host = (Host)hostsByName.get(context.getHostName());
        host.removeChild(tomcatContext);
        // The use count is released before the host checks so that remainingUses already reflects
        // this removal.
        int remainingUses = releaseConnectorUse(context.getHostName(), context.getPortNumber());
        if(host != defaultHost)
        {
            if(host.findChildren().length == 1)
            {
                engine.removeChild(host);
                hostsByName.remove(context.getHostName());
                removeConnector(context.getHostName(), context.getPortNumber());
            }
        } else
        {
            if(context.getPortNumber() != portNumber && remainingUses == 0)
                removeConnector(context.getHostName(), context.getPortNumber());
        }
        // The wrapper is disposed last, after its Tomcat context has been detached from the host.
        context.dispose();
    }

    /**
     * Decrements the use count for a connector key and returns what remains; e.g. 2 becomes 1 and
     * is stored, and 1 becomes 0 and the key is removed. An untracked key returns 0 rather than
     * -1.
     */
    private int releaseConnectorUse(String virtualHost, int port)
    {
        String key = (new StringBuffer()).append(virtualHost).append(port).toString();
        Integer uses = (Integer)connectorUses.get(key);
        int remaining = uses == null ? 0 : uses.intValue() - 1;
        if(remaining > 0)
            connectorUses.put(key, new Integer(remaining));
        else
            connectorUses.remove(key);
        return remaining;
    }

    public String getSessionIdCookieName()
    {
        return "JSESSIONID";
    }

    public String getSessionIdParameterName()
    {
        return "jsessionid";
    }

    public int getPortNumber()
    {
        return portNumber;
    }

    /** Finds a free local port, skipping 8080. */
    private void findFreePort()
    {
        do
            try
            {
                // On the first pass portNumber is 0, so the OS assigns a free port and
                // getLocalPort reports it; the socket is closed before returning, so the port was
                // only known to be free at that moment.
                ServerSocket path = new ServerSocket(portNumber);
                portNumber = path.getLocalPort();
                // If the OS handed out 8080, 8081 is tried instead; if that fails, the catch moves
                // on to 8082.
                if(portNumber == 8080)
                {
                    path.close();
                    portNumber++;
                    path = new ServerSocket(portNumber);
                    portNumber = path.getLocalPort();
                }
                path.close();
                break;
            }
            catch(IOException e)
            {
                // On failure the scan moves up one port at a time and jumps over 8080, e.g. a
                // failed 8079 goes straight to 8081; the loop ends only when a socket opens.
                portNumber++;
                if(portNumber == 8080)
                    portNumber++;
            }
        while(true);
    }

    /**
     * Returns the host registered under the name, or creates one with contextDir as its app base,
     * gives it a root context "" on the same directory, adds it to the engine and registers it. An
     * existing host keeps its first app base even if contextDir differs.
     */
    private Host getOrCreateHost(String virtualHost, String contextDir)
    {
        Host host = (Host)hostsByName.get(virtualHost);
        if(host == null)
        {
            host = embedded.createHost(virtualHost, contextDir);
            host.addChild(embedded.createContext("", contextDir));
            engine.addChild(host);
            hostsByName.put(virtualHost, host);
        }
        return host;
    }

    /**
     * Returns the stored connector for host name plus port, or creates a non-secure one bound to
     * the resolved address; HTTP connectors get the processor, lookup and queue settings from the
     * constants above. A name that does not resolve raises NdWebApplicationContainerException.
     */
    private Connector getOrCreateConnector(String virtualHost, int port)
        throws NdWebApplicationContainerException
    {
        Connector webAppConnector = (Connector)connectors.get((new StringBuffer()).append(virtualHost).append(port).toString());
        if(webAppConnector == null)
            try
            {
                webAppConnector = embedded.createConnector(InetAddress.getByName(virtualHost), port, false);
                if(webAppConnector instanceof HttpConnector)
                {
                    ((HttpConnector)webAppConnector).setMinProcessors(5);
                    ((HttpConnector)webAppConnector).setMaxProcessors(200);
                    ((HttpConnector)webAppConnector).setEnableLookups(true);
                    ((HttpConnector)webAppConnector).setAcceptCount(10);
                }
                embedded.addConnector(webAppConnector);
                connectors.put((new StringBuffer()).append(virtualHost).append(port).toString(), webAppConnector);
                Host host = (Host)hostsByName.get(virtualHost);
                if(host != null)
                    webAppConnector.setContainer(host);
            }
            catch(UnknownHostException l_ex)
            {
                throw new NdWebApplicationContainerException(l_ex);
            }
        return webAppConnector;
    }

    /**
     * Removes the connector for the key from the server and from the table if it exists; an
     * unknown key does nothing, and use counts are left to releaseConnectorUse.
     */
    private void removeConnector(String virtualHost, int port)
    {
        Connector connector = (Connector)connectors.get((new StringBuffer()).append(virtualHost).append(port).toString());
        if(connector != null)
        {
            embedded.removeConnector(connector);
            connectors.remove((new StringBuffer()).append(virtualHost).append(port).toString());
        }
    }
}
