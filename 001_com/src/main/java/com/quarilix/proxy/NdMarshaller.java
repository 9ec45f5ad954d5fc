package com.quarilix.proxy;

/**
 * Interface to an object that marshals values between domains.
 * 
 * @see NdRemoteSerializable
 * @see NdRemoteEvent
 */

public interface NdMarshaller {
    /**
     * Marshals an object. 
     */
    Object marshalObject(Object obj);

    /**
     * Unmarshals an object. 
     */
    Object unmarshalObject(Object obj);
}
