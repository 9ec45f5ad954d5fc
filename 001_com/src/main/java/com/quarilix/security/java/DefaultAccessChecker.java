/*
 * Maps the program's AccessControlService onto the JDK AccessController. Each AccessPermission is
 * turned into a java.security.Permission by reflection, cached, and checked against the current
 * call stack. getContext captures the caller's AccessControlContext in an opaque
 * ProtectionContext. The two doPrivileged methods can later run work under that saved context, or
 * under no extra context when it is null. JDK failures are rewrapped as the program's own
 * exceptions.
 */
package com.quarilix.security.java;

import com.quarilix.security.AccessControlService;
import com.quarilix.security.AccessPermission;
import com.quarilix.security.NdAccessDeniedException;
import com.quarilix.security.NdPrivilegedAction;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.security.NdSecurityException;
import com.quarilix.security.ProtectionContext;

import java.lang.reflect.Constructor;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Permission;
import java.util.Map;
import java.util.WeakHashMap;

public final class DefaultAccessChecker implements AccessControlService {

    private final class SavedAccessContext extends ProtectionContext {

        /**
         * Captured when the instance is built, so it holds the stack context of whoever called
         * getContext.
         */
        private final AccessControlContext savedContext = AccessController.getContext();

        private final AccessControlContext getSavedContext() {
            return savedContext;
        }
    }

    /**
     * Weak keys let entries go when an AccessPermission is no longer referenced elsewhere. Lookups
     * rely on AccessPermission's equals and hashCode. WeakHashMap is not thread-safe, so
     * decodePermission is synchronized.
     */
    private final Map permissionCache = new WeakHashMap();

    @Override
    public final synchronized Object decodePermission(AccessPermission accessPermission) {
        Permission permission = (Permission) permissionCache.get(accessPermission);
        if(permission == null) {
            try {
                Class permissionClass = Class.forName(accessPermission.getName());
                try {
                    // The (target, actions) constructor is tried first. A class with only a
                    // one-string constructor falls back below and loses the actions.
                    Constructor constructor = permissionClass.getConstructor(String.class, String.class);
                    permission = (Permission) constructor.newInstance(accessPermission.getTarget(), accessPermission
                            .getActions());
                } catch(NoSuchMethodException e) {
                    Constructor constructor = permissionClass.getConstructor(String.class);
                    permission = (Permission) constructor.newInstance(accessPermission.getTarget());
                }
            } catch(RuntimeException e) {
                throw e;
            } catch(Exception e) {
                throw new NdSecurityException(e);
            }
            // Only successful decodes are stored, so a failing permission is decoded again on
            // every call.
            permissionCache.put(accessPermission, permission);
        }
        return permission;
    }

    @Override
    public void checkPermission(AccessPermission accessPermission) throws NdAccessDeniedException {
        try {
            // A denial from the JDK raises AccessControlException, a SecurityException subclass,
            // which is caught below.
            AccessController.checkPermission((Permission) decodePermission(accessPermission));
        } catch(SecurityException e) {
            throw new NdAccessDeniedException(e);
        } catch(NdSecurityException e) {
            throw new NdAccessDeniedException(e);
        }
    }

    @Override
    public ProtectionContext getContext() {
        return new SavedAccessContext();
    }

    @Override
    public Object doPrivilegedException(NdPrivilegedExceptionAction action, ProtectionContext context) {
        PrivilegedExceptionRunner runner = new PrivilegedExceptionRunner(this, action);
        // With no context, the action runs privileged, limited only by this code's own protection
        // domain.
        if(context == null) {
            return AccessController.doPrivileged(runner);
        } else if(context instanceof SavedAccessContext) {
            SavedAccessContext savedContext = (SavedAccessContext) context;
            return AccessController.doPrivileged(runner, savedContext.getSavedContext());
        } else {
            // only contexts created by getContext() are accepted
            throw new NdSecurityException();
        }
    }

    @Override
    public Object doPrivilegedAction(NdPrivilegedAction action, ProtectionContext context) {
        PrivilegedActionRunner runner = new PrivilegedActionRunner(this, action);
        if(context == null) {
            return AccessController.doPrivileged(runner);
        } else if(context instanceof SavedAccessContext) {
            SavedAccessContext savedContext = (SavedAccessContext) context;
            return AccessController.doPrivileged(runner, savedContext.getSavedContext());
        } else {
            // only contexts created by getContext() are accepted
            throw new NdSecurityException();
        }
    }

}
