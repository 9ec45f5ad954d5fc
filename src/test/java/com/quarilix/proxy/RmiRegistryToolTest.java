/*
 * Starts NdRmiRegistryUtil in a separate JVM on a free port, binds a locally exported Echo object
 * through NdRmiRemoteNamingContext, and looks it up again through a second context. Connecting is
 * retried until the registry answers, the 30-second deadline passes or the child process ends.
 * After the child has been destroyed, opening a context on the same port is expected to throw
 * NdNamingException.
 */
package com.quarilix.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/** NdRmiRegistryUtil started as its own program on a free port; bind and look up through it. */
class RmiRegistryToolTest {
    public interface Echo extends Remote {
        String echo(String text) throws RemoteException;
    }

    static class EchoImpl implements Echo {
        public String echo(String text) {
            return "echo " + text;
        }
    }

    /**
     * The environment sets only the provider URL, which points at the registry on localhost and
     * the chosen port.
     */
    private static Hashtable environment(int port) {
        Hashtable env = new Hashtable();
        env.put("java.naming.provider.url", "rmi://localhost:" + port);
        return env;
    }

    @Test
    void startsBindsLooksUpAndStops() throws Exception {
        int port;
        // Opening and closing a socket on port 0 finds a port that is free at that moment; nothing
        // holds it for the child afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The child uses the same Java installation and class path, so it can load
        // NdRmiRegistryUtil; inheritIO sends its output to the test's console.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process tool = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
            NdRmiRegistryUtil.class.getName(), "-port", Integer.toString(port)).inheritIO().start();
        EchoImpl impl = new EchoImpl();
        // Port 0 lets RMI pick the port for the exported object; the returned stub is what gets
        // bound and later looked up.
        Remote stub = UnicastRemoteObject.exportObject(impl, 0);
        try {
            NdNamingContext context = null;
            long deadline = System.currentTimeMillis() + 30000L;
            while (context == null) {
                try {
                    context = new NdRmiRemoteNamingContext(environment(port));
                } catch (NdNamingException notYet) {
                    // The attempt is given up, and the last failure rethrown, once the deadline
                    // has passed or the child has already exited.
                    if (System.currentTimeMillis() > deadline || !tool.isAlive()) {
                        throw notYet;
                    }
                    Thread.sleep(200L);
                }
            }
            context.bind("echo", stub);
            Echo found = (Echo) new NdRmiRemoteNamingContext(environment(port)).lookup("echo");
            assertEquals("echo hi", found.echo("hi"));
            // The lambda below needs an effectively final variable, and context is reassigned in
            // the loop.
            NdNamingContext bound = context;
            assertThrows(NdNameNotFoundException.class, () -> bound.lookup("nothing"));
        } finally {
            tool.destroy();
            // Waiting for the child to exit means the registry is gone before the final check.
            tool.waitFor();
            // true forces the unexport even if calls on the object are still running.
            UnicastRemoteObject.unexportObject(impl, true);
        }
        assertThrows(NdNamingException.class, () -> new NdRmiRemoteNamingContext(environment(port)));
    }
}
