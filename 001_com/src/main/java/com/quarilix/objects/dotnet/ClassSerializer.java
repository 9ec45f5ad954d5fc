package com.quarilix.objects.dotnet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * ClassSerializer interface.
 *
 * <p>Defines simple contracts for class serialization.</p>
 */
public interface ClassSerializer {

    /**
     * Serialize a class.
     *
     * @param outputStream the output stream to serialize to.
     * @param classObject  the class object to be serialized.
     */
    void writeClass(ObjectOutputStream outputStream, Class classObject) throws IOException;

    /**
     * Serialize a value object.
     *
     * @param outputStream the output stream to serialize to.
     * @param valueObject  the value object to be serialized.
     */
    void writeObject(ObjectOutputStream outputStream, Object valueObject) throws IOException;

    /**
     * De-serialize a class.
     *
     * @return the de-serialized class object.
     */
    Class readClass(ObjectInputStream inputStream) throws IOException, ClassNotFoundException;

    /**
     * De-serialize a value object.
     *
     * @return the de-serialized value object.
     */
    Object readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException;

    /**
     * Check whether an object represents a serializable platform-specific value object.
     *
     * @return true if this is a natively serializable object.
     */
    boolean isSerializable(Object value);
}
