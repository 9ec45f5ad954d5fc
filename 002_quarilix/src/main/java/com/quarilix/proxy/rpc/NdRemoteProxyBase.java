package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdRemoteObjectID;
import com.quarilix.proxy.NdRemoteProxy;
import com.quarilix.util.NdBaseObject;

/**
 * Base class for remote object proxies that lets subclasses preserve
 * the invocable object id and get a session.  Equality and hashing
 * are based on the object id.
 *
 */

public abstract class NdRemoteProxyBase implements NdRemoteProxy {

    /**
     * Equality and hashing rely on this id, so it must not change while the proxy sits in a
     * hash-based collection.
     */
    private NdRemoteObjectID objectId;
    private NdRemoteSession session;

    protected NdRemoteProxyBase(NdRemoteObjectID p_objectId, NdRemoteSession p_session) {
        this.objectId = p_objectId;
        this.session = p_session;
    }

    protected NdRemoteSession getSession() {
        return this.session;
    }

    /**
     * Provides a hashCode compatible with the equals methods.
     *
     * @return The hash code.
     */
    public int hashCode() {
        // Just delegate to the object ID
        return this.objectId.hashCode();
    }

    /**
     * Compares this remote proxy with another object.
     *
     * @param p_obj The object to compare with.
     * @return True if the object is a remote proxy with the same
     *         object id.
     */
    public boolean equals(Object p_obj) {
        // If the object is a remote proxy, then see if the
        // identifiers compare.
        //
        boolean retVal = false;

        // Any subclass counts, so proxies of different concrete classes are equal when their ids
        // match.
        if (p_obj instanceof NdRemoteProxyBase) {
            NdRemoteProxyBase proxy = (NdRemoteProxyBase) p_obj;

            // areEqual is used rather than objectId.equals, so the comparison itself does not
            // dereference a null id; hashCode still does.
            retVal = NdBaseObject.areEqual(this.objectId, proxy.objectId);
        }

        return retVal;
    }

    public NdRemoteObjectID getId() {
        return this.objectId;
    }

    /**
     * Proxies describe themselves through describe(); any other value, null included, goes through
     * String.valueOf, so null gives "null".
     */
    static String describeObject(Object p_obj) {
        String desc;

        if (p_obj instanceof NdRemoteProxyBase) {

            NdRemoteProxyBase proxy = (NdRemoteProxyBase) p_obj;
            desc = proxy.describe();

        } else {
            desc = String.valueOf(p_obj);
        }

        return desc;
    }

    /**
     * Returns a friendly string useful for debugging output.
     *
     * @return A friendly string useful for debugging output.
     */
    public String describe() {
        // Subclasses override this for richer debug output; by default it is just toString().
        return toString();
    }
}
