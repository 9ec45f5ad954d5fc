package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes and reads a single object inside a custom writeObject / readObject, through the
 * platform's object helpers.
 */
public class ObjectStreamUtil
{
    private ObjectStreamUtil()
    {
    }

    public static void write(ObjectOutputStream out, Object object) throws IOException
    {
        NdDotNETLib.writeObjectHelper(out, object);
    }

    public static Object read(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        return NdDotNETLib.readObjectHelper(in);
    }
}
