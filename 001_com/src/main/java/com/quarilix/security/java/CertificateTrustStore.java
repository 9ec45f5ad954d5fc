package com.quarilix.security.java;

import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * Represents a set of root certificates and extra certificates used for
 * verification of other certificates. 
 * </p>
 */
class CertificateTrustStore {
    private final Set trustAnchors;
    private final Set certificates;

    /**
     * <p>
     * Initialize with an empty set of certificates.
     * </p>
     */
    public CertificateTrustStore() {
        this.trustAnchors = new HashSet();
        this.certificates = new HashSet();
    }

    /**
     * <p>
     * Adds all the certificate entries from the specified keystore as roots
     * of trust, together with their certificate chains.
     * </p>
     * 
     * @param keyStore the keystore.
     * @throws KeyStoreException if the keystore cannot be read.
     */
    void addKeyStore(KeyStore keyStore) throws KeyStoreException {
        // Only trusted-certificate entries are used; private key entries are skipped.
        for (Enumeration allAliases = keyStore.aliases(); allAliases.hasMoreElements(); /* */) {
            String alias = (String)allAliases.nextElement();

            if (keyStore.isCertificateEntry(alias)) {
                addTrustAnchor(keyStore.getCertificate(alias));

                Certificate[] chain = keyStore.getCertificateChain(alias);

                if (chain != null) {
                    addCertificateChain(chain);
                }
            }
        }
    }
    
    /**
     * <p>
     * Adds the specified certificate to the store as both an allowed certificate
     * and, if it is an X.509 certificate, as a root of trust.
     * </p>
     * 
     * @param certificate the certificate to add as a root of trust.
     */
    void addTrustAnchor(Certificate certificate) {
        if (certificate instanceof X509Certificate) {
            // Only X.509 certificates can become PKIX anchors. A null name-constraints argument
            // means the anchor has no name constraints, and other certificate types still join the
            // pool of certificates.
            TrustAnchor anchor = new TrustAnchor((X509Certificate)certificate, null);
            trustAnchors.add(anchor);
        }
        
        certificates.add(certificate);
    }

    /**
     * <p>
     * Adds all the certificates from the specified chain.
     * </p>
     * 
     * @param certificateChain the chain of certificates.
     */
    void addCertificateChain(Certificate[] certificateChain) {
        // Chain members become path-building candidates only, not roots of trust.
        for (int i = 0; i < certificateChain.length; ++i) {
            certificates.add(certificateChain[i]);
        }    
    }    

    /**
     * <p>
     * Loads the specified keystore file and adds its certificates to this store.
     * The keystore is not held by this object.
     * </p>
     * 
     * @param keyStorePath the path to look up
     * @param password the keystore password
     * @return the keystore that was loaded
     * @throws GeneralSecurityException if an error occurs
     * @throws IOException if an error occurs
     */
    KeyStore loadKeyStore(String keyStorePath, String password) 
            throws GeneralSecurityException, IOException {
        KeyStore store = openKeyStore(keyStorePath, password);
        addKeyStore(store);
        return store;
    }

    /**
     * <p>
     * Loads the specified keystore file. 
     * </p>
     * 
     * @param keyStorePath the path to look up
     * @param password the keystore password
     * @return the keystore that was loaded
     * @throws GeneralSecurityException if an error occurs
     * @throws IOException if an error occurs
     */
    static KeyStore openKeyStore(String keyStorePath, String password) 
            throws GeneralSecurityException, IOException {
        // Only JKS-format keystores are accepted here.
        KeyStore keyStore = KeyStore.getInstance("JKS");

        InputStream inStream = new FileInputStream(keyStorePath);

        // The stream is closed whether or not loading succeeds.
        try {
            // Keep a char[] copy of the password so it can be cleared
            // when we're done.
            char[] storePassword = password.toCharArray();

            try {
                keyStore.load(inStream, storePassword);
            } finally {
                // The password copy is zeroed even if loading throws, and the stream is closed
                // afterwards.
                Arrays.fill(storePassword, (char)0);
            }
        } finally {
            inStream.close();
        }
        
        return keyStore;
    }
    
    /**
     * <p>
     * Builds a certification path from the specified certificate to a
     * root of trust within this store.
     * </p>
     * 
     * @param certificate the server certificate.
     * @return the certification path to the root.
     * @throws InvalidAlgorithmParameterException if the parameters are invalid.
     * @throws NoSuchAlgorithmException if the JVM does not support PKIX.
     * @throws CertPathBuilderException if the certificate chain does not 
     *             validate to a root of trust in this store.
     */
    ValidatedPath buildCertPath(X509Certificate certificate)
            throws InvalidAlgorithmParameterException,
                NoSuchAlgorithmException, CertPathBuilderException {

        // The pool of added certificates supplies intermediates the builder may need between the
        // target and an anchor.
        CertStore store = CertStore.getInstance("Collection",
                (new CollectionCertStoreParameters(certificates)));

        CertPathBuilder builder = CertPathBuilder.getInstance("PKIX");
       
        X509CertSelector selector = new X509CertSelector();
        selector.setCertificate(certificate);

        // PKIXBuilderParameters requires at least one anchor. An empty store throws
        // InvalidAlgorithmParameterException here.
        PKIXBuilderParameters parms = new PKIXBuilderParameters(trustAnchors, selector);

        // Revocation is off, so no CRL or OCSP source is required to build a path.
        parms.setRevocationEnabled(false);
        parms.setTrustAnchors(trustAnchors);
        parms.addCertStore(store);
        // Limits the path to at most 5 non-self-issued intermediate certificates.
        parms.setMaxPathLength(5);

        PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult)builder.build(parms);

        CertPath certPath = result.getCertPath();
        X509Certificate trustedCert = result.getTrustAnchor().getTrustedCert();

        return new ValidatedPath(certPath, trustedCert);
    }

    /**
     * <p>
     * loads the default <code>cacerts</code> keystore that ships with the JVM,
     * and assumes the default password.
     * </p>
     * @throws GeneralSecurityException if an error occurs
     * @throws IOException if an error occurs
     */
    void loadDefaultCacerts() throws GeneralSecurityException, IOException {
        File javaHome = new File(NdSystemProperties.getSystemProperty("java.home"));
        File libDir = new File(javaHome, "lib");
        File securityDir = new File(libDir, "security");
        File cacertsFile = new File(securityDir, "cacerts");

        // Reads java.home/lib/security/cacerts with the default password. A missing file raises an
        // IOException.
        loadKeyStore(cacertsFile.getAbsolutePath(), "changeit");
    }

    /**
     * <p>
     * Validates the specified certification path at the specified date.
     * </p>
     * 
     * @param certPath the path to validate
     * @param date the date, null if the default date
     * @return the trusted certificate used as a root of trust
     * @throws GeneralSecurityException if the path does not validate against
     *             the certificate chain or the certificates have expired
     */
    X509Certificate validatePath(CertPath certPath, Date date) throws GeneralSecurityException {
        CertPathValidator validator = CertPathValidator.getInstance("PKIX");
        PKIXParameters params = new PKIXParameters(trustAnchors);

        // A null date leaves the validation time at the current time.
        if (date != null) {
            params.setDate(date);
        }

        params.addCertStore(CertStore.getInstance("Collection",
                (new CollectionCertStoreParameters(certificates))));

        // Revocation is not checked.
        params.setRevocationEnabled(false);

        PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult)validator.validate(certPath, params);

        return result.getTrustAnchor().getTrustedCert();
    }
}
