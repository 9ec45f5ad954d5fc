/*
 * Marks a remote value as serializable and lists toString, hashCode and equals in its contract.
 */
package com.quarilix.proxy;

import java.io.Serializable;

public interface RemoteValue extends Serializable {
    @Override
    String toString();

    @Override
    int hashCode();

    @Override
    boolean equals(Object other);
}
