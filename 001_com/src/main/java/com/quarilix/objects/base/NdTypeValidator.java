package com.quarilix.objects.base;

/**
 * An interface for validating external types.
 */
public interface NdTypeValidator {
	/**
	 * Perform validation for a given external type, reporting any problem
	 * by throwing an exception
	 * @param ndType The type to validate
	 * @throws NdInvalidTypeException if the the type is invalid.
	 */
	public void checkValidity( NdExternalTypeDescriptor ndType )
		throws NdInvalidTypeException ;
}
