package com.quarilix.util.hmi;

/**
 * A value that writes its own HMI string form; {@link NdHmiSerializer#serializeValue(Object)}
 * uses it as given. The class has a public constructor taking that string.
 */
public interface NdHmiSerializableType
{
    /**
     * The returned string must be accepted by the class's string constructor.
     */
    String serializeValue();
}
