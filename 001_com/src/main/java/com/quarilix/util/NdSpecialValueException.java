package com.quarilix.util;

/**
 * Special number values such as NaN, Infinite, and -Infinite will throw this exception.<br>
 * <br>
 */
public final class NdSpecialValueException extends NdValueException {


	public NdSpecialValueException(String val) {
		super(val);
	}

	public String toString() {
		// Shows only the value text, without the exception class name.
		return(valueText());
	}
}
