package com.quarilix.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

/**
 * NdDefJavaDynamicProxy is the default implementation of {@link NdDynamicProxy}.
 * This implementation uses the core Java Dynamic Proxy APIs of
 * {@link java.lang.reflect.Proxy} and {@link java.lang.reflect.InvocationHandler}.
 * This design relies solely on the remote object's class implementing interfaces.
 */
public class NdDefJavaDynamicProxy 
implements NdDynamicProxy {
    private Class targetType;
    private InvocationHandler invocationHandler;
    private NdDynamicMarshaller marshaller;
    private Vector supportedTypes;
    private Object remoteObject;

    /**
     * Creates a proxy that serves as the default implementation of the 
     * <code>NdDynamicProxy</code> interface. Method calls unmarshal their
     * arguments and marshal their return values using the supplied marshaller.
     * No target type is set.
     * 
     * @param remoteObject The server object that this proxy represents. Cannot be null.
     * @param marshaller The marshaller of the object. Cannot be null.
     */
    public NdDefJavaDynamicProxy(Object remoteObject, NdDynamicMarshaller marshaller) {
        // No target type is set here; the handler wraps the same remote object and marshaller, so
        // calls through the transparent proxy are unmarshalled and marshalled by this marshaller.
        this(remoteObject, marshaller, null, new MarshallingInvocationHandler(remoteObject, marshaller));
    }

    /**
     * Creates a proxy that serves as the default implementation of the 
     * <code>NdDynamicProxy</code> interface.
     * 
     * @param remoteObject The client side equivalent of the server-side remote object. Cannot be null.
     * @param marshaller The marshaller of the object. Cannot be null.
     * @param targetType The remote type that is the target object's type. It is returned by
     * <code>NdDynamicProxy.getTargetType</code> and added to the types supported by the
     * transparent proxy. Can be null.
     * @param invocationHandler The invocation handler which handles marshalling method call traffic.
     *
     * @see NdDynamicProxy#getTargetType()
     */
    public NdDefJavaDynamicProxy(Object remoteObject, NdDynamicMarshaller marshaller, Class targetType, InvocationHandler invocationHandler) {
        this.remoteObject = remoteObject;
        this.invocationHandler = invocationHandler;
        this.marshaller = marshaller;

        // Only interfaces declared directly by the remote object's own class are collected.
        // Interfaces inherited from superclasses are not included, so the proxy cannot be cast to
        // them unless they are added with addSupportedType.
        Class[] interfaceTypes = remoteObject.getClass().getInterfaces();
        
        // NdDynamicProxy always comes first, so the transparent proxy can always be cast back to
        // NdDynamicProxy. For a class with two interfaces, the list starts as [NdDynamicProxy, I1,
        // I2].
        supportedTypes = new Vector(1+interfaceTypes.length);
        supportedTypes.addElement(NdDynamicProxy.class);
        for (int i = 0; i < interfaceTypes.length; i++) {
            supportedTypes.addElement(interfaceTypes[i]);
        }

        // This goes through setTargetType, so a non-null target type is also added to the
        // supported types and reordered there.
        setTargetType(targetType);
    }

    /**
     * Creates a transparent proxy for this proxy.
     * 
     * @see NdDynamicProxy#getTransparentProxy
     */
    public NdDynamicProxy getTransparentProxy()
    throws NdProxyRuntimeException {
        try {
            // The types are copied in their current order, because Proxy.newProxyInstance takes an
            // array and its interface order decides which duplicate method wins.
            Class[] types = new Class[supportedTypes.size()];
            supportedTypes.copyInto(types);

            // The remote object's class loader must see every supported type. A type it cannot
            // load, a non-interface type or a duplicate makes Proxy reject the call.
            return (NdDynamicProxy) Proxy.newProxyInstance(remoteObject.getClass().getClassLoader(), types, invocationHandler);
        } catch (Exception cause) {
            // Any failure from Proxy, including IllegalArgumentException, is wrapped, so callers
            // only have to handle NdProxyRuntimeException.
            throw new NdProxyRuntimeException(NdStrings.getString("FailedToConstructTransparentProxy"), cause);
        }
    }

    /**
     * Returns the class type that this proxy represents.
     * Null is returned if no target type has been set.
     * 
     * @see NdDynamicProxy#getTargetType
     */
    public Class getTargetType() {
        return targetType;
    }

    /**
     * Sets the class type that this proxy represents and adds it to the
     * types supported by the transparent proxy, so that the proxy can be
     * cast to it. Can be null.
     * 
     * @see NdDynamicProxy#setTargetType
     */
    public void setTargetType(Class value) {
        targetType = value;
        // A null value clears the target type but leaves the supported types unchanged.
        addSupportedType(targetType);
    }

    /**
     * Adds an additional type that implementations are required to support.
     * Typically used to add additional class types that the remote type supports.
     * 
     * @see NdDynamicProxy#addSupportedType
     */
    public void addSupportedType(Class value) {
        if (value != null) {
            reorderSupportedType(value);
        }
    }

    /**
     * Returns the implementation-specific object used to provide call 
     * control for processing argument and return result marshalling.
     *
     * <blockquote>
     *  <pre>
     *  java.lang.reflect.InvocationHandler invocationHandler = (java.lang.reflect.InvocationHandler) proxy.getInvocationHandler();
     *  </pre>
     * </blockquote>
     * 
     * @return A handle to the implementation specific object.
     *
     * @see NdDynamicProxy#getInvocationHandler
     */
    public Object getInvocationHandler() {
        return invocationHandler;
    }

    /**
     * Sets the implementation-specific object used to provide call 
     * control for processing argument and return result marshalling.
     * Implementations are required to throw an exception if that type of
     * object is invalid.
     * 
     * @see NdDynamicProxy#setInvocationHandler
     */
    public void setInvocationHandler(Object invocationHandler) {
        // A null or non-InvocationHandler value is rejected, and the current handler is kept.
        if (invocationHandler instanceof InvocationHandler) {
            this.invocationHandler = (InvocationHandler) invocationHandler;
        } else {
            throw new NdProxyRuntimeException(NdStrings.formatOne("WrongInvocationHandlerType", "InvocationHandler"));
        }
    }

    /**
     * Returns the server object that this proxy represents.
     * 
     * @see NdDynamicProxy#getRemoteObject
     */
    public Object getRemoteObject() {
        return remoteObject;
    }

    /**
     * A wrapper implementation of InvocationHandler that marshals arguments and return values.
     */
    private static class MarshallingInvocationHandler
    extends Object
    implements InvocationHandler {
        private NdDynamicMarshaller marshaller;
        private Object remoteObject;

        public MarshallingInvocationHandler(Object remoteObject, NdDynamicMarshaller marshaller) {
            super();
            this.marshaller = marshaller;
            this.remoteObject = remoteObject;
        }

        public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable {
            String methodName = method.getName();

            // Any method named getRemoteObject, whatever its parameters, returns the remote object
            // directly. It is never forwarded, so the remote object stays unwrapped.
            if ("getRemoteObject".equals(methodName)) {
                return remoteObject;
            }

            // Unmarshal arguments
            Object result = null;
            // The whole argument array is unmarshalled in one call, which maps proxies in the
            // arguments back to their remote objects. A null args value, as for a no-argument
            // method, is passed to the marshaller as is.
            Object[] proxiedArgs = (Object[]) marshaller.unmarshalObject(args);

            // Call the remote method
            result = method.invoke(remoteObject, proxiedArgs);

            // Marshal the return value
            if (result != null) {
                // Only non-null results are marshalled; void and null results come back as null.
                result = marshaller.marshalObject(result);
            }

            return result;
        }
    }

    /*
     * Removes the interfaces directly implemented by the supplied class from
     * the supportedTypes data set and moves the supplied class to its end,
     * adding it if it isn't already present.
     */
    private void reorderSupportedType(Class value) {
        // The interfaces that value declares directly are removed first, so they are not listed
        // twice when value itself is an interface that extends them. Adding value then still
        // exposes them.
        Class[] interfaceTypes = value.getInterfaces();
        for (int i = 0; i < interfaceTypes.length; i++) {
            supportedTypes.removeElement(interfaceTypes[i]);
        }

        // Removing value before adding it again keeps a single copy and moves it to the end, even
        // when it is already present.
        supportedTypes.removeElement(value);
        supportedTypes.addElement(value);
    }
}
