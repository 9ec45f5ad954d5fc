package com.quarilix.util.crypto.java;

import java.security.BasicPermission;
import java.security.Permission;

/**
 * Permission to do a decryption in Java. It is checked by the Kit encryption cipher.
 */
public class NdDecryptPermission extends BasicPermission
{
    public NdDecryptPermission(String aName)
    {
        super(aName);
    }

    /**
     * Implies only an equal permission, matched by exact name, with none of BasicPermission's
     * wildcard matching.
     */
    public boolean implies(Permission aPermission)
    {
        return equals(aPermission);
    }

    public boolean equals(Object anObj)
    {
        if (anObj == this) return true;
        if (anObj instanceof NdDecryptPermission)
        {
            return getName().equals(((NdDecryptPermission) anObj).getName());
        }
        return false;
    }

    public int hashCode()
    {
        // All instances share one hash. This stays consistent with equals, which also requires the
        // same class.
        return getClass().hashCode();
    }
}
