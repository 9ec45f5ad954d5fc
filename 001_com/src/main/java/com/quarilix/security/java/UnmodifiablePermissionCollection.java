/*
 * A read-only PermissionCollection over a snapshot of a list of Permission objects. implies
 * succeeds when any member implies the request, and add always throws.
 */
package com.quarilix.security.java;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

final class UnmodifiablePermissionCollection extends PermissionCollection {

    private static final long serialVersionUID = 1;

    private final List permissions;

    @SuppressWarnings("unchecked")
    UnmodifiablePermissionCollection(List permissionList) {
        // The list is copied, so later changes to the caller's list are not seen. The Permission
        // objects themselves are shared, not cloned.
        List copy = new ArrayList();
        for(int i = 0; i < permissionList.size(); i++) {
            copy.add(permissionList.get(i));
        }
        this.permissions = Collections.unmodifiableList(copy);
    }

    @Override
    public boolean implies(Permission permission) {
        // Linear scan with an early return; an empty collection implies nothing.
        for(int size = permissions.size(), i = 0; i < size; i++) {
            Permission p = (Permission) permissions.get(i);
            if(p.implies(permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Enumeration elements() {
        return Collections.enumeration(permissions);
    }

    @Override
    public void add(Permission permission) {
        // The message comes from the "ReadOnlyCollection" resource key, formatted with the
        // permission's name.
        throw new UnsupportedOperationException(NdStrings.formatOne("ReadOnlyCollection", permission.getName()));
    }

}
