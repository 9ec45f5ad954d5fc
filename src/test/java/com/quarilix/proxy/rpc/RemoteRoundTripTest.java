/*
 * Creates an RMI registry in the test JVM on a free port, with two NdRemoteSession objects over
 * it: a server session whose receiveAndProcess loop runs on a daemon thread, and a client session.
 * The server binds plain implementations by name, the client looks them up and casts them to the
 * interfaces, and CalcProxies maps each interface name to the proxy class that forwards calls
 * through the session's invokeDefault. The tests cover repeated calls, a failing call once the
 * server is closed, the proxy chosen for a sub-interface, a call with interrupt polling on, and an
 * unbound name.
 */
package com.quarilix.proxy.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.proxy.LocalObjectRegistry;
import com.quarilix.proxy.LocalProxyFactory;
import com.quarilix.proxy.NdNameNotFoundException;
import com.quarilix.proxy.NdRemoteObject;
import com.quarilix.proxy.NdRemoteObjectID;
import com.quarilix.proxy.NdRmiNamingContext;
import com.quarilix.proxy.rpc.rmi.NdRmiRemoteObjectFactory;
import com.quarilix.system.NdThreadUtil;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Server and client sessions over an RMI registry on a free localhost port. */
class RemoteRoundTripTest {
    public interface Calc extends NdRemoteObject {
        int add(int a, int b) throws NdRemoteException;
    }

    public static class CalcImpl implements Calc {
        public int add(int a, int b) {
            return a + b;
        }
    }

    public static class CalcProxy extends NdRemoteProxyBase implements Calc {
        /**
         * Built once for the class; it names the interface method by its declaring type, name and
         * parameter types, so no Method object has to be sent.
         */
        private static final SerializableMethodRef ADD =
            new SerializableMethodRef(Calc.class, "add", new Class[] {int.class, int.class});

        public CalcProxy(NdRemoteObjectID id, NdRemoteSession session) {
            super(id, session);
        }

        public int add(int a, int b) throws NdRemoteException {
            // The ints are autoboxed for the argument array; the cast requires the remote side to
            // answer with an Integer.
            return ((Integer) getSession().invokeDefault(ADD, this, new Object[] {a, b})).intValue();
        }
    }

    public interface SciCalc extends Calc {
        int mul(int a, int b) throws NdRemoteException;
    }

    public static class SciCalcImpl extends CalcImpl implements SciCalc {
        public int mul(int a, int b) {
            return a * b;
        }
    }

    /**
     * Extending CalcProxy keeps add working through the inherited code, so only mul needs a method
     * reference here.
     */
    public static class SciCalcProxy extends CalcProxy implements SciCalc {
        private static final SerializableMethodRef MUL =
            new SerializableMethodRef(SciCalc.class, "mul", new Class[] {int.class, int.class});

        public SciCalcProxy(NdRemoteObjectID id, NdRemoteSession session) {
            super(id, session);
        }

        public int mul(int a, int b) throws NdRemoteException {
            return ((Integer) getSession().invokeDefault(MUL, this, new Object[] {a, b})).intValue();
        }
    }

    /**
     * Both interfaces have to be registered for objectOfSubInterfaceGetsItsOwnProxy to get a proxy
     * that can be cast to SciCalc.
     */
    static class CalcProxies extends RemoteProxyFactory {
        CalcProxies() {
            registerProxyClass(Calc.class.getName(), CalcProxy.class);
            registerProxyClass(SciCalc.class.getName(), SciCalcProxy.class);
        }
    }

    private Registry registry;
    private int port;
    private NdRemoteSession server;
    private NdRemoteSession client;

    /**
     * Server and client sessions share the registry, the service name "calcService" and every
     * factory; only the channel type differs, 1 for the server and 0 for the client.
     */
    private NdRemoteSession newSession(int channelType) throws Exception {
        return new NdRemoteSession(new NdRmiRemoteObjectFactory(null),
            new NdRmiNamingContext(LocateRegistry.getRegistry("localhost", port)), "calcService",
            new NdDefaultRPCChannelFactory(channelType), new CalcProxies(), new LocalProxyFactory(),
            new LocalObjectRegistry(), 0, null);
    }

    @BeforeEach
    void startServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The registry lives in this JVM and is unexported again in stopRegistry.
        registry = LocateRegistry.createRegistry(port);
        server = newSession(1);
        // Bound before the client exists, so every test can look up "calc" at once.
        server.getNamingContext().bind("calc", new CalcImpl());
        // Any exception ends the loop; the thread is a daemon so a loop that never ends cannot
        // keep the JVM running.
        Thread loop = new Thread(() -> {
            try {
                while (true) {
                    server.receiveAndProcess();
                }
            } catch (Exception closed) {
                // the session was closed
            }
        });
        loop.setDaemon(true);
        loop.start();
        // The client is created only after the server loop has started, and its 20-second timeout
        // bounds each remote call.
        client = newSession(0);
        client.setTimeout(20000L);
    }

    @AfterEach
    void stopRegistry() throws Exception {
        // In callsRunOnTheServerUntilItHasGone the server session is already closed, so this
        // close3 call on it is its second.
        client.close3();
        server.close3();
        // The forced unexport frees the registry's port even if calls are still in progress.
        UnicastRemoteObject.unexportObject(registry, true);
    }

    @Test
    void callsRunOnTheServerUntilItHasGone() throws Exception {
        Calc calc = (Calc) client.getNamingContext().lookup("calc");
        assertEquals(5, calc.add(2, 3));
        assertEquals(9, calc.add(4, 5));
        // Once the server session is closed the next call must fail with NdRemoteException; the
        // client timeout limits how long that takes.
        server.close3();
        assertThrows(NdRemoteException.class, () -> calc.add(1, 1));
    }

    @Test
    void objectOfSubInterfaceGetsItsOwnProxy() throws Exception {
        // Bound through the server's naming context and looked up through the client's, so the
        // lookup crosses the registry.
        server.getNamingContext().bind("sci", new SciCalcImpl());
        SciCalc sci = (SciCalc) client.getNamingContext().lookup("sci");
        assertEquals(12, sci.mul(3, 4));
    }

    @Test
    void callsAreAnsweredWithInterruptPolling() throws Exception {
        Calc calc = (Calc) client.getNamingContext().lookup("calc");
        // The polling flag is global, so its earlier value is saved here and restored in finally
        // for other tests.
        boolean polling = NdThreadUtil.isInterruptPollEnabled();
        NdThreadUtil.setInterruptPollEnabled(true);
        try {
            // A shorter timeout makes a reply lost under polling fail the test within five
            // seconds.
            client.setTimeout(5000L);
            assertEquals(7, calc.add(3, 4));
        } finally {
            NdThreadUtil.setInterruptPollEnabled(polling);
        }
    }

    @Test
    void unboundNameIsNotFound() {
        assertThrows(NdNameNotFoundException.class, () -> client.getNamingContext().lookup("nothing"));
    }
}
