package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Standard Java serialization to and from bytes, with classes resolved through an optional
 * NdClassLoadingContext.
 */
public class JavaSerializer
{
    private JavaSerializer()
    {
    }

    public static byte[] serialize(Serializable obj) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NdObjectOutputStream out = new NdObjectOutputStream(bytes);
        out.writeJavaObject(obj);
        out.close();
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] bytes, NdClassLoadingContext context)
        throws IOException, ClassNotFoundException
    {
        NdObjectInputStream in = new NdObjectInputStream(new ByteArrayInputStream(bytes), context);
        try
        {
            return in.readJavaObject();
        }
        finally
        {
            in.close();
        }
    }

    public static void writeClass(ObjectOutputStream out, Class c) throws IOException
    {
        NdDotNETLib.writeObjectHelper(out, c);
    }

    public static Object readClass(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        return NdDotNETLib.readObjectHelper(in);
    }
}
