package com.quarilix.security;

/**
 * Action run by the access controller that throws no checked exceptions.
 */
public interface NdPrivilegedAction {

	/**
	 * Performs the action on behalf of the <code>NdAccessController</code>.
	 */
	Object run();

}
