/*
 * Wraps one string as a name key whose text and hash come straight from that string. Equality
 * accepts any NameKey instance, subclasses included, and compares the two values through
 * NdBaseObject.areEqual.
 */
package com.quarilix.proxy;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSerializableValue;

public class NameKey implements RemoteValue, NdSerializableValue {
	private final String value;

	public NameKey(String pValue) {
		this.value = pValue;
	}

	/**
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return value;
	}

	/**
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return value.hashCode();
	}

	/**
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		boolean answer = false;
		
		if(o instanceof NameKey) {
			answer = NdBaseObject.areEqual(value,((NameKey) o).value);
		}

		return answer;
	}
}
