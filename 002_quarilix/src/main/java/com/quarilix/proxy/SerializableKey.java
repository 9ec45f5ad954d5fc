/*
 * Declares a Serializable key type that restates the Object identity methods.
 */
package com.quarilix.proxy;

import java.io.Serializable;

/**
 * Serializable key.
 */
public interface SerializableKey extends Serializable {

    public String toString();

    public int hashCode();

    public boolean equals(Object key);
}
