package com.quarilix.proxy;

import java.rmi.registry.Registry;
import java.util.Hashtable;

/**
 * <p/> The NdRmiRemoteNamingContext wraps around NdRmiNamingContext and delegates the
 * bind, unbind, and lookup requests.  When constructed, this
 * class looks up an instance of the NdRmiRegistry through the naming context
 * built from the environment parameter.
 */
public class NdRmiRemoteNamingContext implements NdNamingContext {

    /**
     * Set this environment property to true if you want to use any existing running
     * rmi registry process (not the NdRmiRegistry) when the NdRmiRegistry
     * instance is not present.
     */
    public static final String USE_RMI_REGISTRY_WHEN_ND_RMI_REGISTRY_NOT_PRESENT =
            "com.quarilix.proxy.rmi.UseRMIRegistryWhenNdRmiRegistryNotPresent";

    private NdRmiNamingContext delegate;

    public NdRmiRemoteNamingContext() throws NdNamingException {
        this(null);
    }

    /**
     * Looks up the NdRmiRegistry and delegates to a naming context on it.
     *
     * @param environment specifies the environment properties used to create
     *                    the naming context in which the NdRmiRegistry is
     *                    looked up.
     * @throws NdNamingException if the NdRmiRegistry is not found and no
     *                           fallback to the plain rmi registry is enabled.
     */
    public NdRmiRemoteNamingContext(Hashtable environment) throws NdNamingException {
        // Looks up the registry object in the context built from the environment, then runs every
        // later call against that registry.
        NdRmiNamingContext rmictx = new NdRmiNamingContext(environment);
        try {
            Registry reg = (Registry) rmictx.lookup(NdRmiRegistry.ND_RMI_REGISTRY_NAME);
            delegate = new NdRmiNamingContext(reg);
        } catch (NdNameNotFoundException e) {
            // Falls back to the plain context only when the environment sets the flag to "true"
            // (any case); otherwise the not-found error is rethrown. Other naming errors are never
            // caught here.
            if (environment != null) {
                String flag = (String) environment.get(
                        USE_RMI_REGISTRY_WHEN_ND_RMI_REGISTRY_NOT_PRESENT);
                if (flag != null && Boolean.valueOf(flag).booleanValue()) {
                    // use whatever we have been given
                    delegate = rmictx;
                }
            }
            if (delegate == null) {
                throw e;
            }
        }

    }

    public void bind(String name, Object obj) throws NdNamingException {
        delegate.bind(name, obj);
    }

    public void unbind(String name) throws NdNamingException {
        delegate.unbind(name);
    }

    public Object lookup(String key) throws NdNamingException {
        return delegate.lookup(key);
    }

    public void close() throws NdNamingException {
        delegate.close();
    }
}
