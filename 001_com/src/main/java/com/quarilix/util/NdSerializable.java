package com.quarilix.util;

import java.io.IOException;

/**
 * Objects that write and read themselves through NdObjectWriter and NdObjectReader. The reader
 * creates them through a constructor taking the NdObjectReader, or a no-argument one, and then
 * calls readObject.
 */
public interface NdSerializable
{
    public void writeObject(NdObjectWriter writer) throws IOException, NdSerializationException;

    /**
     * Called after the reader has created the object, to fill in its state.
     */
    public void readObject(NdObjectReader reader) throws IOException, NdSerializationException;
}
