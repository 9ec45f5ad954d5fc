/*
 * Runs the NdLicenseUtil command line with an invalid key against a temporary directory and checks
 * that it reports the failure on standard error, records no success and keeps the key out of the
 * keys file.
 */
package com.quarilix.util.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdLicenseUtilTest {

    @TempDir
    Path dir;

    @Test
    void invalidKeyIsRefused() throws Exception {
        PrintStream oldOut = System.out, oldErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Both streams are swapped so the command's output is captured, and the finally block puts
        // the originals back even if main throws.
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
        System.setErr(new PrintStream(err, true));
        try {
            NdLicenseUtil.main(new String[] {"-d", dir.toString(), "not-a-key"});
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        Path keys = dir.resolve("license/com/quarilix/licenseKeys/keys.properties");
        assertTrue(err.toString().contains("Error updating the license in " + keys.toAbsolutePath()), err.toString());
        assertFalse(NdLicenseUtil.wasSuccessful());
        assertFalse(Files.readString(keys).contains("not-a-key"));
    }
}
