/*
 * Runs a privileged action as a given JAAS Subject through Subject.doAsPrivileged with a null
 * access control context. The action is adapted to the standard PrivilegedExceptionAction, and any
 * checked failure comes back as an NdSecurityException.
 */
package com.quarilix.security.java.java5;

import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.security.NdSecurityException;
import com.quarilix.security.java.NdJava2InvocationContext;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public class NdJava5InvocationContext extends NdJava2InvocationContext {
	@Override
	public Object runPrivilegedAs(final NdPrivilegedExceptionAction action, Object subject) throws NdSecurityException {
		try {
			return Subject.doAsPrivileged((Subject) subject, new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					return action.run();
				}
			}, null);
		} catch (PrivilegedActionException e) {
			// getException gives the checked exception the action threw. An NdSecurityException is
			// rethrown as it is, and any other exception is wrapped in one.
			Exception exception = e.getException();

			throw (exception instanceof NdSecurityException) ? ((NdSecurityException) exception)
					: new NdSecurityException(exception);
		}
	}

}
