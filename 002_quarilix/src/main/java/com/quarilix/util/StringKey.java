/*
 * Wraps a string as a hash key whose hash is computed once at construction, with equality
 * delegated to NdBaseObject.areIdentical.
 */
package com.quarilix.util;

import java.io.Serializable;

/**
 *
 * String-Key based class. Converts String objects to keys for hash lookups.
 *
 */
public final class StringKey implements Serializable
{
    private final String value;
    private final int hash;

    public StringKey(final String value)
    {
        this.value = value;
        // Because the hash is taken here, a null value fails at construction.
        this.hash = this.value.hashCode();
    }

    public int hashCode()
    {
        return hash;
    }

    public boolean equals(final Object o)
    {
        boolean result;
        if ( o instanceof StringKey)
        {
            result = NdBaseObject.areIdentical(value, ((StringKey) o).value);
        }
        else
        {
            // Any other argument, such as a plain String, is compared directly against the wrapped
            // value.
            result = NdBaseObject.areIdentical(value, o);
        }

        return result;
    }

    public String toString()
    {
        return value;
    }
}
