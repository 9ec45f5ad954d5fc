package com.quarilix.proxy;

import com.quarilix.util.NdBaseObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * <p/> The LocalProxyFactory is responsible for creating the proxy to
 * a remote object.  Local proxy classes are registered per remote class
 * and constructed with the remote object and a NdLocalMarshaller.
 */
public class LocalProxyFactory extends RemoteProxyRegistry {

    /**
     * This method is used to create a local proxy of the remote object.
     *
     * @param remoteObject is the remote object to proxy.
     * @param marshaller   is the localmarshaller used to encode/decode fields.
     * @return the proxy of the remote object.
     * @throws NdProxyRuntimeException if the proxy for the object could not
     *                                 found in the registry, or could not be constructed.
     */
    public NdLocalProxy createLocalProxy(NdRemoteObject remoteObject,
                                         NdLocalMarshaller marshaller)
            throws NdProxyRuntimeException {
        // Proxies are looked up by the exact runtime class name, so a subclass of a registered
        // class has no proxy.
        Constructor constructor = getConstructor(remoteObject.getClass().getName());
        if (constructor == null) {
            throw new NdProxyRuntimeException(NdStrings.formatMessageWith1("NoLocalProxyClassRegisteredForClass",
                                                                            remoteObject.getClass().getName()));
        }
        try {
            // The constructor takes the remote object and the marshaller, in the order checked in
            // registerLocalProxyClass.
            return (NdLocalProxy) constructor.newInstance(
                    new Object[]{remoteObject, marshaller});
        } catch (InvocationTargetException e) {
            throw new NdProxyRuntimeException(NdStrings.formatMessageWith2("FailedToConstructProxyForInstance",
                                                                            constructor.getDeclaringClass().getName(), remoteObject), e);
        } catch (InstantiationException e) {
            throw new NdProxyRuntimeException(NdStrings.formatMessageWith2("FailedToConstructProxyForInstance",
                                                                            constructor.getDeclaringClass().getName(), remoteObject), e);
        } catch (IllegalAccessException e) {
            throw new NdProxyRuntimeException(NdStrings.formatMessageWith2("FailedToConstructProxyForInstance",
                                                                            constructor.getDeclaringClass().getName(), remoteObject), e);
        } catch (IllegalArgumentException e) {
            throw new NdProxyRuntimeException(NdStrings.formatMessageWith2("FailedToConstructProxyForInstance",
                                                                            constructor.getDeclaringClass().getName(), remoteObject), e);
        } catch (SecurityException e) {
            throw new NdProxyRuntimeException(NdStrings.formatMessageWith2("FailedToConstructProxyForInstance",
                                                                            constructor.getDeclaringClass().getName(), remoteObject), e);
        }
    }

    /**
     * Use this method to register a proxy class with the factory.
     * Once the local proxy is registered, a local instance for any remote
     * object may be created with same type as the remote class.  This method
     * assumes that the only constructor necessary is one that takes
     * the remote class and the NdLocalMarshaller.
     *
     * @param remoteClass the remote class to create a proxy instance for.
     * @param proxyClass is the proxy class to register.
     */
    public void registerLocalProxyClass(Class remoteClass, Class proxyClass) {
        if (!NdBaseObject.isAssignableFrom(NdLocalProxy.class,
                proxyClass)) {
            throw new IllegalArgumentException(NdStrings.formatMessageWith1("InvalidLocalProxyClass",
                                                                            proxyClass.getName()));
        }

        if (!NdBaseObject.isAssignableFrom(NdRemoteObject.class,
                remoteClass)) {
            throw new IllegalArgumentException(NdStrings.formatMessageWith1("InvalidRemoteObjectClass",
                                                                            remoteClass.getName()));
        }

        Constructor constructor;
        try {
            constructor = proxyClass.getConstructor(new Class[]{remoteClass,
                                                                NdLocalMarshaller.class});
        } catch (NoSuchMethodException e) {
            throw new NdProxyRuntimeException(NdStrings.formatMessageWith2("FailedToGetLocalProxyConstructor",
                                                                            proxyClass.getName(), remoteClass.getName()), e);
        } catch (SecurityException e) {
            throw new NdProxyRuntimeException(NdStrings.formatMessageWith2("FailedToGetLocalProxyConstructor",
                                                                            proxyClass.getName(), remoteClass.getName()), e);
        }

        // Keyed by class name, so registering the same remote class again is left to register() to
        // handle.
        register(remoteClass.getName(), constructor);
    }

    /**
     * Call this method to remove a local proxy class from this registry.
     *
     * @param remoteClass is the remote class to remove.
     */
    public void unregisterLocalProxyClass(Class remoteClass) {
        // Removes by class name only; the proxy class is not checked.
        unregister(remoteClass.getName());
    }

}
