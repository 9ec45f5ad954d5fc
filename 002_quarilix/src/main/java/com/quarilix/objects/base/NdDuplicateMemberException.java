/*
 * Checked exception for a duplicate member; the duplicate method signature exception extends it.
 */
package com.quarilix.objects.base;

public class NdDuplicateMemberException
    extends
        Exception
{
    public NdDuplicateMemberException()
    {}

    public NdDuplicateMemberException(String message)
    {
        super(message);
    }
}
