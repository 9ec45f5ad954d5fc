package com.quarilix.proxy;

/**
 * Interface to a dynamic proxy that stands for a server object and marshals the arguments and
 * results of the calls made through its transparent proxy.
 */
public interface NdDynamicProxy {
    /**
     * Throws NdProxyRuntimeException when the transparent proxy cannot be constructed.
     */
    NdDynamicProxy getTransparentProxy() throws NdProxyRuntimeException;

    Class getTargetType();

    void setTargetType(Class value);

    void addSupportedType(Class value);

    Object getInvocationHandler();

    void setInvocationHandler(Object invocationHandler);

    Object getRemoteObject();
}
