/*
 * Maps remote-object classes to the constructors of local proxy classes, and builds proxies with
 * those constructors. registerLocalProxyClass checks the proxy class against NdLocalProxy and the
 * source class against NdRemoteObject. It then resolves the proxy's public (sourceClass,
 * NdLocalMarshaller) constructor and stores it under the source class name through the inherited
 * register. createLocalProxy looks that constructor up and invokes it with the object and the
 * marshaller. A class must be registered before a proxy is created for it, or creation fails with
 * NdProxyRuntimeException.
 */
package com.quarilix.proxy;

import com.quarilix.util.NdBaseObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class LocalProxyFactory extends RemoteProxyRegistry {

    public NdLocalProxy createLocalProxy(NdRemoteObject sourceObject,
                                         NdLocalMarshaller localMarshaller) throws NdProxyRuntimeException {
        // Lookup is by runtime class name; a class that was not registered itself finds the
        // constructor of its most derived registered superclass or interface.
        Constructor localProxyConstructor = getConstructor(sourceObject.getClass().getName());
        NdLocalProxy localProxy = null;
        // A null constructor means no registration matched, so this fails with the class name
        // instead of returning a null proxy.
        if (localProxyConstructor == null) {
            throw new NdProxyRuntimeException(NdStrings.formatOne("NoLocalProxyClassRegisteredForClass",
                    sourceObject.getClass().getName()));
        } else {
            try {
                // The arguments follow the constructor signature resolved at registration: the
                // source object first, then the marshaller.
                localProxy = (NdLocalProxy) localProxyConstructor.newInstance(new Object[]{sourceObject, localMarshaller});
            }
            catch (InvocationTargetException ite) {
                throw new NdProxyRuntimeException(NdStrings.formatTwo("FailedToConstructProxyForInstance", localProxyConstructor.getDeclaringClass().getName(), sourceObject), ite);
            }
            catch (InstantiationException ie) {
                throw new NdProxyRuntimeException(NdStrings.formatTwo("FailedToConstructProxyForInstance", localProxyConstructor.getDeclaringClass().getName(), sourceObject), ie);
            }
            catch (java.lang.IllegalAccessException iae) {
                throw new NdProxyRuntimeException(NdStrings.formatTwo("FailedToConstructProxyForInstance", localProxyConstructor.getDeclaringClass().getName(), sourceObject), iae);
            }
            catch (IllegalArgumentException iae) {
                throw new NdProxyRuntimeException(NdStrings.formatTwo("FailedToConstructProxyForInstance", localProxyConstructor.getDeclaringClass().getName(), sourceObject), iae);
            }
            catch (SecurityException se) {
                throw new NdProxyRuntimeException(NdStrings.formatTwo("FailedToConstructProxyForInstance", localProxyConstructor.getDeclaringClass().getName(), sourceObject), se);
            }
        }

        return localProxy;
    }

    public void registerLocalProxyClass(Class sourceClass,
                                        Class localProxyClass) {
        Constructor localProxyConstructor = null;
        // Both type checks run before any reflection, so a wrong pairing fails with
        // IllegalArgumentException and nothing is stored.
        if (!NdBaseObject.isAssignableFrom(NdLocalProxy.class,
                localProxyClass)) {
            throw new IllegalArgumentException(NdStrings.formatOne("InvalidLocalProxyClass",
                    localProxyClass.getName()));
        }

        if (!NdBaseObject.isAssignableFrom(NdRemoteObject.class,
                sourceClass)) {
            throw new IllegalArgumentException(NdStrings.formatOne("InvalidRemoteObjectClass",
                    sourceClass.getName()));
        }

        try {
            // getConstructor finds only public constructors whose parameter types match exactly. A
            // proxy constructor that takes a supertype of sourceClass, instead of sourceClass
            // itself, is not found and raises NdProxyRuntimeException.
            localProxyConstructor = localProxyClass.getConstructor(new Class[]{sourceClass, NdLocalMarshaller.class});
        }
        catch (NoSuchMethodException nsme) {
            throw new NdProxyRuntimeException(NdStrings.formatTwo("FailedToGetLocalProxyConstructor", localProxyClass.getName(), sourceClass.getName()), nsme);
        }
        catch (SecurityException se) {
            throw new NdProxyRuntimeException(NdStrings.formatTwo("FailedToGetLocalProxyConstructor", localProxyClass.getName(), sourceClass.getName()), se);
        }

        // The key is the class name, the same key that createLocalProxy and
        // unregisterLocalProxyClass use.
        register(sourceClass.getName(), localProxyConstructor);
    }

    public void unregisterLocalProxyClass(Class sourceClass) {
        // Removes by the class-name key used at registration; proxies already created are not
        // touched here.
        unregister(sourceClass.getName());
    }
}
