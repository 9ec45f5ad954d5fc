/*
 * Unit of work, run by the access controller, that may throw any checked exception.
 */
package com.quarilix.security;

public interface NdPrivilegedExceptionAction {

	Object run() throws Exception;

}
