/*
 * Connects to, or sets up, an RMI registry that holds a shared registry object under
 * ND_RMI_REGISTRY_NAME, then forwards lookup, bind, unbind, rebind and list to that object. The
 * constructor builds a naming environment, opens an NdRmiNamingContext and, if that fails, starts
 * a plain RMI registry on the port unless noAutoStart is set. It then looks up an existing
 * registry object and tests it. If the object is missing or unusable, if a registry was just
 * started, or if rebind was asked for, it creates and binds a new NdRmiRegistryImpl.
 */
package com.quarilix.proxy;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import javax.naming.Context;

/**
 * <p/> The NdRmiRegistry creates a new rmi registry instance.
 */
public class NdRmiRegistry implements NdRemoteRmiRegistry {

    public static final String ND_RMI_REGISTRY_NAME = "com_quarilix_proxy_NdRmiRegistry";
    /**
     * Set once by the constructor, either to the looked-up object or to a new local
     * NdRmiRegistryImpl; every forwarding method goes through it.
     */
    private Registry registry;
    private static final String TEST_BINDING_NAME = "com.quarilix.proxy.NdRmiRegistry._TEST_BINDING";

    /**
     * A null port or one below 1 falls back to Registry.REGISTRY_PORT, so "0" and "-5" both give
     * the default and "2000" gives 2000; text that is not a number throws NumberFormatException.
     * The created Registry is not kept, because it is reached afterwards through the naming
     * context.
     */
    private void startRegistry(String port) throws RemoteException {
        int portNumber;
        if (port == null) {
            portNumber = Registry.REGISTRY_PORT;
        } else {
            portNumber = Integer.parseInt(port);
            if (portNumber < 1) {
                portNumber = Registry.REGISTRY_PORT;
            }
        }
        LocateRegistry.createRegistry(portNumber);
    }

    /**
     * The shorter constructors fill in defaults in turn: no context factory, noAutoStart false,
     * rebind false, protocol null.
     */
    public NdRmiRegistry(String port) throws RemoteException, AccessException {
        this(port, null);
    }

    public NdRmiRegistry(String port, String initialContextFactory)
            throws RemoteException, AccessException {
        this(port, initialContextFactory, false);
    }

    public NdRmiRegistry(String port, String initialContextFactory, boolean noAutoStart)
            throws RemoteException, AccessException {
        this(port, initialContextFactory, noAutoStart, false);
    }

    public NdRmiRegistry(String port, String initialContextFactory,
                         boolean noAutoStart, boolean rebind)
            throws RemoteException, AccessException {
        this(null, port, initialContextFactory, noAutoStart, rebind);
    }

    public NdRmiRegistry(String protocol, String port, String initialContextFactory,
                         boolean noAutoStart, boolean rebind)
            throws RemoteException, AccessException {
        // look up registry
        Hashtable env = new Hashtable();
        if (initialContextFactory != null) {
            env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
        }
        if (port != null || protocol != null) {
            StringBuffer providerUrl;
            if (protocol == null) {
                providerUrl = new StringBuffer("rmi://localhost");
            } else {
                providerUrl = new StringBuffer(protocol);
                providerUrl.append("://localhost");
            }
            if (port != null) {
                providerUrl.append(":").append(port.trim());
            }
            env.put(Context.PROVIDER_URL, providerUrl.toString());
        }
        NdNamingContext context;
        boolean startedRegistry = false;
        // A failure to open the context is treated as no registry listening. A registry is started
        // and the context is opened once more, unless noAutoStart asks for the failure to be
        // reported instead.
        try {
            context = new NdRmiNamingContext(env);
        } catch (NdNamingException e) {
            if (noAutoStart) {
                throw new RemoteException(NdStrings.getMessage("FailedToStartNDRmiRegistry"), e);
            }
            startRegistry(port);
            startedRegistry = true;
            try {
                context = new NdRmiNamingContext(env);
            } catch (NdNamingException e1) {
                throw new RemoteException(NdStrings.getMessage("FailedToStartNDRmiRegistry"), e1);
            }
        }
        Registry reg = null;
        // Starting from rebind means that -rebind replaces even a working registry object. In that
        // case reg stays non-null, so the old binding is removed before the new one is bound.
        boolean createNewRegistry = rebind;
        if (!startedRegistry) {
            try {
                reg = (Registry) context.lookup(NdRmiRegistry.ND_RMI_REGISTRY_NAME);
                // Binds a throwaway name and removes it again. Any exception marks the found
                // object unusable, and a new one takes its place.
                try {
                    // test to make sure that the registry is usable from here
                    reg.rebind(TEST_BINDING_NAME, reg);
                    reg.unbind(TEST_BINDING_NAME);
                } catch (Exception e) {
                    createNewRegistry = true;
                }
            } catch (NdNamingException e) {
                createNewRegistry = true;
            }
        } else {
            createNewRegistry = true;
        }
        // If binding fails, a registry is started and the bind is retried once. This happens only
        // when autostart is allowed and none was started earlier in this constructor.
        if (createNewRegistry) {
            // create our own registry and bind it under the registry name
            registry = new NdRmiRegistryImpl();
            try {
                if (reg != null) {
                    // we're rebinding the registry
                    context.unbind(NdRmiRegistry.ND_RMI_REGISTRY_NAME);
                }
                context.bind(NdRmiRegistry.ND_RMI_REGISTRY_NAME, registry);
            } catch (NdNamingException e) {
                if (noAutoStart || startedRegistry) {
                    throw new RemoteException(NdStrings.getMessage("FailedToStartNDRmiRegistry"), e);
                }
                startRegistry(port);
                try {
                    context.bind(NdRmiRegistry.ND_RMI_REGISTRY_NAME, registry);
                } catch (NdNamingException e1) {
                    throw new RemoteException(NdStrings.getMessage("FailedToStartNDRmiRegistry"), e1);
                }
            }
        } else {
            this.registry = reg;
        }
    }

    /**
     * Finds UnicastRemoteObject.unexportObject(Remote, boolean) by reflection and calls it on
     * registry. Any exception, including a failed lookup or invocation, is rethrown as a
     * RemoteException that carries only the message text.
     */
    public void unexport(boolean force) throws RemoteException {
        // look up UnicastRemoteObject.unexportObject reflectively
        try {
            Class[] param = {Remote.class,
                    boolean.class
            };
            Method m = UnicastRemoteObject.class.getMethod("unexportObject", param);
            if (m != null) {
                if (Modifier.isStatic(m.getModifiers())) {
                    m.invoke(null, new Object[]{registry, new Boolean(force)});
                }
            }
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * This and the next four methods pass straight to registry, which may be the local
     * implementation or a stub for one in another process.
     */
    public Remote lookup(String name)
            throws RemoteException, NotBoundException, AccessException {
        return registry.lookup(name);
    }

    public void bind(String name, Remote obj)
            throws RemoteException, AlreadyBoundException, AccessException {
        registry.bind(name, obj);
    }

    public void unbind(String name)
            throws RemoteException, NotBoundException, AccessException {
        registry.unbind(name);
    }

    public void rebind(String name, Remote obj)
            throws RemoteException, AccessException {
        registry.rebind(name, obj);
    }

    public String[] list()
            throws RemoteException, AccessException {
        return registry.list();
    }

}
