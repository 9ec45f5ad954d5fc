package com.quarilix.security.java;

import java.net.URL;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.util.Collections;
import java.util.List;

/**
 * The permissions of code at a location that SignedCodePolicy has found signed by a trusted
 * signer; such signers are fully trusted, so their code holds every permission.
 */
final class SignedCodePermissions {

    private final List permissions;

    private SignedCodePermissions(List permissions) {
        this.permissions = permissions;
    }

    /**
     * Returns the permissions of the signed code at the location, or null when there is no
     * location.
     */
    static SignedCodePermissions forLocation(URL location) {
        // A null location gives null rather than an empty set, so callers must check. Any other
        // location gets AllPermission.
        return location == null ? null
                : new SignedCodePermissions(Collections.singletonList(new AllPermission()));
    }

    /**
     * Returns the permissions as a read-only collection.
     */
    PermissionCollection getPermissions(CodeSource codeSource) {
        // Builds a new read-only collection on each call. The code source is not consulted.
        return new UnmodifiablePermissionCollection(permissions);
    }
}
