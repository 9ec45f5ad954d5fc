/*
 * Checked exception signalling an ambiguous method match, with an optional detail message.
 */
package com.quarilix.objects.base;

public class NdAmbiguousMethodException
extends Exception
{
    public NdAmbiguousMethodException()
    {
    }

    public NdAmbiguousMethodException(String message)
    {
        super(message);
    }
}
