/*
 * A command-line tool for keystores. "-fingerprint keystore alias password" loads a JKS keystore
 * and prints the MD5 digest of one certificate as a Java byte-array field declaration. "-create
 * file" writes a new JKS keystore holding the certificate embedded in the source. That file is
 * protected by a fixed store password.
 */
package com.quarilix.security.java;

import com.quarilix.util.NdSystemProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class NdSecurityUtil {

    static final String COLLECTION_TYPE = "Collection";

    static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    static final String PKIX_ALGORITHM = "PKIX";

    static final String SHA1_DIGEST = "SHA-1";

    static final String CERTIFICATE_TYPE = "X.509";

    static final String PKI_PATH_TYPE = "PkiPath";

    /**
     * Used to turn certificate text into bytes one byte per character, which PEM text survives
     * unchanged.
     */
    static final String LATIN1_CHARSET = "ISO-8859-1";

    static final String KEYSTORE_TYPE = "JKS";

    static final String TIMESTAMP_URL = "http://time.certum.pl";

    static final String SIGNATURE_HEADER = "# Signature:";

    static final String CERTIFICATES_HEADER = "# Certificates:";

    static final String TRUST_ANCHOR_HEADER = "# TrustAnchor:";

    static final String TIMESTAMP_HEADER = "# Timestamp:";

    /**
     * CertificateFactory accepts PEM text with BEGIN and END lines. Failures become an Error, an
     * unchecked throwable, so callers declare nothing.
     */
    private static X509Certificate parseCertificate(String ndCertificate) {
        try {
            CertificateFactory jsCF = CertificateFactory.getInstance(CERTIFICATE_TYPE);
            ByteArrayInputStream jsIn = new ByteArrayInputStream(ndCertificate.getBytes(LATIN1_CHARSET));
            return (X509Certificate) jsCF.generateCertificate(jsIn);
        } catch (java.security.cert.CertificateException e) {
            throw new Error(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new Error(e);
        }
    }

    /**
     * The PEM text is parsed again on each call; no parsed certificate is kept.
     */
    private static X509Certificate getEmbeddedCertificate() {
        String certificate = "-----BEGIN CERTIFICATE-----\n"
                + "MIIGsjCCBJqgAwIBAgIBATANBgkqhkiG9w0BAQUFADCBnDELMAkGA1UEBhMCVVMxEzARBgNVBAgT\n"
                + "CkNhbGlmb3JuaWExEzARBgNVBAcTClNhbiBSYWZhZWwxHzAdBgNVBAoTFkZhaXIgSXNhYWMgQ29y\n"
                + "cG9yYXRpb24xDDAKBgNVBAsTA1BUTzESMBAGA1UEAxMJUHJvZHVjdENBMSAwHgYJKoZIhvcNAQkB\n"
                + "FhFib2JrZXJuc0BmaWNvLmNvbTAeFw0xMTAxMjkwNDMzNDlaFw0zMTAxMjkwNDMzNDlaMIGcMQsw\n"
                + "CQYDVQQGEwJVUzETMBEGA1UECBMKQ2FsaWZvcm5pYTETMBEGA1UEBxMKU2FuIFJhZmFlbDEfMB0G\n"
                + "A1UEChMWRmFpciBJc2FhYyBDb3Jwb3JhdGlvbjEMMAoGA1UECxMDUFRPMRIwEAYDVQQDEwlQcm9k\n"
                + "dWN0Q0ExIDAeBgkqhkiG9w0BCQEWEWJvYmtlcm5zQGZpY28uY29tMIICIjANBgkqhkiG9w0BAQEF\n"
                + "AAOCAg8AMIICCgKCAgEA0tibubxRAbGuvRXncG9i9Jx2qkzKAu2764/60n2fCCI+jybUDQ2Ien9+\n"
                + "mwu/fFqUGZQhgzXaKvKJjhZwI+eBsGhrn70jsA+1dmwDpcD8dgzuSTjhCz9kNTo3iw5hh76AgxF4\n"
                + "SX6JJt4TKdgng9P17SQlGd2/VSokPQ6samqqs2pI7+KnQppBBY3jmKvI3//0UTyBuFJa7DKfTNT5\n"
                + "4UeoEjmf6czIlvxaAr7wo+O8w6tAhxeQsRdilO3bukIH6hKhZzM2WonKbT9rAMHG1l7OohVEwQzi\n"
                + "7sfR933PVhf6YgVMPIIgoRsBMxsSYTIEOdXn0FSTJmtg7V1yVvQLWSsXnISrbJy7euRhaafzLH/J\n"
                + "aTU/fmfbNTGsZLyJhYSHOmkDC+FeCot7cXrTmEZcjsdazXOo48KDqJyzQcTj5GhVJiqSIZWqJHTX\n"
                + "174Gdzsj0NqUXPMiSiN3aNV5aFwDzs43vDfvQ8Bgsp6MCk+qNn/N1TKIejaVvmtEKSEw40U1OX5I\n"
                + "B/9rfG02WlKGCK3jxSjHAIEEkqf1TSYobssplh0w4Fcn6ZS8WCcstWj3GzI9lAyDoHR0Yi2sHnh8\n"
                + "dtsWxPSeyKWKFt1l2Ls+euNoi5UQbWvZphPhoH5t2A9YA9r+n7to2qQkZZpzc7PdgSMfl5XPQOcb\n"
                + "pjx6S07oR3Rrpn4yMQ0CAwEAAaOB/DCB+TAdBgNVHQ4EFgQUjlJ3aQA9gwAmVwoTpRp1a4TLPi0w\n"
                + "gckGA1UdIwSBwTCBvoAUjlJ3aQA9gwAmVwoTpRp1a4TLPi2hgaKkgZ8wgZwxCzAJBgNVBAYTAlVT\n"
                + "MRMwEQYDVQQIEwpDYWxpZm9ybmlhMRMwEQYDVQQHEwpTYW4gUmFmYWVsMR8wHQYDVQQKExZGYWly\n"
                + "IElzYWFjIENvcnBvcmF0aW9uMQwwCgYDVQQLEwNQVE8xEjAQBgNVBAMTCVByb2R1Y3RDQTEgMB4G\n"
                + "CSqGSIb3DQEJARYRYm9ia2VybnNAZmljby5jb22CAQEwDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0B\n"
                + "AQUFAAOCAgEAwFM4qY5SGxYY0vF33bTYF2v7Kp/Yq1v6hZFP1IiIK/hI2rxtYqAjrUlnVbximfYb\n"
                + "5+IrSGi0DTkAiYQLpfkBjPCoW6lFVlV/c1gfQqTRXz5LnwHinin33ivTH4sDBRy0Db7B6v9IfhTs\n"
                + "ipHtyLArvcXOnHwqPBaOm5jJ00wUq9c/c4Djuyr0B1D0bLEfDrkdiCpu2JZln68Rl6JX5KuLGQz1\n"
                + "OA74cg8739wCO5Neqf/v0+S/a/HG0ARUJ/UbmmIeEdmvcmFQquOGyHXJRjQ4CobpFhpN436TTq9Q\n"
                + "d9qkQl082xpARFDuN9KfWszveCePHpEsvLzFQPJrDpBy9rOYag3KpZqYiu9KytHUFDuy5TEbMv/n\n"
                + "GmBwUH7NfEQzSzthJvyc+96nN4uVPkXFCl7ZYYJ35jlr9qkIGfVJCBnB8l5cl0PLBkEvKEBCluGj\n"
                + "0SweaXUznBQxUwWuuglbJloB+Vl+tHAzabnanFSSWwrVtzdqdZbIJ0TQsk7pDfZAgKMkKODh969y\n"
                + "AKyFLt+OmDQ/kCXI27HnuZRY7r5g0wAjsLLwsfwqX8UUCOkS5P5C8yH27IFKeEVOiVBKuEb4nxrs\n"
                + "MKqeUv9xdZd4jHocku6GC4iIOjqAkqdiLGf/ii1jr/xJfvwPLG/uiEzJqPtiX80frLQRMWIEzpqT\n"
                + "iXdXaa/Ot/o=\n" + "-----END CERTIFICATE-----";
        return parseCertificate(certificate);
    }

    /**
     * KeyStore.getCertificate returns null for an unknown alias, and printCertificateFingerprint
     * then fails with a NullPointerException at getEncoded.
     */
    private static void printFingerprint(String keyStoreFile, String certificateName, String storePassword)
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        KeyStore keyStore = loadKeyStore(keyStoreFile, storePassword);
        Certificate certificate = keyStore.getCertificate(certificateName);
        printCertificateFingerprint(certificateName, certificate);
    }

    /**
     * The stream is closed in the finally block even when load fails, for example when a wrong
     * password makes load throw an IOException.
     */
    static KeyStore loadKeyStore(String keyStoreFile, String storePassword) throws KeyStoreException,
            FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        InputStream in = new FileInputStream(keyStoreFile);
        try {
            // Copies the password into a char array, as KeyStore.load requires.
            char[] storePasswordChars = new char[storePassword.length()];
            storePassword.getChars(0, storePassword.length(), storePasswordChars, 0);
            keyStore.load(in, storePasswordChars);
        } finally {
            in.close();
        }
        return keyStore;
    }

    private static KeyStore createEmptyKeyStore() throws KeyStoreException, NoSuchAlgorithmException,
            CertificateException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        // Loading from null starts an empty keystore. Without this, setCertificateEntry throws
        // KeyStoreException because the store is not initialized.
        keyStore.load(null);
        return keyStore;
    }

    /**
     * Creates a keystore file holding the embedded certificate under the
     * alias "private".
     * 
     */
    private static void createKeyStoreFile(File keyStoreFile) throws KeyStoreException, NoSuchAlgorithmException,
            CertificateException, IOException {
        KeyStore keyStore = createEmptyKeyStore();
        keyStore.setCertificateEntry("private", getEmbeddedCertificate());
        // FileOutputStream replaces any existing file at this path.
        OutputStream out = new FileOutputStream(keyStoreFile);
        try {
            // The store password is the fully qualified name of NdSystemProperties, so a later
            // load must pass that same string.
            char[] storePassword = NdSystemProperties.class.getName().toCharArray();
            keyStore.store(out, storePassword);
        } finally {
            out.close();
        }
    }

    private static void printCertificateFingerprint(String alias, Certificate certificate)
            throws CertificateEncodingException, NoSuchAlgorithmException {
        byte[] certificateEncoded = certificate.getEncoded();
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(certificateEncoded);
        byte[] md5Digest = md5.digest();
        // The alias is upper-cased and every character outside A-Z and 0-9 becomes an underscore.
        // For example, alias "my-key" gives "_CERTIFICATE_MD5_FINGERPRINT_MY_KEY".
        String label = ("_CERTIFICATE_MD5_FINGERPRINT_" + alias.toUpperCase()).replaceAll("[^A-Z0-9]", "_");
        // Print Java bytes literal
        System.out.print("    private static byte[] ");
        System.out.print(label);
        System.out.print(" = {\n        ");
        // Prints the 16 MD5 bytes as signed decimals separated by ", ", so 0xF4 appears as -12.
        for (int i = 0; i < md5Digest.length; i++) {
            if (i > 0) {
                System.out.print(", ");
            }
            System.out.print(md5Digest[i]);
        }
        System.out.println("\n    };");
    }

    /**
     * If the index is past the end of args, prints usage and ends the process with status -1
     * instead of returning. The usage line shows only the -fingerprint form.
     */
    private static String argument(int i, String[] args) {
        if (i >= args.length) {
            System.err.println("Usage: java -classpath <classpath> " + NdSecurityUtil.class.getName()
                    + " -fingerprint <keystore> <alias> <storepassword>");
            System.exit(-1);
        }
        return args[i];
    }

    public static void main(String[] args) throws Exception {
        // Set before any command runs.
        NdSystemProperties.setSystemProperty("Blaze.Installing", "true");
        int i = 0;
        String command = argument(i++, args);
        // Any other command matches neither branch, and main returns without output.
        if (command.equals("-fingerprint")) {
            String keyStoreFile = argument(i++, args);
            String alias = argument(i++, args);
            String storePassword = argument(i++, args);
            printFingerprint(keyStoreFile, alias, storePassword);
        } else if (command.equals("-create")) {
            String keyStoreFile = argument(i++, args);
            createKeyStoreFile(new File(keyStoreFile));
        }
    }

}
