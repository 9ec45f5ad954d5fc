package com.quarilix.proxy;

import java.rmi.registry.Registry;

/**
 * The remote interface of this product's RMI registry, bound in an RMI registry under
 * {@link NdRmiRegistry#ND_RMI_REGISTRY_NAME}.
 */
public interface NdRemoteRmiRegistry extends Registry {
}
