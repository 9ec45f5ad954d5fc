package com.quarilix.util;

/**
 * Marks a value object that is written whole when it is serialized.
 */
public interface NdSerializableValue extends java.io.Serializable
{
}
