package com.quarilix.proxy;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdNotifyingDisposable;
import com.quarilix.util.NdWrappedIllegalArgumentException;
import com.quarilix.util.ObjectEvent;
import com.quarilix.util.NotificationListener;

import java.util.Hashtable;

/**
 * Class that marshals values between a remote and local domain.
 * The class uses the instance of {@link DynamicProxyFactory} to provide
 * proxies for values. Any proxied value is cached for later reuse.
 * If the value is an array, then the array is marshalled rather
 * then the proxied value.
 */
public class NdDynamicMarshaller
implements NdMarshaller, NotificationListener {
    private Hashtable proxyCache;
    private DynamicProxyFactory typeMapper;

    /**
     * Creates a non-marshalling object marshaller.
     */
    public NdDynamicMarshaller() {
        this(null);
    }

    /**
     * Creates a marshalling object marshaller.
     *
     * @param typeMapper The proxy builder that provides the proxies that are used.
     */
    public NdDynamicMarshaller(DynamicProxyFactory typeMapper) {
        super();
        this.typeMapper = typeMapper;
        if (typeMapper != null) {
            // The cache exists only when a proxy builder is given; without one, no proxying or
            // caching takes place.
            proxyCache = new Hashtable();
        }
    }

    /**
     * Marshals an object. The object is returned as is if no
     * marshalling is to be performed.
     * 
     * @see NdMarshaller#marshalObject
     */
    public Object marshalObject(Object obj) {
        if (obj == null) {
            return obj;
        }

        Object result = null;

        // A value that is already a proxy is returned unchanged, so it is never wrapped twice.
        if (obj instanceof NdDynamicProxy) {
            result = obj;
        } else if (typeMapper != null && NdDotNETLib.isObjectAnArray(obj)) {
            Class componentType = obj.getClass().getComponentType();
            // Without a proxy builder an array, like any other value, falls through unchanged.
            Class target = typeMapper.getProxyClass(componentType);

            if (target == null) {
                // When no proxy type exists, the array keeps its own component type.
                target = componentType;
            }

            result = MarshalUtils.marshalArrayOf(this, (Object[]) obj, target);
        } else if (typeMapper != null && typeMapper.isRegistered(obj.getClass())) {
            //May have been cached already from argument marshalling
            result = proxyCache.get(obj);
            if (result == null) {
                result = typeMapper.createProxy(obj, this);

                // The cache listens for disposal so a disposed object's entry can be removed in
                // onNotification.
                if (obj instanceof NdNotifyingDisposable) {
                    ((NdNotifyingDisposable) obj).addNdDisposableListener(this);
                }

                proxyCache.put(obj, result);
            }
        } else {
            result = obj;
        }
        return result;
    }

    /**
     * Unmarshals an object. The object is returned as is if no
     * marshalling is to be performed.
     * 
     * @see NdMarshaller#unmarshalObject
     */
    public Object unmarshalObject(Object obj) {
        // Null and plain values fall through and are returned unchanged.
        Object result = obj;

        if (obj instanceof NdDynamicProxy) {
            // A proxy is replaced by the remote object it wraps.
            result = ((NdDynamicProxy) obj).getRemoteObject();
        } else if (typeMapper != null && NdDotNETLib.isObjectAnArray(obj)) {
            Class componentType = obj.getClass().getComponentType();
            String componentTypeName = componentType.getName();

            // If the proxy class name cannot be loaded, IllegalArgumentException is thrown with
            // the component type name in its message.
            String proxyClassName = typeMapper.getNameForClass(componentType);
            Class target;
            if (proxyClassName != null) {
                try {
                    target = Class.forName(proxyClassName);
                } catch (ClassNotFoundException e) {
                    throw new NdWrappedIllegalArgumentException(NdStrings.formatOne("CannotUnmarshalArray", componentTypeName), e);
                }
            } else {
                target = componentType;
            }

            result = MarshalUtils.unmarshalArrayOf(this, (Object[]) obj, target);
        }

        return result;
    }

    /**
     * Initializes the proxy cache with the supplied set of proxies.
     * Current implementation is a no-op if this marshaller does not 
     * support a cache (i.e., configured with a null DynamicProxyFactory).
     */
    public void loadProxies(NdDynamicProxy[] proxies) {
        if (proxyCache != null) {
            // Loading always replaces the current cache contents; a null array simply leaves the
            // cache empty.
            proxyCache.clear();
            if (proxies != null) {
                for (int i = 0; i < proxies.length; i++) {
                    if (proxies[i] != null) {
                        // Entries are keyed by each proxy's remote object, which matches the
                        // lookup key used in marshalObject.
                        proxyCache.put(proxies[i].getRemoteObject(), proxies[i]);
                    }
                }
            }
        }
    }

    /**
     * Notification that the remote object has been disposed of.
     * The remote object is removed from the cache.
     */
    public void onNotification(ObjectEvent event) {
        Object remoteObject = event.getSource();

        // The event source must be the disposable object that was registered in marshalObject;
        // anything else fails the cast.
        proxyCache.remove(remoteObject);
        ((NdNotifyingDisposable) remoteObject).removeNdDisposableListener(this);
    }
}
