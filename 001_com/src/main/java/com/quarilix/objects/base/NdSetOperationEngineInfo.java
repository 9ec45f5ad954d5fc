package com.quarilix.objects.base;

/**
 * An engine interface reporting set operation candidates
 * and the property mapping level in use.
 */
public interface NdSetOperationEngineInfo
	extends ExecutionEnvironment
{
	/**
	 * Get the possible candidates for a given type
	 * @param  typeDescriptor   the type descriptor
	 * @return the resulting candidates
	 */
	Object [] getSetOperationCandidates( NdExternalTypeDescriptor typeDescriptor ) ;
	
	/**
	 * Get the possible external candidates for a given type
	 * @param  typeDescriptor   the type descriptor
	 * @return the resulting candidates
	 */
	Object [] getExternalSetOperationCandidates( NdExternalTypeDescriptor typeDescriptor ) ;

	/**
	 * Get the property mapping level in use by this engine
	 * @return the property mapping level in use by this engine
	 */
	int getPropertyMappingLevel() ;
}
