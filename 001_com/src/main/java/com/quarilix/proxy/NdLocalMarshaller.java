package com.quarilix.proxy;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdNotifyingDisposable;
import com.quarilix.util.NdWrappedIllegalArgumentException;
import com.quarilix.util.ObjectEvent;
import com.quarilix.util.NotificationListener;

import java.util.Hashtable;

/**
 * Class that marshals remote, serializable objects between
 * a remote and local domain. The class uses the instance of {@link LocalProxyFactory}
 * to provide proxies for {@link NdRemoteObject} objects. Any proxied value is cached
 * for later reuse. Remote, serializable objects are marshalled by setting the
 * field marshaller associated with the object.
 */
public class NdLocalMarshaller 
implements NdMarshaller, NotificationListener {
    private LocalProxyFactory proxyFactory;
    private RemoteFieldMarshaller fieldMarshaller;
    private Hashtable proxyCache;

    /**
     * Creates a non-marshalling object marshaller.
     */
    public NdLocalMarshaller() {
        this(null);
    }

    /**
     * Creates a marshalling object marshaller.
     *
     * @param proxyFactory The proxy factory that provides the proxies to {@link NdRemoteObject} objects.
     */
    public NdLocalMarshaller(LocalProxyFactory proxyFactory) {
        super();
        this.proxyFactory = proxyFactory;
        fieldMarshaller = new RemoteFieldMarshaller(this);
        if (proxyFactory != null) {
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
        // Without a proxy factory, an NdRemoteObject is returned as itself.
        Object result = obj;
        
        if (obj instanceof NdRemoteObject) {
            if (proxyFactory != null) {
                //May have been cached already from argument marshalling
                result = proxyCache.get(obj);
                if (result == null) {
                    result = proxyFactory.createLocalProxy((NdRemoteObject) obj, this);

                    // Disposable objects are watched so that their cache entry is removed on
                    // disposal.
                    if (obj instanceof NdNotifyingDisposable) {
                        ((NdNotifyingDisposable) obj).addNdDisposableListener(this);
                    }

                    proxyCache.put(obj, result);
                }
            }
        } else if (MarshalUtils.isArray2(obj)) {
            Class componentType = obj.getClass().getComponentType();
            Class target;
           
            // Only arrays whose component type is assignable to NdRemoteObject get a proxy element
            // type; other arrays keep their own component type.
            if (NdBaseObject.isAssignableFrom(NdRemoteObject.class, componentType)) {
                String componentTypeName = componentType.getName();
                
                // proxyFactory is dereferenced without a null check, so arrays of remote objects
                // need a factory.
                String proxyClassName = proxyFactory.getClassNameFor(componentTypeName);
                try {
                    target = Class.forName(proxyClassName);
                } catch (ClassNotFoundException e) {
                    throw new NdWrappedIllegalArgumentException(NdStrings.formatOne("CannotMarshalArray", componentTypeName), e);
                }
            } else {
                target = componentType;                    
            }
            
            result = MarshalUtils.marshalArrayOf(this, (Object[]) obj, target);
        } else if (obj instanceof NdRemoteSerializable) {
            result = obj;
            ((NdRemoteSerializable) result).setMarshaller(fieldMarshaller);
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
        Object result = obj;
        
        if (obj instanceof NdLocalProxy) {
            // A local proxy is replaced by the remote object it stands for; null and plain values
            // are returned unchanged.
            result = ((NdLocalProxy) obj).getRemoteObject();
        } else if (MarshalUtils.isArray2(obj)) {
            Class componentType = obj.getClass().getComponentType();            
            Class target;
            if (NdBaseObject.isAssignableFrom(NdLocalProxy.class, componentType)) {
                String componentTypeName = componentType.getName();
                
                // Arrays of local proxies are converted to their remote element type, and a class
                // that cannot be loaded gives IllegalArgumentException.
                String proxyClassName = proxyFactory.getKeyFor(componentTypeName);
                try {
                    target = Class.forName(proxyClassName);
                } catch (ClassNotFoundException e) {
                    throw new NdWrappedIllegalArgumentException(NdStrings.formatOne("CannotUnmarshalArray", componentTypeName), e);
                }
            } else {
                target = componentType;                    
            }
            
            result = MarshalUtils.unmarshalArrayOf(this, (Object[]) obj, target);
        } else if (obj instanceof NdRemoteSerializable) {
            result = obj;
            ((NdRemoteSerializable) result).setMarshaller(fieldMarshaller);
        }
        
        return result;
    }

    /**
     * Returns the field marshaller that can be used to marshal fields within
     * <code>NdRemoteSerializable</code> classes.
     *
     * @see NdRemoteSerializable#setMarshaller
     */
    public NdFieldMarshaller getFieldMarshaller() {
        return fieldMarshaller;
    }

    /**
     * Initializes the proxy cache with the supplied set of proxies.
     * Current implementation is a no-op if this marshaller does not 
     * support a cache (i.e., configured with a null LocalProxyFactory).
     */
    public void loadProxies(NdLocalProxy[] proxies) {
        if (proxyCache != null) {
            // Loading always replaces the current cache contents; a null array simply leaves the
            // cache empty.
            proxyCache.clear();
            if (proxies != null) {
                for (int i = 0; i < proxies.length; i++) {
                    if (proxies[i] != null) {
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

        // The event source must be the NdNotifyingDisposable that was registered in marshalObject;
        // anything else fails the cast.
        proxyCache.remove(remoteObject);
        ((NdNotifyingDisposable) remoteObject).removeNdDisposableListener(this);
    }
}
