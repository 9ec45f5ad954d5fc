/*
 * Pluggable value equality: a match test plus a hash code meant to agree with it.
 */
package com.quarilix.util;

public interface NdValueComparator
{
    public boolean areValuesEqual(Object x, Object y);

    public int valueHashCode(Object x);

}
