package com.quarilix.system;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** system.NdVersion prints its version line (issue 12). */
class NdVersionTest {
    @Test
    void printsVersionLine() {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            NdVersion.main(new String[0]);
        } finally {
            System.setOut(saved);
        }
        String line = out.toString().trim();
        assertTrue(line.endsWith("Version: " + new NdVersion().getVersion()), line);
        assertTrue(line.contains("$Revision: "), line);
    }
}
