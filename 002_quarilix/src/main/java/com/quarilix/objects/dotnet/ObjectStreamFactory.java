/*
 * Creates object input streams over raw input streams and has a release method that takes such a
 * stream back.
 */
package com.quarilix.objects.dotnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public interface ObjectStreamFactory {
    ObjectInputStream createObjectInputStream(InputStream in) throws IOException;

    void release(ObjectInputStream in);
}
