/*
 * Client-side naming-context proxy that forwards bind, unbind, lookup and close to a remote object
 * through the session's invokeDefault. Each call passes the proxy itself as the target and the
 * arguments as an array. Every method translates failures the same way. An NdNamingException
 * thrown by the remote method is rethrown unchanged, while any other remote target exception or
 * NdRemoteException is wrapped in a new NdNamingException. The method references are static and
 * shared by all instances.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.NdRemoteObjectID;

public class NdNamingContextProxyRemote extends NdRemoteProxyBase implements NdNamingContext {

    /**
     * Each reference names an NdNamingContext method by its name and parameter types, which must
     * match the interface signature.
     */
    private static final SerializableMethodRef bindMethod = new SerializableMethodRef(NdNamingContext.class, "bind", new Class[]{String.class, Object.class});
    private static final SerializableMethodRef unbindMethod = new SerializableMethodRef(NdNamingContext.class, "unbind", new Class[]{String.class});
    private static final SerializableMethodRef lookupMethod = new SerializableMethodRef(NdNamingContext.class, "lookup", new Class[]{String.class});
    /**
     * close takes no parameters, so its type list is null.
     */
    private static final SerializableMethodRef closeMethod = new SerializableMethodRef(NdNamingContext.class, "close", null);

    public NdNamingContextProxyRemote(NdRemoteObjectID objectId, NdRemoteSession session) {
        super(objectId, session);
    }

    @Override
    public void bind(String name, Object object) throws NdNamingException {
        try {
            // name and object are sent in bind's parameter order.
            getSession().invokeDefault(bindMethod, this, new Object[]{name, object});
        }
        catch (NdRemoteInvocationTargetException ex) {
            Throwable target = ex.getSourceThrowable();
            if (target instanceof NdNamingException) {
                throw (NdNamingException) target;
            } else {
                throw new NdNamingException(ex);
            }
        }
        catch (NdRemoteException ex) {
            throw new NdNamingException(ex);
        }
    }

    @Override
    public void unbind(String name) throws NdNamingException {
        try {
            getSession().invokeDefault(unbindMethod, this, new Object[]{name});
        }
        catch (NdRemoteInvocationTargetException ex) {
            Throwable target = ex.getSourceThrowable();
            if (target instanceof NdNamingException) {
                throw (NdNamingException) target;
            } else {
                throw new NdNamingException(ex);
            }
        }
        catch (NdRemoteException ex) {
            throw new NdNamingException(ex);
        }
    }

    @Override
    public Object lookup(String name) throws NdNamingException {
        try {
            // Whatever invokeDefault yields is returned as the looked-up object, with no
            // conversion here.
            return getSession().invokeDefault(lookupMethod, this, new Object[]{name});
        }
        catch (NdRemoteInvocationTargetException ex) {
            Throwable target = ex.getSourceThrowable();
            if (target instanceof NdNamingException) {
                throw (NdNamingException) target;
            } else {
                throw new NdNamingException(ex);
            }
        }
        catch (NdRemoteException ex) {
            throw new NdNamingException(ex);
        }
    }

    @Override
    public void close() throws NdNamingException {
        try {
            // A null argument array matches the no-parameter reference.
            getSession().invokeDefault(closeMethod, this, null);
        }
        catch (NdRemoteInvocationTargetException ex) {
            Throwable target = ex.getSourceThrowable();
            if (target instanceof NdNamingException) {
                throw (NdNamingException) target;
            } else {
                throw new NdNamingException(ex);
            }
        }
        catch (NdRemoteException ex) {
            throw new NdNamingException(ex);
        }
    }
}
