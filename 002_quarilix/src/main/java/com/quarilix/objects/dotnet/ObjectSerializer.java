/*
 * Converts objects to and from byte arrays; each call also takes a graph argument.
 */
package com.quarilix.objects.dotnet;

import java.io.IOException;

public interface ObjectSerializer {
    byte[] serialize(Object object, Object graph) throws IOException;

    Object deserialize(byte[] data, Object graph) throws IOException;
}
