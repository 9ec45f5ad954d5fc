/*
 * Calls the static main of each named class with no arguments while System.out is captured. The
 * printed line must end with "Version: " followed by what getVersion returns on a new instance,
 * and must contain the revision marker.
 */
package com.quarilix.system;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Each NdVersion main prints its version line. */
class NdVersionTest {
    @ParameterizedTest
    @ValueSource(strings = {"com.quarilix.system.NdVersion", "com.quarilix.dynobj.NdVersion",
                            "com.quarilix.dynobj.xml.NdVersion", "com.quarilix.dynobj.xml.sax.NdVersion"})
    void printsVersionLine(String mainClass) throws Exception {
        Class<?> c = Class.forName(mainClass);
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // The cast to Object passes the empty array as main's single String[] argument instead
            // of spreading it as varargs.
            c.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            System.setOut(saved);
        }
        String line = out.toString().trim();
        // getVersion is called on an instance, so each class needs a no-argument constructor.
        Object version = c.getMethod("getVersion").invoke(c.getDeclaredConstructor().newInstance());
        assertTrue(line.endsWith("Version: " + version), line);
        assertTrue(line.contains("$Revision: "), line);
    }
}
