package com.quarilix.objects.java5;

/**
 * Implemented by an object providing Java 5 extended type information.
 * 
 */
public interface JavaTypeInfo extends TypeDescriptor
{
}
