package com.quarilix.util;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardWrapper;
import org.apache.catalina.startup.Catalina;
import org.apache.catalina.startup.Embedded;
import org.apache.naming.ContextAccessController;
import org.apache.tomcat.startup.Tomcat;
import org.hsqldb.Server;

/**
* Class to start Catalina Tomcat
*/
public class NdTomcatRunner {

  private static final String HSQL_PORT_PROPERTY_NAME =     "hsql.port";
  private static final String HSQL_DATABASE_PROPERTY_NAME = "hsql.database";
  private static final String CATALINA_HOME_KEY =           "catalina.home";
  /**
   * Each started server has two entries: port to Embedded, and Embedded to the Vector of its
   * contexts.
   */
  private static Hashtable runningServers = new Hashtable();
  private static int webServerPort = 8080;
  private static String rootContextPath = ".";
  private static NdWebContext[] webContexts;
  
  public static final String CATALINA_HOME_PROPERTY_NAME = "catalina.home";
  public static final String CATALINA_BASE_PROPERTY_NAME = "catalina.base"; 
  
  public static int getWebServerPortNumber() {
    return webServerPort;
  }
 
  public static void setWebServerPortNumber(int portNumber) {
    webServerPort = portNumber;
  }
  
  /**
   * Keeps the array passed in. When it is non-empty it replaces the single default context in
   * startTomcatServer.
   */
  public static void addWebContexts(NdWebContext[] contexts) {
    webContexts = contexts;
  }
   
  /**
   * Starts Tomcat as a server
   * @throws LifecycleException
   */
  public static void startTomcatServer() 
    throws LifecycleException 
  {
    startTomcatServer("");
  }

  /**
   * Start Tomcat server with the specified context name
   * @param contextName  The name of the context
   * @throws LifecycleException If an error occurs running the startup methods
   */
  public static void startTomcatServer(String contextName) 
    throws LifecycleException 
  {

    NdWebContext myContext = new NdWebContext() {
      @Override
      public String getContextPath(){
        return rootContextPath;
      }

      @Override
      public String getContextName(){
        return contextName;
      }
    };

    Vector contexts = new Vector();
    // The contextName argument is ignored whenever web contexts were added.
    if ((webContexts != null) && (webContexts.length > 0))
    {
      for (int i = 0; i < webContexts.length; i++)
      {
        contexts.addElement(webContexts[i]);
      }
    }
    else
    {
      contexts.addElement(myContext);
    }
    
    startEmbeddedServer(contexts);
  }
  
  /* (non-Javadoc)
   * Starts an embedded Tomcat Server instance
   * 
   * @param webContexts  The web contexts to mount
   * @throws LifecycleException   If an error occurs running the startup methods
   */
  private static void startEmbeddedServer(Vector webContexts) throws LifecycleException {
    
    Embedded embedded = new Embedded();

    // Create an engine
    Engine engine = embedded.createEngine();

    // The hostname of the Tomcat server as specified in server.xml
    // and identified as the distribution of the request.
    engine.setDefaultHost("localhost");
    
    Vector contexts = webContexts;
    
    // create virtual host
    Host host = embedded.createHost("localhost", ".");
    engine.addChild(host);

    //Create the contexts
    Vector startedContexts = new Vector();
    int numberOfContexts = contexts.size();

    for (int contextCount = 0; contextCount < numberOfContexts; contextCount++)
    {
      NdWebContext webContext = (NdWebContext) contexts.elementAt(contextCount);
      String contextPath = webContext.getContextPath();
      // Under tomcat6 the root context path is mounted as ".."
      String catalinaHome = NdSystemProperties.getSystemProperty(CATALINA_HOME_PROPERTY_NAME);
      if (catalinaHome != null
        && catalinaHome.endsWith("tomcat6") && contextPath.equals(rootContextPath))
      {
        contextPath = "..";
      }     
      Context context = embedded.createContext(webContext.getContextName(),
                                                           contextPath);
      host.addChild(context);
      // Only store the started contexts
      startedContexts.addElement(context);
    }

    // Add the engine to the Tomcat engine.
    embedded.addEngine(engine);

    // Create an HTTP connector
    Connector connector = embedded.createConnector((InetAddress) null, 
                                                    webServerPort,
                                                    false);
    connector.setURIEncoding("UTF-8");
    embedded.addConnector(connector);
    // Now start up the embedded server
    try {
    	embedded.start();
        // Registered only after a successful start, so a failed start leaves no entries behind.
        runningServers.put(new Integer(webServerPort), embedded);
        runningServers.put(embedded, startedContexts);
    }
    catch (org.apache.catalina.LifecycleException lcex) {
        // If startup failed, make the naming context writable again for
        // each created context and release its security token.
        String path = "/null/localhost";
        if (!org.apache.naming.ContextAccessController.isWritable(path)) {
            int numStartedContexts = startedContexts.size();
            for (int i=0; i<numStartedContexts; i++) {
                Context ct = (Context) startedContexts.elementAt(i);
                org.apache.naming.ContextAccessController.setWritable(path, ct);
                org.apache.naming.ContextAccessController.unsetSecurityToken(path, ct);
            }
        }
        throw lcex;
    }
  }
  
  public static int getRunningServers() {
      int noServers = 0;
      if (runningServers != null && runningServers.size() > 0) {
          // each server has two entries: one by port and one for its contexts
          noServers = runningServers.size() / 2;
      }
      return noServers;
  }
  /**
   * Stop Tomcat server. Stops the running instance as the hostname and default context path 
   * is identical to the Tomcat startup instance. 
   * @throws LifecycleException If an error occurs running the shutdown methods
   */
  public static void stopTomcatServer(int port)
  throws LifecycleException 
  {
    // A non-positive port means the current default port.
    if (port <= 0) {
        port = webServerPort;
    }
    Embedded embedded = (Embedded)runningServers.get(new Integer( port));
    if(embedded != null) {
        try {
            Vector contexts = (Vector)runningServers.get(embedded);
            int numberOfContexts = contexts.size();
            for(int contextCount = 0; contextCount < numberOfContexts; contextCount++) {
                Context currentContext = (Context)contexts.elementAt(contextCount);
    
                Container [] children = currentContext.findChildren();
                for (int i =0; i< children.length; i++) {
                    if (children[i] instanceof StandardWrapper ){ 
                        int allocCnt = ((StandardWrapper)children[i]).getCountAllocated();
                        if (allocCnt > 0){
                            try{
                                // Outstanding servlet allocations are released one by one before
                                // stopping. The first failure abandons the rest for that servlet.
                                while (allocCnt > 0){
                                    ((StandardWrapper)children[i]).deallocate(null);
                                    allocCnt--;
                                }
                            }catch (Exception e) {
                                // ignore errors while deallocating
                            }
                        }            
                    }       
                }
            }           
            embedded.stop();
        }
        finally {
            // The entries are removed even when stop throws, so the port counts as free
            // afterwards.
            runningServers.remove(new Integer(port));
            runningServers.remove(embedded);
        } 
    }
  }
  
  public static boolean isTomcatServerRunning (int port) {
      // a server is running if one was started on the given port
      if (port <= 0) {
          return false;
      }
      if((Embedded)runningServers.get(new Integer( port)) != null) {
          return true;
      } else {
          return false;
      }     
  }
  
  /**
   * Inner class that starts Tomcat, through Catalina when the
   * catalina.home property is set.
   */
  private static class TomcatStarterThread extends Thread {
      
    String[] serverArgs;
      
    TomcatStarterThread (String[] args) {
        serverArgs = args;
    }

    @Override
    public void run() {
      try {
        if (NdSystemProperties.getSystemProperty(CATALINA_HOME_KEY) != null) {
            if ((serverArgs == null) || (serverArgs.length == 0))
            {
                // With no arguments, Catalina is told to start.
                serverArgs = new String[] {"start"};
            }
            Catalina.main(serverArgs);
            // Exits the whole JVM once Catalina.main returns.
            System.exit(0);
        } else {
             Tomcat.main(new String[] {});
        }
      } catch(Exception e) 
      {
        System.err.println(e);
      }
    }
  }
   
  /**
   * Inner class that starts the HSQL database server.
   */
  private static class HsqlServerThread extends Thread {

    @Override
    public void run() {
       // Both properties are checked by main before this thread starts.
       final String[] serverArgs = new String[] 
       { "-port", NdSystemProperties.getSystemProperty(HSQL_PORT_PROPERTY_NAME), 
         "-database", NdSystemProperties.getSystemProperty(HSQL_DATABASE_PROPERTY_NAME) };
       Server.main(serverArgs);
    }
  }

  public static void main(String[] args) throws InterruptedException {
      if ((NdSystemProperties.getSystemProperty(HSQL_PORT_PROPERTY_NAME) != null) && 
          (NdSystemProperties.getSystemProperty(HSQL_DATABASE_PROPERTY_NAME) != null)) {
          new HsqlServerThread().start();
      }
      new TomcatStarterThread(args).start();
      
      // Keeps the main thread alive while the server threads run.
      while(true) {
          Thread.sleep(10000);
      }
  }
 
}
