package com.quarilix.util;

import java.io.IOException;
import java.io.Serializable;

/**
 * This interface should be implemented by objects that need to perform specific 
 * tasks when loaded from serialization.
 *
 */
public interface ObjectLoadable extends Serializable {

    /**
     * This method is called after an object is loaded from serialization.
     */
    String loadFromSerialization() throws IOException, NdSerializationException;

    // Serialization key
    public static final String LOAD_KEY = "loadFromSerializationKey";
}
