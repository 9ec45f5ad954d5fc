/*
 * Runs NdCopybook's main with only the path of a two-line copybook and expects a RuntimeException.
 * It also expects no file at that path with .xsd appended afterwards.
 */
package com.quarilix.util.cobol.copybook;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdCopybookTest {

    @TempDir
    Path dir;

    /** Without a licence the run stops at the parser's licence check and writes no schema. */
    @Test
    void runStopsAtTheLicenceCheck() throws Exception {
        Path cpy = Files.write(dir.resolve("cust.cpy"), Arrays.asList(
            "       01  CUSTOMER-REC.",
            "           05  CUST-ID         PIC 9(5)."));
        assertThrows(RuntimeException.class, () -> NdCopybook.main(new String[] {cpy.toString()}));
        assertFalse(Files.exists(Path.of(cpy + ".xsd")));
    }
}
