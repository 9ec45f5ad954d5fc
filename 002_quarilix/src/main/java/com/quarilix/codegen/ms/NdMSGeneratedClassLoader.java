/*
 * Defines generated classes under the permissions and principal that the com.ms.security
 * PolicyEngine reports for a given security class. Each constructor calls initPolicyLoader, which
 * looks up that policy and builds a private PolicyClassLoader. The inner loader delegates every
 * name lookup back to this loader. The doDefineClass and linkClass overrides route class
 * definition and resolution through the inner loader, so each generated class is defined under
 * that policy. If there is no security class, the permission set and principal are null.
 */
package com.quarilix.codegen.ms;

import com.quarilix.codegen.NdGeneratedClassLoader;
import com.quarilix.util.NdHashMap;
import com.ms.security.PermissionDataSet;
import com.ms.security.PermissionSet;
import com.ms.security.PolicyEngine;
import com.ms.security.SecurityClassLoader;

import java.security.Principal;

public class NdMSGeneratedClassLoader extends NdGeneratedClassLoader {

    /**
     * Owns the classes that doDefineClass defines, and holds the policy they are defined under.
     * All other loading goes back to the generating loader, so generated code resolves names the
     * same way it would without this inner loader.
     */
    private static class PolicyClassLoader extends SecurityClassLoader {

        PolicyClassLoader(NdGeneratedClassLoader generatingLoader, PermissionSet permissions, Principal prin) {
            parentLoader = generatingLoader;
            this.permissions = permissions;
            principal = prin;
        }

        protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
            return parentLoader.loadClass(name, resolve);
        }

        protected Class defineClassWithPolicy(String className, byte[] data, int offset, int length) {
            // Uses the SecurityClassLoader overload that takes a permission set and principal;
            // both may be null when no policy was found.
            return defineClass(className, data, offset, length, permissions, principal);
        }

        protected void resolveClassWithPolicy(Class clazz) {
            resolveClass(clazz);
        }

        private NdGeneratedClassLoader parentLoader;
        private PermissionSet permissions;
        private Principal principal;
    }

    public NdMSGeneratedClassLoader(ClassLoader parentLoader, Class securityClass, NdHashMap lookupMap) {
        super(parentLoader, securityClass, lookupMap);
        initPolicyLoader(securityClass);
    }

    public NdMSGeneratedClassLoader(ClassLoader parentLoader, Class securityClass) {
        super(parentLoader, securityClass);
        initPolicyLoader(securityClass);
    }

    public NdMSGeneratedClassLoader() {
        // Relies on the superclass no-arg constructor, and with a null security class the inner
        // loader gets null permissions and a null principal.
        initPolicyLoader(null);
    }

    private void initPolicyLoader(Class securityClass) {
        PermissionSet perms = null;
        Principal prin = null;
        if (securityClass != null) {
            PermissionDataSet permData = PolicyEngine.getPermissionsOfClass(securityClass);
            // A class with no permission data leaves perms null, but the principal is still looked
            // up on the next step.
            if (permData != null) {
                perms = permData.toPermissionSet();
            } 
            prin = PolicyEngine.getPrincipalOfClass(securityClass);
        }
        // Passes this loader as the delegate, so classes defined by the inner loader find their
        // dependencies through it.
        policyLoader = new PolicyClassLoader(this, perms, prin);
    }

    protected Class doDefineClass(String className, byte data[], int offset, int length) {
        return policyLoader.defineClassWithPolicy(className, data, offset, length);
    }

    protected void linkClass(Class clazz) {
        policyLoader.resolveClassWithPolicy(clazz);
    }

    /**
     * Assigned in every constructor before any class can be defined or linked.
     */
    private PolicyClassLoader policyLoader;

}
