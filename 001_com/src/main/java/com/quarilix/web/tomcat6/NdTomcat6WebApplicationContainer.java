package com.quarilix.web.tomcat6;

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

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.loader.WebappLoader;
import org.apache.catalina.startup.Embedded;

/**
 * Embeds a Tomcat 6 server. Hosts are cached by name and connectors by host plus port, so contexts
 * that share a host or port reuse them. init must run before start or addContext, because it
 * creates the embedded server and engine.
 */
public class NdTomcat6WebApplicationContainer implements NdWebApplicationContainer
{
    /** The name used to set the HTTP cookie used to track per-user sessions. */
    public static final String SESSION_COOKIE_NAME = "JSESSIONID";

    /** The name used to set the URI parameter used to track the per-user sessions, in
     * case the client browser does not support cookies. */
    public static final String SESSION_PARAMETER_NAME = "jsessionid";

    /** The system property name for the location of the Catalina installation directory. */
    public static final String CATALINA_HOME_PROPERTY = "catalina.home";

    /** The system property name for the location of the Catalina base directory. */
    public static final String CATALINA_BASE_PROPERTY = "catalina.base";

    /** The system property name for the location of the Tomcat 6 installation directory. */
    public static final String TOMCAT6_HOME_PROPERTY = "tomcat6.home";

    /** The minimum number of spare connector threads. */
    public static final int MIN_PROCESSORS = 5;

    /** The maximum number of connector threads. */
    public static final int MAX_PROCESSORS = 200;

    /** The number of connections that can be queued while no thread is free. */
    public static final int ACCEPT_COUNT = 10;

    /** Whether the connector performs remote host lookups when receiving a request. */
    public static final boolean ENABLE_LOOKUPS = true;

    private Embedded embedded;
    private Engine engine;
    private Hashtable hostsByName;
    private Host defaultHost;
    /**
     * Keyed by host name followed by port, e.g. "myhost" and 8081 give "myhost8081".
     */
    private Hashtable connectors;
    /**
     * Counts the contexts added per host-plus-port key; removeContext uses it to decide when a
     * connector can be removed.
     */
    private Hashtable connectorUses;
    /**
     * The default connector on portNumber, created in start().
     */
    private Connector connector;
    /**
     * Starts at 0, so the first try in findFreePort asks the system for any free port.
     */
    private int portNumber = 0;
    private String tomcatHome;
    private String internalAppsDirectory;
    /**
     * Set only after embedded.start() returns and cleared only after embedded.stop() returns.
     */
    private boolean started;

    public NdTomcat6WebApplicationContainer()
    {
        hostsByName = new Hashtable();
        connectors = new Hashtable();
        connectorUses = new Hashtable();
    }

    /**
     * The home directory is tomcat6.home, else catalina.home, else the install directory plus
     * "/lib/webapplications/tomcat6". Both catalina properties get that value because Catalina
     * resolves relative paths such as the work directories against catalina.base.
     */
    public void init() throws NdWebApplicationContainerException
    {
        String l_install = NdProductInfo.getInstallDirectory("NdAdvisorBuilder");
        // Both the fallback home and the internal applications directory are built from the
        // install directory, so this fails even when tomcat6.home is set.
        if(l_install == null)
            throw new NdWebApplicationContainerException(NdStrings.getMessage("MissingAdvisorHome"));
        tomcatHome = NdSystemProperties.getSystemProperty(TOMCAT6_HOME_PROPERTY);
        if(tomcatHome == null)
            tomcatHome = NdSystemProperties.getSystemProperty(CATALINA_HOME_PROPERTY);
        if(tomcatHome == null)
            tomcatHome = l_install + WEBAPPLICATIONS_DIRECTORY + "/tomcat6";
        System.getProperties().put(CATALINA_HOME_PROPERTY, tomcatHome);
        System.getProperties().put(CATALINA_BASE_PROPERTY, tomcatHome);
        embedded = new Embedded();
        engine = embedded.createEngine();
        // The engine name is the JMX domain of its hosts and contexts, which stay registered after
        // stop; with a name of its own, another engine in the same JVM does not map them.
        engine.setName("NdWebApplicationContainer");
        // Requests whose host name matches no host of the engine go to this default host.
        engine.setDefaultHost(LOOP_BACK_HOST_NAME);
        // System.out is global, so output from any thread is discarded while the engine is added.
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
        internalAppsDirectory = l_install + WEBAPPLICATIONS_DIRECTORY + INTERNAL_WEBAPPLICATIONS_DIRECTORY;
        // The port is only bound by a connector later, in start().
        findFreePort();
        // The default host is the one that removeContext never drops.
        defaultHost = getOrCreateHost(LOOP_BACK_HOST_NAME, internalAppsDirectory);
    }

    /**
     * Repeated calls do nothing once started. The default connector is created before
     * embedded.start() so it starts with the server. started stays false if startup throws.
     */
    public void start() throws NdWebApplicationContainerException
    {
        if(!started)
            try
            {
                // Keyed on portNumber, so a context added later for the same host and port reuses
                // this connector.
                connector = getOrCreateConnector(LOOP_BACK_HOST_NAME, portNumber);
                // Startup output is discarded the same way as in init, and System.out is restored
                // even if start throws.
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

    /**
     * If stopping throws, started stays true.
     */
    public void stop() throws NdWebApplicationContainerException
    {
        if(started)
            try
            {
                embedded.stop();
                started = false;
            }
            catch(LifecycleException l_ex)
            {
                throw new NdWebApplicationContainerException(l_ex);
            }
    }

    /**
     * This only drops the reference and does not stop a running server, so call stop() first.
     */
    public void dispose()
    {
        embedded = null;
    }

    /**
     * The document base is the path without its leading "/", under the internal applications
     * directory.
     */
    public NdWebApplicationContext addContext(String contextPath) throws NdWebApplicationContainerException
    {
        // contextPath must be non-null and not empty; e.g. "/admin" gives the document root
        // "admin", while "" makes substring throw StringIndexOutOfBoundsException.
        return addContext(contextPath, contextPath.substring(1));
    }

    public NdWebApplicationContext addContext(String contextPath, String docRoot) throws NdWebApplicationContainerException
    {
        // Uses the default host, the port chosen in init and the internal applications directory.
        return addContext(contextPath, docRoot, LOOP_BACK_HOST_NAME, portNumber, internalAppsDirectory);
    }

    public NdWebApplicationContext addContext(String contextPath, String docRoot, String virtualHost, int port, String contextDir)
        throws NdWebApplicationContainerException
    {
        // JSP support is off unless asked for.
        return addContext(contextPath, docRoot, virtualHost, port, contextDir, false);
    }

    public NdWebApplicationContext addContext(String contextPath, String docRoot, String virtualHost, int port, String contextDir, boolean allowJsp)
        throws NdWebApplicationContainerException
    {
        // Resource caching is on unless asked otherwise.
        return addContext(contextPath, docRoot, virtualHost, port, contextDir, allowJsp, true);
    }

    /**
     * The host and connector are reused when they already exist. The document base is docRoot
     * when it is a full path, else contextDir + "/" + docRoot. The path "/" replaces the host's
     * root context. Without a conf/web.xml in the Tomcat home, the context gets the default
     * servlet and welcome files itself (and the JSP servlet when allowJsp is set).
     */
    public NdWebApplicationContext addContext(String contextPath, String docRoot, String virtualHost, int port,
        String contextDir, boolean allowJsp, boolean cacheResources) throws NdWebApplicationContainerException
    {
        Container host = getOrCreateHost(virtualHost, contextDir);
        getOrCreateConnector(virtualHost, port);
        // Tomcat names the root context with the empty path, so "/" becomes "".
        String path = "/".equals(contextPath) ? "" : contextPath;
        // E.g. docRoot "app" with contextDir "/opt/apps" gives "/opt/apps/app".
        String docBase = new File(docRoot).isAbsolute() ? docRoot : contextDir + "/" + docRoot;
        Context context = createContext(path, docBase);
        StandardContext standardContext = (StandardContext)context;
        standardContext.setCachingAllowed(cacheResources);
        // Relative, so it resolves against catalina.base set in init; e.g. host "h" and docRoot
        // "app" give work/_/h/app/org/apache/jsp.
        standardContext.setWorkDir("work" + File.separator + "_" + File.separator + virtualHost + File.separator + docRoot + File.separator + "org" + File.separator + "apache" + File.separator + "jsp");
        // Without the global conf/web.xml, nothing else defines the default servlet or welcome
        // files, so they are added here.
        if(!new File(tomcatHome, "conf/web.xml").exists())
        {
            // Mapped to "/", the default servlet serves every path that no other servlet mapping
            // matches.
            addServlet(context, "default", "org.apache.catalina.servlets.DefaultServlet", "/");
            if(allowJsp)
                addServlet(context, "jsp", "org.apache.jasper.servlet.JspServlet", "*.jsp");
            context.addWelcomeFile("index.html");
            context.addWelcomeFile("index.htm");
            if(allowJsp)
                context.addWelcomeFile("index.jsp");
        }
        // A host holds only one child per name, and getOrCreateHost already added a root context
        // "", so that one is removed before the new root context is added.
        if(path.length() == 0 && host.findChild(path) != null)
            host.removeChild(host.findChild(path));
        host.addChild(context);
        // In debug mode the servlet mapped to "*.jsp" gets classdebuginfo, but only if that
        // mapping and its wrapper exist at this point.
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
        // Counted only once the context is in place, so a failure above leaves the use count
        // unchanged.
        Integer uses = (Integer)connectorUses.get(virtualHost + port);
        // E.g. the second context on the same host and port stores 2.
        connectorUses.put(virtualHost + port, Integer.valueOf(uses == null ? 1 : uses.intValue() + 1));
        // The returned context's URL uses the port asked for, not necessarily the default one.
        return new TomcatWebApplicationContext(context, virtualHost, port);
    }

    /**
     * Each context loads its classes through NdTomcat6WebappClassLoader.
     */
    private Context createContext(String path, String docBase)
    {
        Context context = embedded.createContext(path, docBase);
        WebappLoader loader = new WebappLoader();
        // Given by class name because WebappLoader builds the loader itself through a constructor
        // that takes the parent ClassLoader.
        loader.setLoaderClass(NdTomcat6WebappClassLoader.class.getName());
        context.setLoader(loader);
        return context;
    }

    private void addServlet(Context context, String name, String servletClass, String pattern)
    {
        Wrapper wrapper = context.createWrapper();
        wrapper.setName(name);
        wrapper.setServletClass(servletClass);
        // Load-on-startup 1 creates the servlet when the context starts instead of on its first
        // request.
        wrapper.setLoadOnStartup(1);
        context.addChild(wrapper);
        // The mapping names the wrapper, so the wrapper must already be a child of the context.
        context.addServletMapping(pattern, name);
    }

    /**
     * With silent set, a failure to remove the context is ignored.
     */
    public void removeContext(NdWebApplicationContext context, boolean silent) throws NdWebApplicationContainerException
    {
        try
        {
            removeContext(context);
        }
        catch(NdWebApplicationContainerException e)
        {
            if(!silent)
                throw e;
        }
        catch(RuntimeException e)
        {
            if(!silent)
                throw new NdWebApplicationContainerException(e);
        }
    }

    /**
     * The context must come from this container, or the cast fails. A non-default host is dropped
     * with its connector once only its root context "" (added by getOrCreateHost) remains. The
     * default host stays, and its connector is removed only for a port other than the default one
     * once no other context uses that port.
     */
    public void removeContext(NdWebApplicationContext context) throws NdWebApplicationContainerException
    {
        Context tomcatContext = ((TomcatWebApplicationContext)context).getContext();
        // A context from this container always has a cached host, since addContext creates one
        // first.
        Host host = (Host)hostsByName.get(context.getHostName());
        host.removeChild(tomcatContext);
        // Released before the checks below, so remainingUses no longer counts this context.
        int remainingUses = releaseConnectorUse(context.getHostName(), context.getPortNumber());
        if(host != defaultHost)
        {
            // A count of 1 means only the root context "" is left, because this context was
            // removed above.
            if(host.findChildren().length == 1)
            {
                engine.removeChild(host);
                hostsByName.remove(context.getHostName());
                removeConnector(context.getHostName(), context.getPortNumber());
            }
        } else
        {
            // The connector on the default port stays even with no contexts, because start()
            // created it for the server.
            if(context.getPortNumber() != portNumber && remainingUses == 0)
                removeConnector(context.getHostName(), context.getPortNumber());
        }
        // The context leaves the host before its servlet allocations are released.
        context.dispose();
    }

    private int releaseConnectorUse(String virtualHost, int port)
    {
        Integer uses = (Integer)connectorUses.get(virtualHost + port);
        // An unknown key counts as 0 remaining; e.g. a count of 2 becomes 1 and is kept, while a
        // count of 1 becomes 0 and the key is removed.
        int remaining = uses == null ? 0 : uses.intValue() - 1;
        if(remaining > 0)
            connectorUses.put(virtualHost + port, Integer.valueOf(remaining));
        else
            connectorUses.remove(virtualHost + port);
        return remaining;
    }

    public String getSessionIdCookieName()
    {
        return SESSION_COOKIE_NAME;
    }

    public String getSessionIdParameterName()
    {
        return SESSION_PARAMETER_NAME;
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
                // The socket only probes the port and is closed again below; start() binds it
                // through the connector.
                ServerSocket socket = new ServerSocket(portNumber);
                portNumber = socket.getLocalPort();
                // If the system hands out 8080, 8081 is tried instead.
                if(portNumber == 8080)
                {
                    socket.close();
                    portNumber++;
                    // If 8081 is taken, this throws and the catch goes on from 8082.
                    socket = new ServerSocket(portNumber);
                    portNumber = socket.getLocalPort();
                }
                socket.close();
                break;
            }
            catch(IOException e)
            {
                // A taken port moves on to the next one, stepping over 8080; e.g. 8079 taken leads
                // to 8081.
                portNumber++;
                if(portNumber == 8080)
                    portNumber++;
            }
        while(true);
    }

    /**
     * contextDir only matters when the host is first created; later calls get the cached host with
     * its original app base. Each new host gets a root context "" so requests matching no other
     * path still have a target.
     */
    private Host getOrCreateHost(String virtualHost, String contextDir)
    {
        Host host = (Host)hostsByName.get(virtualHost);
        if(host == null)
        {
            host = embedded.createHost(virtualHost, contextDir);
            // The root context uses the host's application base itself as its document base.
            host.addChild(createContext("", contextDir));
            engine.addChild(host);
            hostsByName.put(virtualHost, host);
        }
        return host;
    }

    /**
     * Tomcat 6 hands every request to the service's engine, which picks the host by name, so the
     * connector is not tied to a host.
     */
    private Connector getOrCreateConnector(String virtualHost, int port)
        throws NdWebApplicationContainerException
    {
        Connector webAppConnector = (Connector)connectors.get(virtualHost + port);
        if(webAppConnector == null)
            try
            {
                // The last argument asks for a non-secure connector. A host name that cannot be
                // resolved throws UnknownHostException, which is wrapped below.
                webAppConnector = embedded.createConnector(InetAddress.getByName(virtualHost), port, false);
                // With lookups on, the connector resolves the client's host name for each request.
                webAppConnector.setEnableLookups(ENABLE_LOOKUPS);
                // Thread and queue limits are passed as strings through setProperty, which the
                // protocol handler reads by name.
                webAppConnector.setProperty("minSpareThreads", String.valueOf(MIN_PROCESSORS));
                webAppConnector.setProperty("maxThreads", String.valueOf(MAX_PROCESSORS));
                webAppConnector.setProperty("acceptCount", String.valueOf(ACCEPT_COUNT));
                embedded.addConnector(webAppConnector);
                // Cached only after the connector is added to the server, so a failed creation
                // leaves no entry.
                connectors.put(virtualHost + port, webAppConnector);
            }
            catch(UnknownHostException l_ex)
            {
                throw new NdWebApplicationContainerException(l_ex);
            }
        return webAppConnector;
    }

    /**
     * An unknown host and port pair is ignored.
     */
    private void removeConnector(String virtualHost, int port)
    {
        Connector connector = (Connector)connectors.get(virtualHost + port);
        if(connector != null)
        {
            // Dropped from the cache too, so a later context on the same host and port gets a new
            // connector.
            embedded.removeConnector(connector);
            connectors.remove(virtualHost + port);
        }
    }
}
