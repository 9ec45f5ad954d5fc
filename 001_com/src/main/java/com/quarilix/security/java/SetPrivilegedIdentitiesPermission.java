/*
 * A BasicPermission whose name follows the standard dotted rules, including wildcards.
 */
package com.quarilix.security.java;

import java.security.BasicPermission;

/**
 * Permission named "blaze.set_privileged_identities".
 * 
 */
public class SetPrivilegedIdentitiesPermission extends BasicPermission {

    private static final String PERMISSION_NAME = "blaze.set_privileged_identities";

    public SetPrivilegedIdentitiesPermission(String name) {
        super(name);
    }

    /**
     * The usual way to build it, with the fixed name; the constructor accepts any name.
     */
    public static SetPrivilegedIdentitiesPermission create() {
        return new SetPrivilegedIdentitiesPermission(PERMISSION_NAME);
    }

}
