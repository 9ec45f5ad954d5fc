package com.quarilix.objects.dotnet;

import java.io.IOException;

/**
 * BinarySerializer interface.
 *
 * <p>Defines simple contracts for binary serialization of objects.</p>
 */
public interface BinarySerializer {

    /**
     * Serialize an object using binary serialization, with an optional context.
     */
    byte[] serialize(Object object, Object context) throws IOException;

    /**
     * De-serialize an object, with an optional context.
     * @return the de-serialized object.
     */
    Object deserialize(byte[] dataBuffer, Object context) throws IOException;
}
