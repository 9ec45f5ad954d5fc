package com.quarilix.objects.java;

/**
 * An indexed collection backed by a Java array, which it can hand out as it is.
 */
public interface NdJavaArrayCollection
{
}
