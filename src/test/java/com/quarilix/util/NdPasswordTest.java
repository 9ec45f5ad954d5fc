/*
 * Runs NdPassword's main as a command-line tool on files in a temporary folder. It takes an input,
 * an output and a password. On a plain file it writes a header line, then text in which the input
 * no longer shows. Run again on that output with the same password, it gives the original lines
 * back. A header that names another type is reported on standard error, and no output file is
 * written.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdPasswordTest {

    @TempDir
    Path dir;

    @Test
    void protectsAndGivesTheTextBack() throws Exception {
        List<String> text = Arrays.asList("// notes", "line one", "line two ü");
        Path plain = Files.write(dir.resolve("plain.txt"), text);
        Path protectedFile = dir.resolve("protected.txt");
        // Standard output is captured through the NdUtilToolsTest helper and ignored, so the
        // tool's messages stay out of the test log.
        NdUtilToolsTest.out(() -> NdPassword.main(new String[] {plain.toString(), protectedFile.toString(), "secret"}));
        List<String> lines = Files.readAllLines(protectedFile);
        assertEquals("PasswordProtected: 1", lines.get(0));
        // Only the lines after the header are compared, which shows the body itself was changed.
        assertNotEquals(text, lines.subList(1, lines.size()));
        assertFalse(String.join("", lines).contains("line one"));

        Path back = dir.resolve("back.txt");
        NdUtilToolsTest.out(() -> NdPassword.main(new String[] {protectedFile.toString(), back.toString(), "secret"}));
        assertEquals(text, Files.readAllLines(back));
    }

    @Test
    void anotherHeaderTypeStopsWithItsMessage() throws Exception {
        Path input = Files.write(dir.resolve("t2.txt"), Arrays.asList("PasswordProtected: 2", "AAAA"));
        Path output = dir.resolve("out.txt");
        PrintStream old = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Standard error goes to a buffer and is restored in finally, so a failing run cannot
        // leave the JVM's stream redirected.
        System.setErr(new PrintStream(err, true));
        try {
            NdPassword.main(new String[] {input.toString(), output.toString(), "secret"});
        } finally {
            System.setErr(old);
        }
        // The message quotes the text after the colon with its leading space, so it reads ' 2' and
        // not '2'.
        assertTrue(err.toString().contains("Invalid resource encoding type: ' 2'"), err.toString());
        assertFalse(Files.exists(output));
    }
}
