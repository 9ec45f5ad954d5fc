/*
 * A key whose equality and hash come from one wrapped string, for use in hashed containers.
 */
package com.quarilix.proxy;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSerializableValue;

/**
 * <p/> The StringKey class useful when compare keys
 * in containers.
 */
public class StringKey implements SerializableKey, NdSerializableValue {

    final String value;

    public StringKey(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }

    /**
     * A null value throws NullPointerException here.
     */
    public int hashCode() {
        return value.hashCode();
    }

    public boolean equals(Object o) {
        boolean equals = false;
        // The instanceof test lets a subclass instance equal a plain StringKey from this side.
        if (o instanceof StringKey) {
            equals = NdBaseObject.areEqual(this.value, ((StringKey) o).value);
        }
        return equals;
    }
}
