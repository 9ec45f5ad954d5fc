package com.quarilix.util.data;

/**
 * Represents a single piece of data.
 */
public interface NdRecord {

	public String getIdentifier();
}
