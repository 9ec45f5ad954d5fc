/*
 * Base for remote proxies that holds the remote object ID and the session the proxy calls through.
 * Equality and hash code depend only on the ID, so two proxies for the same remote object compare
 * equal whatever their sessions. Subclasses reach the session through getSession.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdRemoteObjectID;
import com.quarilix.proxy.NdRemoteProxy;
import com.quarilix.util.NdBaseObject;

public abstract class NdRemoteProxyBase implements NdRemoteProxy {
    private NdRemoteObjectID objectId;
    private NdRemoteSession session;

    protected NdRemoteProxyBase(NdRemoteObjectID objectId, NdRemoteSession session) {
        this.objectId = objectId;
        this.session = session;
    }

    protected NdRemoteSession getSession() {
        return session;
    }

    @Override
    public int hashCode() {
        // A null ID makes this throw NullPointerException, so proxies need a non-null ID if they
        // are hashed.
        return objectId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof NdRemoteProxyBase) {
            // Only other NdRemoteProxyBase instances can be equal, and their sessions are not
            // compared.
            result = NdBaseObject.areEqual(objectId, ((NdRemoteProxyBase) obj).objectId);
        }

        return result;
    }

    @Override
    public NdRemoteObjectID getRemoteObjectID() {
        return objectId;
    }

    /**
     * Renders an operand as text: proxies through describe, anything else through String.valueOf,
     * which gives "null" for null.
     */
    static String describeOperand(Object operand) {
        String result;
        if (operand instanceof NdRemoteProxyBase) {
            result = ((NdRemoteProxyBase) operand).describe();
        } else {
            result = String.valueOf(operand);
        }
        return result;
    }

    /**
     * Defaults to toString; subclasses can override it to give other text.
     */
    public String describe() {
        return toString();
    }
}
