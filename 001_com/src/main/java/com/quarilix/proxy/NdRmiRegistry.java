/*
 * Finds or starts the shared registry object, an NdRmiRegistryImpl bound under
 * ND_RMI_REGISTRY_NAME in an RMI naming context, and then forwards the Registry calls to it. The
 * constructor builds a localhost provider URL from protocol and port and opens a naming context.
 * If that fails, it creates a real RMI registry on the port, unless auto-start is turned off. An
 * existing binding is reused only when rebinding was not requested and a test rebind and unbind on
 * it succeed; otherwise a new implementation is bound in its place.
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

/**
 * This is the implementation of a simple RMI registry for this product.
 */
public class NdRmiRegistry implements NdRemoteRmiRegistry {
	public static final String ND_RMI_REGISTRY_NAME = "com_quarilix_proxy_NdRmiRegistry";
	
	private Registry registry;
	
	/**
	 * A null port, or one below 1, selects Registry.REGISTRY_PORT (1099); a non-numeric string
	 * throws NumberFormatException. The created Registry is not kept, because later access goes
	 * through the naming context.
	 */
	private void createRegistry(String pPort) throws RemoteException {
		int port;
		
		if(pPort == null) {
			port = Registry.REGISTRY_PORT;
		} else {
			port = Integer.parseInt(pPort);
			
			if(port < 1) {
				port = Registry.REGISTRY_PORT;
			}
		}
		
		LocateRegistry.createRegistry(port);
	}
	
	public NdRmiRegistry(String pProtocol) throws RemoteException,AccessException {
		this(pProtocol,null);
	}

	public NdRmiRegistry(String pProtocol, String pPort) throws RemoteException,AccessException {
		this(pProtocol,pPort,false);		
	}

	public NdRmiRegistry(String pProtocol, String pPort, boolean pNoAutoStart) throws RemoteException,AccessException {
		this(pProtocol,pPort,pNoAutoStart,false);
	}

	public NdRmiRegistry(String pProtocol, String pPort, boolean pNoAutoStart, boolean pReBind) throws RemoteException,AccessException {
		this(null,pProtocol,pPort,pNoAutoStart,pReBind);
	}
	
	public NdRmiRegistry(String pContextFactory, String pProtocol, String pPort, boolean pNoAutoStart, boolean pReBind) throws RemoteException,AccessException {
		boolean shouldReBind = pReBind;
		Hashtable environment = new Hashtable();
		if(pContextFactory != null) {
			environment.put("java.naming.factory.initial",pContextFactory);
		}
		
		if((pPort != null ) || (pProtocol != null )) {
			StringBuffer buf;
			
			if(pProtocol == null) {
				buf = new StringBuffer("rmi://localhost");
			} else {
				buf = new StringBuffer(pProtocol);
				buf.append("://localhost");
			}
			
			if(pPort != null) {
				buf.append(":");
				buf.append(pPort.trim());
			}
			
			environment.put("java.naming.provider.url",buf.toString());
		}
		
		// Now try to get the registry
		boolean startNewRegistry = false;
		Registry existingRegistry = null;
		
		NdNamingContext namingContext;
		
		try {
			// Because environment is non-null, NdRmiNamingContext tries the JNDI path first.
			namingContext = new NdRmiNamingContext(environment);
		} catch (NdNamingException e) {
			if(pNoAutoStart) {
				throw new RemoteException(NdStrings.getString("FailedToStartNDRmiRegistry"),e);
			}
			
			createRegistry(pPort);
			// A registry started here cannot yet hold the binding, so the code below always binds
			// a fresh implementation.
			startNewRegistry = true;
			
			try {
				namingContext = new NdRmiNamingContext(environment);
			} catch (NdNamingException nne) {
				throw new RemoteException(NdStrings.getString("FailedToStartNDRmiRegistry"),nne);
			}
		}
		
		if(!startNewRegistry) {
			try {
				existingRegistry = (Registry) namingContext.lookup(ND_RMI_REGISTRY_NAME);
				
				// Check that the existing registry still accepts bindings
				try {
					// The probe binds the registry to itself under a test name and removes it
					// again. Any exception, such as one from a stub whose server has gone away,
					// marks the binding for replacement.
					existingRegistry.rebind(TEST_BINDING_NAME,existingRegistry);
					existingRegistry.unbind(TEST_BINDING_NAME);
				} catch (Exception e) {
					shouldReBind = true;
				}
			} catch (NdNamingException e) {
				// If nothing is bound under the name, a new implementation is created and bound.
				shouldReBind = true;
			}
		} else {
			shouldReBind = true;
		}
		
		if(shouldReBind) {
			registry = new NdRmiRegistryImpl();
			
			try {
				if(existingRegistry != null) {
					// The old binding is removed first because bind refuses a name that is already
					// taken.
					namingContext.unbind(ND_RMI_REGISTRY_NAME);
				}
				
				namingContext.bind(ND_RMI_REGISTRY_NAME,registry);
				return;
			} catch (NdNamingException nne) {
				// If auto-start is off, or a registry was just started, a failed bind is final.
				// Otherwise the code assumes no registry was running, starts one on the port and
				// binds once more.
				if(pNoAutoStart || startNewRegistry) {
					throw new RemoteException(NdStrings.getString("FailedToStartNDRmiRegistry"),nne);
				}
			}
			
			createRegistry(pPort);
			
			try {
				namingContext.bind(ND_RMI_REGISTRY_NAME,registry);
			} catch (NdNamingException nne) {
				throw new RemoteException(NdStrings.getString("FailedToStartNDRmiRegistry"),nne);
			}
			
			return;
		} else {
			// The existing binding is reused, so this instance forwards to a remote stub rather
			// than a local implementation.
			registry = existingRegistry;
			return;
		}
	}
	
	/**
	 * This method does a friendly unexport of the local
	 * registry
	 * 
	 * @param pForce
	 * 
	 * @throws RemoteException
	 */
	public void unexport(boolean pForce) throws RemoteException {
		// Calls UnicastRemoteObject.unexportObject(Remote, boolean) on the held registry by
		// reflection; pForce true unexports even while calls are in progress. Any failure,
		// including a held object that is not exported in this JVM, becomes a RemoteException
		// carrying only the message.
		try {
		
			Class[] parms = { Remote.class, boolean.class };
			Method unexportMethod = UnicastRemoteObject.class.getMethod("unexportObject",parms);
			
			if(unexportMethod != null) {
				if(Modifier.isStatic(unexportMethod.getModifiers())) {
					unexportMethod.invoke(null,new Object[] { registry, new Boolean(pForce) });
				}
			}
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}
	
	/**
	 * 
	 * @see java.rmi.registry.Registry#lookup(java.lang.String)
	 */
	public Remote lookup(String name) throws RemoteException, NotBoundException, AccessException {
		return registry.lookup(name);
	}

	/**
	 * 
	 * @see java.rmi.registry.Registry#bind(java.lang.String, java.rmi.Remote)
	 */
	public void bind(String name, Remote obj) throws RemoteException, AlreadyBoundException, AccessException {
		registry.bind(name,obj);
	}

	/**
	 * 
	 * @see java.rmi.registry.Registry#unbind(java.lang.String)
	 */
	public void unbind(String name) throws RemoteException, NotBoundException, AccessException {
		registry.unbind(name);
	}
	
	/**
	 * 
	 * @see java.rmi.registry.Registry#rebind(java.lang.String, java.rmi.Remote)
	 */
	public void rebind(String name, Remote obj) throws RemoteException, AccessException {
		registry.rebind(name,obj);
	}

	/**
	 * 
	 * @see java.rmi.registry.Registry#list()
	 */
	public String[] list() throws RemoteException, AccessException {
		return registry.list();
	}
	
	private static final String TEST_BINDING_NAME = "com.quarilix.proxy.NdRmiRegistry._TEST_BINDING";
}
