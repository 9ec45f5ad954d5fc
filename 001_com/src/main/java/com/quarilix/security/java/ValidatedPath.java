package com.quarilix.security.java;

import java.security.cert.CertPath;
import java.security.cert.Certificate;

/**
 * <p>
 * Container class for a validated certification path.
 * </p>
 */
class ValidatedPath {
    
    /**
     * <p>
     * Getter for property certPath.
     * </p>
     * 
     * @return Value for property certPath.
     */
    public CertPath getCertPath() {
        return certPath;
    }

    /**
     * <p>
     * Getter for property trustedCert.
     * </p>
     * 
     * @return Value for property trustedCert.
     */
    public Certificate getTrustedCert() {
        return trustedCert;
    }

    private final CertPath certPath;
    private final Certificate trustedCert;

    public ValidatedPath(CertPath certPath, Certificate trustedCert) {
        this.certPath = certPath;
        this.trustedCert = trustedCert;
    }
    
    @Override
    public int hashCode() {
        // Combines both fields, consistent with equals. Both must be non-null, or hashCode and
        // equals throw.
        return certPath.hashCode() ^ trustedCert.hashCode();
    }
    
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else if (!(other instanceof ValidatedPath)) {
            return false;
        }
        
        ValidatedPath path = (ValidatedPath)other;
        
        // Paths are equal only when both the anchor certificate and the full path match.
        if (!this.trustedCert.equals(path.trustedCert)) { 
            return false;
        }
        
        if (!this.certPath.equals(path.certPath)) {
            return false;
        }
        
        return true;
    }
}
