/*
 * Checked exception for a duplicate external class, with an optional detail message.
 */
package com.quarilix.objects.base;

public class NdDuplicateExternalClassException
    extends
        Exception
{
    public NdDuplicateExternalClassException()
    {}

    public NdDuplicateExternalClassException(String message)
    {
        super(message);
    }
}
