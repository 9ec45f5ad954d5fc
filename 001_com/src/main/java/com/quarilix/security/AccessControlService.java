/*
 * Declares the operations an access-control backend provides: permission checks, a protection
 * context, privileged execution of actions, and permission decoding.
 */
package com.quarilix.security;

public interface AccessControlService {

	void checkPermission(AccessPermission uc) throws NdAccessDeniedException;

	ProtectionContext getContext();

	Object doPrivilegedAction(NdPrivilegedAction action, ProtectionContext ctx);

	Object doPrivilegedException(NdPrivilegedExceptionAction action, ProtectionContext ctx)
			throws Exception;

	Object decodePermission(AccessPermission uc);

}
