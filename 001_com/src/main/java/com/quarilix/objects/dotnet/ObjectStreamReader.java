package com.quarilix.objects.dotnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * ObjectStreamReader interface.
 *
 * Reads objects from a stream. This interface basically wraps an <code>ObjectInputStream</code> object.
 */
public interface ObjectStreamReader {

    /**
     * Open a given stream for read access.
     *
     * @param inputStream the stream to read from.
     * @return the <code>ObjectInputStream</code> that wraps the given stream for reading.
     * @throws java.io.IOException if an I/O error occurs.
     */
    ObjectInputStream openStream(InputStream inputStream) throws IOException;

    /**
     * Close the given stream.
     * @param objectInputStream the <code>ObjectInputStream</code> as obtained from an earlier openStream call.
     */
    void closeStream(ObjectInputStream objectInputStream);
}
