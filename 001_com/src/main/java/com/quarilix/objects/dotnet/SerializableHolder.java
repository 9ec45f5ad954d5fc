package com.quarilix.objects.dotnet;

import java.io.Serializable;

/**
 * SerializableHolder interface.
 *
 * <p>A serializable wrapper that holds another object, so that the held data can be serialized.</p>
 */
public interface SerializableHolder extends Serializable {

    /**
     * Get the data stored in the holder.
     */
    Object getValue();

    /**
     * Set the data in the holder.
     */
    void setValue(Object value);
}
