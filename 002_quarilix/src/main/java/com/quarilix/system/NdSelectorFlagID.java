/*
 * Serializable identifier wrapping a non-null string; equality and hash code depend only on that
 * string. The public constructor draws a new value from UniqueIdGenerator with its default prefix,
 * while the package-private one takes an explicit value.
 */
package com.quarilix.system;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.UniqueIdGenerator;

import java.io.Serializable;

public class NdSelectorFlagID implements Serializable {
	NdSelectorFlagID(String value) {
		super();
		NdBaseObject.advAssert(value != null);
		this.value = value;
	}
	public NdSelectorFlagID() {
		this(new UniqueIdGenerator(null).nextId(UniqueIdGenerator.DEFAULT_PREFIX));
	}
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof NdSelectorFlagID)
			result = NdBaseObject.areEqual(this.value, ((NdSelectorFlagID)o).value);
		return result;
	}
	public int hashCode() {
		return value.hashCode();
	}
	public String toString() {
		return getClass().getName() + ": " + value;
	}
	private String value;
}
