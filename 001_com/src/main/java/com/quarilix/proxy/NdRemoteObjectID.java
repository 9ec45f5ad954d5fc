package com.quarilix.proxy;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdIdentifiableObject;
import com.quarilix.util.ObjectUniqueID;

/**
 * A class used to uniquely identify a serializable remote object.
 * Conceptually, the proxy ID is made up of a unique ID that identifies
 * an object remotely and the proxy class name (needed by
 * the owning class for instantiating a local proxy of the object).
 * Essentially, this class is a wrapper supporting the two identifying
 * pieces of data (unlike a single, String instance).
 */
public class NdRemoteObjectID
implements RemoteValue {
    private ObjectUniqueID uniqueID;
    private String proxyClassName;

    /**
     * Constructs a new, unique ID for the supplied object.
     * A remote object ID contains an object unique ID and the class name
     * of the local proxy for the object.
     *
     * @throws IllegalArgumentException if no proxy class is registered for the object.
     */
    public NdRemoteObjectID(RemoteProxyRegistry owner, NdRemoteObject remoteObject) {
        // A remote object without a registered proxy class cannot be given an ID.
        proxyClassName = owner.getKeyOf(remoteObject);
        if (proxyClassName == null) {
            throw new IllegalArgumentException(NdStrings.formatOne("NoProxyClassRegisteredForRemoteObject", remoteObject.getClass().getName()));
        }

        // An identifiable object keeps its own ID, so its equality follows that ID rather than the
        // object's identity.
        if (remoteObject instanceof NdIdentifiableObject) {
            uniqueID = ((NdIdentifiableObject) remoteObject).getUniqueID();
        } else {
            uniqueID = new ObjectUniqueID(remoteObject);
        }
    }

    public String toString() {
        StringBuffer text = new StringBuffer(proxyClassName);

        text.append(":");
        // The ID is shown in base 36, after the proxy class name and a colon.
        text.append(uniqueID.formatRadix(Character.MAX_RADIX));
        return text.toString();
    }

    //Overridden methods necessary for this class to be a Hashtable key
    
    public int hashCode() {
        // hashCode and equals both use only the unique ID, so two IDs with different proxy class
        // names but the same unique ID are equal.
        return uniqueID.hashCode();
    }

    public boolean equals(Object other) {
        boolean result = false;

        if (other instanceof NdRemoteObjectID) {
            result = NdBaseObject.areEqual(uniqueID, ((NdRemoteObjectID) other).uniqueID);
        }

        return result;
    }

    /**
     * Returns the class name of the local proxy for the remote object.
     */
    public String getProxyClassName() {
        return proxyClassName;
    }
}
