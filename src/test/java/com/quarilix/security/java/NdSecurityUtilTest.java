/*
 * Runs NdSecurityUtil's command line twice: -create writes a key store to a temporary path, which
 * must then load and hold the alias "private", and -fingerprint prints that entry's MD5
 * fingerprint as an array declaration, caught from System.out.
 */
package com.quarilix.security.java;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.util.NdSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdSecurityUtilTest {

    @Test
    void createsKeyStoreAndPrintsFingerprint(@TempDir Path dir) throws Exception {
        String store = dir.resolve("ks.jks").toString();
        NdSecurityUtil.main(new String[] {"-create", store});
        // The second argument is NdSystemProperties' class name, the same value later given to
        // -fingerprint.
        assertTrue(NdSecurityUtil.loadKeyStore(store, NdSystemProperties.class.getName()).containsAlias("private"));
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes sure every printed line reaches the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            NdSecurityUtil.main(new String[] {"-fingerprint", store, "private", NdSystemProperties.class.getName()});
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString();
        assertTrue(printed.contains("_CERTIFICATE_MD5_FINGERPRINT_PRIVATE = {"), printed);
        // The printed array must hold this fixed run of values, so the created certificate has to
        // give the same fingerprint on every run.
        assertTrue(printed.contains("92, -79, -16, -75"), printed);
    }
}
