/*
 * Naming context that looks up the shared registry bound under NdRmiRegistry.ND_RMI_REGISTRY_NAME
 * at construction and routes all later calls through it. If that name is absent, it falls back to
 * the plain naming context only when the environment sets
 * USE_RMI_REGISTRY_WHEN_ND_RMI_REGISTRY_NOT_PRESENT to true. Otherwise the not-found exception
 * propagates to the caller.
 */
package com.quarilix.proxy;

import com.quarilix.util.NdClassLoadingContext;

import java.rmi.registry.Registry;
import java.util.Hashtable;

public class NdRmiRemoteNamingContext implements NdNamingContext {
	public static final String USE_RMI_REGISTRY_WHEN_ND_RMI_REGISTRY_NOT_PRESENT = "com.quarilix.proxy.rmi.UseRMIRegistryWhenNdRmiRegistryNotPresent";
	private NdRmiNamingContext delegate;
	
	
	public NdRmiRemoteNamingContext() throws NdNamingException {
		this((Hashtable) null);
	}

	public NdRmiRemoteNamingContext(Hashtable env) throws NdNamingException {
		this(env,null);
	}

	public NdRmiRemoteNamingContext(Hashtable env, NdClassLoadingContext hint) throws NdNamingException {
		NdRmiNamingContext ctx = new NdRmiNamingContext(env, hint);
		
		try {
			// The bound object must be a Registry. Wrapping it sends binds to the shared
			// registry's own table rather than to the RMI registry that holds it.
			delegate = new NdRmiNamingContext((Registry) ctx.lookup(NdRmiRegistry.ND_RMI_REGISTRY_NAME));
		} catch (NdNameNotFoundException e) {
			if(env != null) {
				String s = (String) env.get(USE_RMI_REGISTRY_WHEN_ND_RMI_REGISTRY_NOT_PRESENT);
			
				if(s != null) {
					// Boolean.valueOf accepts "true" in any case; any other text leaves delegate
					// null.
					if(Boolean.valueOf(s).booleanValue()) {
						// Use regular RMI registry
						delegate = ctx;
					}	
				}
			}

			// With no fallback chosen, the original not-found exception is rethrown.
			if(delegate == null) {
				throw e;
			}
		}		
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
}
