package com.quarilix.util;

import java.io.IOException;
import java.io.Serializable;

/**
 * A common interface that defines serialization keys for objects being serialized.
 */
public interface KeyedSerializable extends Serializable {

    /** The name of the method that loads an object from its serialization key. */
    String LOAD_FROM_KEY_METHOD = "loadFromSerializationKey";

    /**
     * Returns the key under which the object can be stored in a map.
     *
     * @return The key
     * @throws IOException Reading or writing failed
     * @throws NdSerializationException Serialization failed
     */
    String getSerializationKey(
        ) throws IOException, NdSerializationException;
}
