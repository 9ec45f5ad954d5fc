/*
 * Declares how classes and objects are written to and read from Java object streams, with separate
 * write and read methods for classes and for objects. It also has a per-object isSerializable
 * test. RuntimeSupport.getSerializationSupport returns the instance.
 */
package com.quarilix.objects.dotnet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public interface ObjectSerializationSupport {
    void writeClass(ObjectOutputStream out, Class javaClass) throws IOException;

    void writeObject(ObjectOutputStream out, Object object) throws IOException;

    Class readClass(ObjectInputStream in) throws IOException, ClassNotFoundException;

    Object readObject(ObjectInputStream in) throws IOException, ClassNotFoundException;

    boolean isSerializable(Object object);
}
