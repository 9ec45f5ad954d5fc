package com.quarilix.objects.base;

import com.quarilix.util.NdNonJavaException;
import com.quarilix.util.NdWrappedException;

/**
 * Exception reporting an attempt to use an invalid external type.
 */
public class NdInvalidTypeException
	extends NdWrappedException
{
	/**
	 * The type is kept so that handlers can identify which external type was rejected.
	 */
	private final NdExternalTypeDescriptor invalidType;

	/**
	 * Construct an exception to report an invalid external type
	 * @param invalidType the bad type
	 * @param message an explaination of why it's invalid
	 */
	public NdInvalidTypeException( NdExternalTypeDescriptor invalidType, String message )
	{
		super( message ) ;
		this.invalidType = invalidType;
	}

	/**
	 * Construct an exception to report an invalid external type
	 * @param invalidType the bad type
	 * @param message an explaination of why it's invalid
	 * @param e causal exception
	 */
	public NdInvalidTypeException( NdExternalTypeDescriptor invalidType, String message, Throwable e )
	{
		super( message, e ) ;
		this.invalidType = invalidType;
	}

	/**
	 * Construct an exception to report an invalid external type
	 * @param invalidType the bad type
	 * @param message an explaination of why it's invalid
	 * @param nNje causal exception
	 */
	public NdInvalidTypeException(NdExternalTypeDescriptor invalidType, String message, NdNonJavaException nNje )
	{
		// This overload accepts a non-Java cause, which is passed to the superclass separately
		// from ordinary Throwables.
		super( message, nNje ) ;
		this.invalidType = invalidType;
	}

	/**
	 * Get the invalid type
	 * @return the invalid type
	 */
	public NdExternalTypeDescriptor getInvalidType()
	{
		return this.invalidType;
	}
}
