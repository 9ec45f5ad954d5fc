/*
 * Stand-in for the startup class of the older Tomcat server (org.apache.tomcat.startup.Tomcat),
 * which no registry serves. It is not that server: it holds only the member that
 * com.quarilix.util.NdTomcatRunner calls, and says that no such server is on the class path.
 */
package org.apache.tomcat.startup;

public class Tomcat
{
    public static void main(String[] args)
    {
        // Prints and returns; the real main starts the server.
        System.err.println("The older Tomcat server (org.apache.tomcat.startup.Tomcat) is not part of this build;"
            + " set the catalina.home system property to start the web server through Catalina.");
    }
}
