package com.quarilix.proxy;

import java.io.Serializable;

/**
 * Interface to a serializable value whose fields are marshalled by the field marshaller it is
 * given.
 */
public interface NdRemoteSerializable extends Serializable {
    /**
     * Gives the value the marshaller through which its fields are marshalled.
     */
    void setMarshaller(NdFieldMarshaller marshaller);
}
