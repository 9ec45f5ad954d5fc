/*
 * Gives NdCobolCopybookParser a three-line copybook and expects generateXSDFromCopybook to throw a
 * RuntimeException. It also checks that no schema file exists at the copybook path with .xsd
 * appended, the output path passed to the call.
 */
package com.quarilix.util.cobol;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdCobolCopybookParserTest {

    @TempDir
    Path dir;

    /** Without a licence the parser stops at its licence check and writes no schema. */
    @Test
    void copybookToXsdStopsAtTheLicenceCheck() throws Exception {
        Path cpy = Files.write(dir.resolve("cust.cpy"), Arrays.asList(
            "       01  CUSTOMER-REC.",
            "           05  CUST-ID         PIC 9(5).",
            "           05  CUST-NAME       PIC X(20)."));
        String xsd = cpy + ".xsd";
        assertThrows(RuntimeException.class,
            () -> NdCobolCopybookParser.generateXSDFromCopybook(cpy.toString(), xsd, new Vector()));
        assertFalse(Files.exists(Path.of(xsd)));
    }
}
