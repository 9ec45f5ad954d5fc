/*
 * Parses compiled class files from the test class path with NdClass and checks the name and public
 * flag it reports, for NdClass itself and for a nested package-private class with long, double and
 * invokedynamic constants.
 */
package com.quarilix.util.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class NdClassTest {

    @Test
    void readsClassFiles() throws Exception {
        try (InputStream in = NdClass.class.getResourceAsStream("NdClass.class")) {
            NdClass c = new NdClass(new DataInputStream(in));
            assertEquals("com/quarilix/util/license/NdClass", c.getPackageName());
            assertTrue(c.isPublic());
        }
        // a package-private class with long, double and lambda (invokedynamic) constants
        try (InputStream in = Hidden.class.getResourceAsStream("NdClassTest$Hidden.class")) {
            NdClass c = new NdClass(new DataInputStream(in));
            // getPackageName is expected to give the class's own slash-separated internal name,
            // with the dollar-sign nested name, not just its package.
            assertEquals("com/quarilix/util/license/NdClassTest$Hidden", c.getPackageName());
            assertFalse(c.isPublic());
        }
    }

    static class Hidden {
        long l = 5_000_000_000L;
        double d = 1.5;
        Object m() { return java.util.List.of(1).stream().map(i -> i + 1).findFirst(); }
    }
}
