package com.quarilix.util;

/**
 * A comparator interface which extends both the NdIdentityComparator and NdValueComparator functions.
 *
 */
public interface NdObjectComparator extends NdIdentityComparator, NdValueComparator {


}
