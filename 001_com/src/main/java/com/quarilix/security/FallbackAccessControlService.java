/*
 * Access backend that NdAccessController uses when security-manager support cannot be obtained.
 * Every permission check is denied, actions run directly with the context ignored, and decoding
 * returns the permission unchanged.
 */
package com.quarilix.security;

public class FallbackAccessControlService implements AccessControlService {

	public void checkPermission(AccessPermission uc)
			throws NdAccessDeniedException {
		// The denial message is the permission's target.
		throw new NdAccessDeniedException(uc.getTarget());
	}

	public ProtectionContext getContext() {
		return null;
	}

	public Object doPrivilegedAction(NdPrivilegedAction action,
			ProtectionContext ctx) {
		return action.run();
	}

	public Object doPrivilegedException(NdPrivilegedExceptionAction action,
			ProtectionContext ctx) throws Exception {
		return action.run();
	}

	public Object decodePermission(AccessPermission uc) {
		return uc;
	}

}
