package com.quarilix.objects.java;

/**
 * Marker interface for a Java class whose instances are values: compared by content and
 * replaced rather than changed in place.
 */
public interface NdJavaValueObject
{
}
