/*
 * Chooses a naming back end at construction and forwards bind, unbind, lookup and close to it.
 * When an environment table is given and the JNDI classes load, it builds NdJndiNamingContext
 * reflectively, defaulting the initial context factory to the RMI registry factory. Otherwise, or
 * when a needed class is missing, it uses the nested RegistryNamingContext. That context talks
 * directly to an RMI registry located from the provider URL, or it wraps a Registry passed in.
 * Failures on either path surface as NdNamingException or its name-specific subclasses.
 */
package com.quarilix.proxy;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdIOUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Hashtable;

/**
 * This is a wrapper for the naming context implementation for this
 * product
 */
public class NdRmiNamingContext implements NdNamingContext {
	private NdNamingContext delegate;
	
	
	/**
	 * Maps each java.rmi registry exception to the matching naming exception, so callers see one
	 * exception family whichever back end is in use.
	 */
	private static class RegistryNamingContext implements NdNamingContext {
		private Registry registry;
		
		public RegistryNamingContext(Hashtable env) throws NdNamingException {
			String host = null;
			// A null host and port -1 mean no provider URL was given; LocateRegistry.getRegistry
			// then uses the local host and the default registry port.
			int port = -1;
			
			if(env != null) {
				String providerURL = (String) env.get("java.naming.provider.url");
				
				if(providerURL != null) {
					NdIOUtil.NdParsedURL url;
					
					try {
						url = NdIOUtil.parseRMIURL(providerURL);
					} catch (MalformedURLException e) {
						throw new NdNamingException(e);
					}
					
					host = url.getHostName();
					
					if((host != null) && (host.length() == 0)) {
						host = null;
					}
					
					port = url.getPort();
				}
			}
				
			try {
				// getRegistry only builds a stub without contacting the registry, so an
				// unreachable registry shows up on the first call rather than here.
				registry =  LocateRegistry.getRegistry(host,port);
			} catch (RemoteException e) {
				throw new NdNamingException(e);
			}
		}
		
		public RegistryNamingContext(Registry pRegistry) {
			registry = pRegistry;
		}
	
		public void bind(String name, Object obj) throws NdNamingException {
			try {
				// An object that is not Remote fails the cast and is reported as a general naming
				// exception.
				registry.bind(name,(Remote) obj);
			} catch (RemoteException e) {
				throw new NdNamingException(e);
			} catch (AlreadyBoundException e) {
				throw new NdNameAlreadyBoundException(name,e);
			} catch (ClassCastException e) {
				throw new NdNamingException(e);
			}					
		}
	
		public void unbind(String name) throws NdNamingException {
			try {
				registry.unbind(name);
			} catch (RemoteException e) {
				throw new NdNamingException(e);
			} catch (NotBoundException e) {
				throw new NdNameNotFoundException(name,e);
			}
		}
		
		public Object lookup(String name) throws NdNamingException {
			try {
				return registry.lookup(name);
			} catch (RemoteException e) {
				throw new NdNamingException(e);
			} catch (NotBoundException e) {
				throw new NdNameNotFoundException(name,e);
			}
		}
		
		public void close() throws NdNamingException {
			// After close the context holds no registry and cannot be used again.
			registry = null;
		}
	}
	
	public NdRmiNamingContext() throws NdNamingException {
		this((Hashtable) null);
	}

	public NdRmiNamingContext(Hashtable env) throws NdNamingException {
		this(env,null);
	}

	public NdRmiNamingContext(Hashtable env, NdClassLoadingContext hint) throws NdNamingException {
		try {
			// This will simply throw ClassNotFoundException if the
			// javax.naming package is not available
			if(env != null) {
				// The loaded class is discarded; the call only tests that JNDI is present before
				// NdJndiNamingContext is attempted.
				NdDefaultClassLoadingContext.classForName(hint,"javax.naming.InitialContext");
				Class namingContextClass = NdDefaultClassLoadingContext.classForName(hint,"com.quarilix.proxy.NdJndiNamingContext");
				
				Constructor ctor;
				
				try {
					ctor = namingContextClass.getConstructor(new Class[] { Hashtable.class, NdClassLoadingContext.class });
				} catch (NoSuchMethodException e ) {
					throw new NdNamingException(e);
				} catch (SecurityException e ) {
					throw new NdNamingException(e);
				}
				
				Object contextFactory = env.get("java.naming.factory.initial");
				
				// When no factory is named, the RMI registry factory class is checked and then
				// written into env, so the caller's table is modified.
				if(contextFactory == null) {
					NdDefaultClassLoadingContext.classForName(hint,SUN_RMI_CONTEXT_FACTORY);
					env.put("java.naming.factory.initial",SUN_RMI_CONTEXT_FACTORY);
				} else {
					// A named RMI registry factory is loaded up front so that, if it is missing,
					// the outer catch falls back to the direct registry; other factory names are
					// not checked here.
					if(contextFactory.equals(SUN_RMI_CONTEXT_FACTORY)) {
						NdDefaultClassLoadingContext.classForName(hint,SUN_RMI_CONTEXT_FACTORY);
					}
				}
				
				try {
					// Exceptions thrown inside NdJndiNamingContext's constructor arrive wrapped in
					// InvocationTargetException and are wrapped again as a naming exception.
					delegate = (NdNamingContext) ctor.newInstance(new Object[] { env, hint });
				} catch (InstantiationException e) {
					throw new NdNamingException(e);
				} catch (IllegalAccessException e) {
					throw new NdNamingException(e);
				} catch (IllegalArgumentException e) {
					throw new NdNamingException(e);
				} catch (InvocationTargetException e) {
					throw new NdNamingException(e);
				}
			} else {
				// With no environment, JNDI is never tried and the registry on the local host at
				// the default port is used.
				delegate = new RegistryNamingContext(env);
			}
		} catch (ClassNotFoundException e) {
			// A ClassNotFoundException from any classForName call above lands here, and env may
			// already hold the added factory entry.
			delegate = new RegistryNamingContext(env);
		}
	}

	/**
	 * Wraps a registry the caller already holds, skipping both JNDI and registry location.
	 */
	public NdRmiNamingContext(Registry registry) {
		this.delegate = new RegistryNamingContext(registry);
	}
	
	/**
	 * 
	 * @see com.quarilix.proxy.NdNamingContext#bind(java.lang.String, java.lang.Object)
	 */
	public void bind(String name, Object object) throws NdNamingException {
		delegate.bind(name,object);
	}

	/**
	 * 
	 * @see com.quarilix.proxy.NdNamingContext#unbind(java.lang.String)
	 */
	public void unbind(String name) throws NdNamingException {
		delegate.unbind(name);
	}
	
	/**
	 * 
	 * @see com.quarilix.proxy.NdNamingContext#lookup(java.lang.String)
	 */
	public Object lookup(String name) throws NdNamingException {
		return delegate.lookup(name);
	}
	
	public void close() throws NdNamingException {
		delegate.close();
	}
	
	public static final String SUN_RMI_CONTEXT_FACTORY = "com.sun.jndi.rmi.registry.RegistryContextFactory";
}
