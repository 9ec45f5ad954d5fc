/*
 * Creates RPC channels through the creation logic inherited from NdFactoryBase, which is
 * configured with a Java method name. newRPCChannel temporarily prefixes the configured argument
 * array with the naming context and service name, calls newInstance, and then restores the
 * original arguments. The factory also resolves an optional native remote proxy class by name and
 * builds RPCMarshalContext marshallers.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.dynobj.NdFactoryBase;
import com.quarilix.proxy.LocalObjectTable;
import com.quarilix.proxy.LocalProxyFactory;
import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdGenericRPCChannelFactory extends NdFactoryBase
        implements NdRPCChannelFactory {
    private String  nativeRemoteProxyClassName;

    public NdGenericRPCChannelFactory() {
        this(null, null);
    }

    public NdGenericRPCChannelFactory(String javaMethodName, String nativeRemoteProxyClassName) {
        super(javaMethodName);

        this.nativeRemoteProxyClassName = nativeRemoteProxyClassName;
    }

    public NdRPCChannel newRPCChannel(NdNativeRemoteObjectFactory nativeFactory, NdNamingContext namingContext, String serviceName) throws NdNamingException, NdRemoteException {
        // The lock covers the swap, create and restore of the shared argument array, so concurrent
        // calls cannot see each other's context and service name. Example: configured args [a]
        // become [ctx, svc, a] for this call only.
        synchronized(this) {
            Object[]  priorJavaMethodArg = getJavaMethodArg();
            Object[]  javaMethodArg      = new Object[priorJavaMethodArg.length + 2];

            javaMethodArg[0] = namingContext;
            javaMethodArg[1] = serviceName;
            System.arraycopy(priorJavaMethodArg, 0, javaMethodArg, 2, priorJavaMethodArg.length);
            setJavaMethodArg(javaMethodArg);

            try {
                return(NdRPCChannel)newInstance();
            } catch(RuntimeException ex) {
                throw new NdRemoteException(ex);
            } finally {
                setJavaMethodArg(priorJavaMethodArg);
            }
        }
    }

    public Class getNativeRemoteProxyType() {
        // A null class name means there is no native proxy type. A missing class is rethrown
        // unchecked as NdWrappedRuntimeException.
        if(nativeRemoteProxyClassName != null) {
            try {
                return Class.forName(nativeRemoteProxyClassName);
            } catch(ClassNotFoundException ex) {
                throw new NdWrappedRuntimeException(ex);
            }
        }
        return null;
    }

    public ChainedMarshaller newRemoteMarshaller(NdRemoteSession remoteSession, RemoteProxyFactory remoteProxyFactory, LocalProxyFactory localProxyFactory, LocalObjectTable localObjectTable, Class sourceClass) {
        return new RPCMarshalContext(remoteSession, remoteProxyFactory, localProxyFactory, localObjectTable, sourceClass);
    }
}
