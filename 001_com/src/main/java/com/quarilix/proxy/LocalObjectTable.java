package com.quarilix.proxy;

/**
 * Lookup is by NameKey, so matching follows NameKey equality and hashing.
 */
public interface LocalObjectTable {
	/**
	 * Returns a locally-registered NdLocalObject
	 * given its defined name
	 * 
	 * @param name
	 * 
	 * @return NdLocalObject
	 */
	NdLocalObject lookupLocal(NameKey name);

	/**
	 * Registers a local object by name
	 * 
	 * @param localObject
	 */
	void registerLocal(NdLocalObject localObject);

	/**
	 * Unregisters a local object
	 * 
	 * @param localObject
	 */
	void unregisterLocal(NdLocalObject localObject);
}
