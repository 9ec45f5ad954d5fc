package com.quarilix.security.java;

import com.quarilix.security.NdSecurityManagerConfig;
import com.quarilix.security.InvocationContext;
import com.quarilix.util.NdHashMap;

import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.security.auth.PrivateCredentialPermission;

/**
 * <p>
 * security policy that grants permissions based on signatures.
 * </p>
 */
class SignedCodePolicy extends Policy {

    /**
     * Holds the SHA-1 digests of signer certificates that count as trusted. Only the presence of a
     * key is consulted, so the Boolean value carries no meaning. Lookups match on digest bytes
     * through DigestKey.
     */
    private static final NdHashMap trustedDigests = new NdHashMap(11, 1.0f);

    static {
        // BEWARE - The certificates whose SHA1 digests are listed here are
        // treated as fully trusted signers.

        trustedDigests.put(new DigestKey(new byte[] {
                0x1e, (byte) 0x93, 0x57, (byte) 0xc7, 0x49, 0x77, 0x6e, (byte) 0x81,
                (byte) 0x88, (byte) 0xd3, 0x34, (byte) 0x9d, 0xf, (byte) 0xb5, 0x5f, 0x29,
                (byte) 0xc2, 0x26, 0x3e, (byte) 0xde
        }), Boolean.TRUE);

        trustedDigests.put(new DigestKey(new byte[] {
                0x4f, (byte) 0xf7, (byte) 0xf6, (byte) 0xe7, 0x8, 0x62, 0x40, (byte) 0xfb,
                0x12, (byte) 0x9b, (byte) 0xc1, 0x4b, (byte) 0x8a, (byte) 0xc0, (byte) 0xd8, (byte) 0xd5,
                0x4d, (byte) 0xe9, 0x0, (byte) 0xfd
        }), Boolean.TRUE);

        trustedDigests.put(new DigestKey(new byte[] {
                (byte) 0xaf, 0x60, 0x33, (byte) 0xa8, (byte) 0xcd, (byte) 0x8a, (byte) 0xaa, 0x1f,
                (byte) 0x90, 0x1f, 0x0, (byte) 0xb3, (byte) 0xe9, 0x43, 0x5, 0x2c,
                (byte) 0x97, 0x28, 0x29, 0x37
        }), Boolean.TRUE);

        trustedDigests.put(new DigestKey(new byte[] {
                (byte) 0xe5, (byte) 0xfe, 0x2f, 0x31, 2, 0x52, 0x62, (byte) 0xac,
                (byte) 0xdf, (byte) 0xc0, (byte) 0xe1, (byte) 0xfa, (byte) 0xbc, 0x5e, (byte) 0xf2, (byte) 0xa4,
                (byte) 0x81, (byte) 0xad, 0x57, (byte) 0xf8
        }), Boolean.TRUE);

        trustedDigests.put(new DigestKey(new byte[] {
                (byte) 0xcf, (byte) 0xa3, (byte) 0x8a, 0x0c, (byte) 0xf2, (byte) 0xfe, 0x56, (byte) 0xf4, 
                        0x4b, (byte) 0xea, 0x31, (byte) 0xe7, 0x24, (byte) 0xc6, 0x33, 0x39, 
                        0x4f, 0x62, (byte) 0x93, (byte) 0xc5
        }), Boolean.TRUE);
    }

    private Policy delegate;
    private final NdHashMap certificateVerdicts;
    private final NdHashMap configPermissions;
    private InvocationContext settings;

    private final Map permissionCache;

    public SignedCodePolicy(Policy delegate, InvocationContext settings) {
        this.delegate = delegate;
        this.settings = settings;
        this.certificateVerdicts = new NdHashMap();
        this.configPermissions = new NdHashMap();
        this.permissionCache = Collections.synchronizedMap(new WeakHashMap());
    }

    /**
     * <p>
     * adds a set of Principal names to the 'creds' list for safekeeping. This is used as a
     * fallback mechanism to grant access to PrivateCredentialPermissions for callers who
     * can prove that they are allowed by at least one identity.
     * </p>
     * 
     * @param config the config that needs it
     * @param principalNames a list of principal names
     */
    synchronized void addAllowedNames(NdSecurityManagerConfig config, String[] principalNames) {
        // Names are merged into any set already held for this config, and repeated names are
        // harmless. A null array throws before anything is stored.
        NdHashMap set = (NdHashMap)configPermissions.get(config);

        if (set == null) {
            set = new NdHashMap(principalNames.length, 1.0f);
            configPermissions.put(config, set);
        }

        for (int i = 0; i < principalNames.length; ++i) {
            set.put(principalNames[i], Boolean.TRUE);
        }
    }

    /**
     * Removes every principal name granted for this config, so hasPrincipalGrant stops matching
     * it.
     */
    synchronized void removeConfig(NdSecurityManagerConfig config) {
        configPermissions.remove(config);
    }

    /**
     * Gets the permissions for a particular given code source.
     * 
     * @param codeSource the code source.
     * @return a permission collection.
     */
    @Override
    public PermissionCollection getPermissions(CodeSource codeSource) {
        // Both branches put the signer-based permissions first. CombinedPermissions stops at the
        // first collection that implies a permission.
        if (delegate == null) {
            // If there is no wrapped policy, then revert to a simple one
            // that has ALL perms, but no perms on PrivateCredentialPermission
            // and SetPrivilegedIdentitiesPermission.
            PermissionCollection unprotectedPermissions = new Permissions();
            unprotectedPermissions.add(new UnprotectedPermission());

            return new CombinedPermissions(new PermissionCollection[] {
                    getCachedPermissions(codeSource), unprotectedPermissions
            });
        } else {
            return new CombinedPermissions(new PermissionCollection[] {
                    getCachedPermissions(codeSource), delegate.getPermissions(codeSource)
            });
        }
    }

    private PermissionCollection getCachedPermissions(CodeSource codeSource) {
        PermissionCollection superset = (PermissionCollection)permissionCache.get(codeSource);

        // The cache has weak keys, so an entry disappears once its CodeSource is no longer
        // referenced, and the permissions are rebuilt on the next call. A stored result is
        // returned without re-checking trust.
        if (superset != null || permissionCache.containsKey(codeSource)) {
            return superset;
        } else {
            // Untrusted sources, or locations with no SignedCodePermissions, get an empty
            // collection. That collection still accepts later additions through
            // CombinedPermissions.add.
            SignedCodePermissions code = isTrustedSource(codeSource) ? 
                    SignedCodePermissions.forLocation(codeSource.getLocation()) : null;
            
            if (code != null) {
                superset = code.getPermissions(codeSource);
            } else {
                superset = new CombinedPermissions(new PermissionCollection[0]);
            }
            
            permissionCache.put(codeSource, superset);
            
            return superset;
        }
    }

    /**
     * Tells the policy to reinitialize itself.
     */
    @Override
    public void refresh() {
        if (delegate != null) {
            delegate.refresh();
        }
    }

    /**
     * <p>
     * Determines whether a particular domain implies a permission. Permissions of our own
     * classes are checked against our own permissions and others are delegated to the
     * wrapped policy, but for more sensitive ones like SetPrivilegedIdentitiesPermission and
     * PrivateCredentialPermission we require code signed with a trusted certificate.
     * </p>
     * 
     * @param domain the domain to check
     * @param perm the permission to check
     * @return <code>true</code> if the permission is implied
     */
    @Override
    public boolean implies(ProtectionDomain domain, Permission perm) {
        // The two sensitive permission types are tested before the "com.quarilix." prefix branch.
        // SetPrivilegedIdentitiesPermission lives in this package, so it would otherwise be
        // decided by getPermissions instead of the signer check.
        if (perm instanceof PrivateCredentialPermission) {
            // Creds have to be obtained by trusted code.
            return isTrustedDomain(domain) && 
                    (settings.isAuthenticated() || 
                            settings.hasPrivilegedIdentity() ||
                            hasPrincipalGrant(domain));
        } else if (perm instanceof SetPrivilegedIdentitiesPermission) {
            // Special identities have to be obtained by trusted code.
            return isTrustedDomain(domain) && 
                    settings.hasPrivilegedIdentity();
        } else if (perm.getClass().getName().startsWith("com.quarilix.")) {
            // Permissions implied by our code are handled by our own internal
            // security policy.
            return getPermissions(domain).implies(perm);
        } else if (delegate != null) {
            // Other permissions are handled by the wrapped policy.
            return delegate.implies(domain, perm);
        } else {
            // With no wrapped policy, every remaining permission is granted. This matches
            // UnprotectedPermission, which the same case hands out from getPermissions.
            return true;
        }
    }

    /**
     * Grants when any principal of the domain is named for any config on the current identity
     * stack. An empty stack, or a domain without principals, yields false.
     */
    private boolean hasPrincipalGrant(ProtectionDomain domain) {
        Principal[] identities = domain.getPrincipals();
        Object[] creds = settings.getIdentityStack();
        
        for (int i = 0; i < creds.length; ++i) {
            // Identity stack entries are looked up as the config keys registered through
            // addAllowedNames; unregistered entries are skipped.
            NdHashMap principals = (NdHashMap)configPermissions.get(creds[i]);

            if (principals != null) {
                for (int j = 0; j < identities.length; ++j) {
                    if (principals.containsKey(identities[j].getName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * <p>
     * Gets whether the signature of a protection domain is trusted.
     * </p>
     * 
     * @param domain the domain to check
     * @return <code>true</code> if it is trusted based on signatures, <code>false</code>
     *            otherwise
     */
    private boolean isTrustedDomain(ProtectionDomain domain) {
        return isTrustedSource(domain.getCodeSource());
    }
    
    /**
     * <p>
     * Gets whether the signature of a code source is trusted.
     * </p>
     * 
     * @param codeSource the source to check.
     * @return <code>true</code> if it is trusted based on certificates, <code>false</code>
     *            otherwise
     */
    private boolean isTrustedSource(CodeSource codeSource) {
        // Only the digests of the signer certificates are compared here; the
        // certificate chains are not validated.
        
        Certificate[] certificates = codeSource.getCertificates();
                
        // If we have no cert, we don't trust it.
        if (certificates == null || certificates.length == 0) {
            // Unsigned code sources are never trusted, nor is an empty certificate array, which
            // has no signers.
            return false;
        }
        
        CodeSigner[] signers = codeSource.getCodeSigners();
        
        boolean isValid = false;
        
        // isTrustedCertificate reads and writes certificateVerdicts. It must only run under this
        // lock, which covers the whole loop.
        synchronized (certificateVerdicts) {
            for (int i = 0; signers != null && i < signers.length; ++i) {
                if (isTrustedCertificate(signers[i].getSignerCertPath().getCertificates().get(0))) {
                    isValid = true;
                    break;
                }
            }   
        }
        
        return isValid;
    }

    /**
     * Caller must hold the lock on certificateVerdicts. Each certificate is digested at most once,
     * and later calls reuse the cached verdict.
     */
    private boolean isTrustedCertificate(Certificate certificate) {
        try {
            Boolean cachedVerdict = (Boolean)certificateVerdicts.get(certificate);
            
            if (cachedVerdict != null) {
                return cachedVerdict.booleanValue();
            } else {
                // Compute a digest of the certificate and check whether it is trusted or not.    
                MessageDigest digest = MessageDigest.getInstance("SHA1");   
                Boolean verdict = null;
                
                try {
                    digest.update(certificate.getEncoded());
                    
                    DigestKey key = new DigestKey(digest.digest()); 
            
                    verdict = trustedDigests.containsKey(key) ? Boolean.TRUE : Boolean.FALSE;
                } catch (CertificateEncodingException ex) {
                    verdict = Boolean.FALSE;
                } finally {
                    // The verdict is cached even when encoding fails, so a certificate that cannot
                    // be encoded stays untrusted without being digested again.
                    certificateVerdicts.put(certificate, verdict);
                }
                
                return verdict.booleanValue();
                
            }
        } catch (NoSuchAlgorithmException ex) {
            // A missing SHA1 provider surfaces as an unchecked SecurityException, so the Policy
            // methods keep their signatures.
            throw new SecurityException(ex);
        }
    }
    
    private static final class CombinedPermissions extends PermissionCollection {

        private static final long serialVersionUID = -3538187592979860815L;

        private final PermissionCollection[] collections;

        private final PermissionCollection addedPermissions;

        private CombinedPermissions(PermissionCollection[] collections) {
            this.addedPermissions = new Permissions();
            // One extra slot at the end holds permissions added later. For example, two given
            // collections become an array of three, with addedPermissions at index 2, checked
            // last.
            this.collections = new PermissionCollection[collections.length + 1];
            System.arraycopy(collections, 0, this.collections, 0, collections.length);
            this.collections[collections.length] = addedPermissions;
        }

        /**
         * Checks to see if this object's PermissionCollection implies the
         * permission specified.
         * 
         * @param permission the Permission object to compare
         * @return <code>true</code> if the permission specified is implied by the permissions in
         *            the collection, <code>false</code> if not.
         */
        @Override
        public boolean implies(Permission permission) {
            for (int i = 0; i < collections.length; ++i) {
                if (collections[i].implies(permission)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Returns an enumeration of all Permission objects in the container.
         * 
         * @return an enumeration of all the Permission objects.
         */
        @Override
        public Enumeration<Permission> elements() {
            // A LinkedHashSet drops permissions that are equal across collections while keeping
            // the first-seen order.
            Set combinedSet = new LinkedHashSet();

            for (int i = 0; i < collections.length; ++i) {
                combinedSet.addAll(Collections.list(collections[i].elements()));
            }

            return Collections.enumeration(combinedSet);
        }

        /**
         * <p>
         * Adds a permission object to the underlying collection of permissions, if allowed.
         * </p>
         * 
         * @param permission the permission object to add.
         * @exception SecurityException if this collection is marked read-only.
         */
        @Override
        public void add(Permission permission) {
            // setReadOnly from PermissionCollection blocks additions here just as in any other
            // collection.
            if (isReadOnly()) {
                throw new SecurityException(
                        NdStrings.formatOne("ReadOnlyCollection", permission));
            }

            addedPermissions.add(permission);
        }
    }

    /**
     * <p>
     * Simple permission that implies all permissions that are not
     * PrivateCredentialPermission or SetPrivilegedIdentitiesPermission.
     * </p>
     */
    private static class UnprotectedPermission extends Permission {

        private static final long serialVersionUID = 7393606998202457701L;

        /**
         * Creates a new instance of UnprotectedPermission.
         */
        UnprotectedPermission() {
            super("NoExistingPolicy");
        }

        /**
         * Checks if this <code>UnprotectedPermission</code> object "implies" the specified permission.
         * This method always returns <code>true</code> for those permissions except 
         * PrivateCredentialPermissions and SetPrivilegedIdentitiesPermissions.
         * 
         * @param p the permission to check against.
         * @return <code>true</code> if the permissions is not a PrivateCredentialPermission or
         *            SetPrivilegedIdentitiesPermission, <code>false</code> otherwise.
         */
        @Override
        public boolean implies(Permission p) {
            // Implies everything except the two permission types that must come from trusted
            // signers.
            return !(p instanceof PrivateCredentialPermission) && !(p instanceof SetPrivilegedIdentitiesPermission);
        }

        /**
         * Checks two UnprotectedPermission objects for equality. Always returns true for another object
         * of this class; <code>false</code> otherwise.
         * 
         * @param obj the object we are testing for equality with this object.
         * @return <code>true</code> if the object is of this class, otherwise <code>false</code>.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof UnprotectedPermission;
        }

        /**
         * Returns the canonical string representation of this permission.
         * 
         * @return the canonical string representation of this permission.
         */
        @Override
        public String getActions() {
            return "<all actions for unprotected content>";
        }

        /**
         * Returns a hash code value for this object.
         * 
         * @return an integer hash code value for this object.
         */
        @Override
        public int hashCode() {
            // A constant hash is consistent with equals, which treats all instances as equal.
            return 1;
        }
    }

    /**
     * <p>
     * key type for the size/contents of a SHA1 digest.
     * </p>
     */
    private static class DigestKey {

        private byte[] bytes;

        /**
         * <p>
         * constructs the object with a set of bytes.
         * </p>
         * 
         * @param bytes the bytes that make up this object
         */
        DigestKey(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * <p>
         * equality test that is based on the sequence of bytes.
         * </p>
         * 
         * @param o the object against which to check
         * @return <code>true</code> if the two objects are equivalent, <code>false</code>
         *            otherwise
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (o instanceof DigestKey) {
                DigestKey other = (DigestKey)o;

                // Digests of different length are never equal, and equal length leads to a
                // byte-by-byte comparison.
                boolean isEqual = bytes.length == other.bytes.length;

                if (isEqual) {
                    for (int i = 0; i < bytes.length; ++i) {
                        if (bytes[i] != other.bytes[i]) {
                            return false;
                        }
                    }
                }

                return isEqual;
            }

            return false;

        }

        /**
         * <p>
         * hash code that is based on the first byte of the digest
         * </p>
         * 
         * @return the hash code
         */
        @Override
        public int hashCode() {
            // Equal byte arrays share their first byte, which keeps this hash consistent with
            // equals. Arrays must be non-empty, or this throws.
            return bytes[0];
        }
    }
}
