package com.quarilix.util;

/**
 * Decides when two references denote the same object; identityHashCode must agree with
 * areIdentical.
 */
public interface NdIdentityComparator
{
    public boolean areIdentical(Object x, Object y);

    /**
     * Objects that areIdentical treats as the same must give equal values here.
     */
    public int identityHashCode(Object x);
}
