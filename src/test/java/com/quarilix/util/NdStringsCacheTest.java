/*
 * Builds a string-resource cache by running NdStringsCache's main on properties files written
 * under a temporary folder, then checks how NdStringsLoader answers lookups against it. Each test
 * writes a strings.properties for its own package. withCache points the home system property at a
 * temporary folder that has a lib subfolder, runs the builder and clears the static cacheIndex
 * field. Then it runs the check, restores the property and clears the field again.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdStringsCacheTest {

    @TempDir
    Path dir;

    /** The cache index is read once a process; an earlier lookup in this JVM may have read none. */
    private static void forgetCacheIndex() throws Exception {
        Field index = NdStringsCache.class.getDeclaredField("cacheIndex");
        index.setAccessible(true);
        index.set(null, null);
    }

    interface Check { void run() throws Exception; }

    private void write(String path, String line) throws Exception {
        // Paths are relative to dir/res, the root the builder runs on, so the folders in a path
        // name the package the bundle belongs to.
        Path file = dir.resolve("res/" + path);
        Files.createDirectories(file.getParent());
        Files.write(file, Arrays.asList(line));
    }

    /** Builds the cache from dir/res with ADVISOR_HOME at dir/home, then runs the check against it. */
    private void withCache(Check check) throws Exception {
        Files.createDirectories(dir.resolve("home/lib"));
        String oldHome = System.getProperty("ADVISOR_HOME");
        System.setProperty("ADVISOR_HOME", dir.resolve("home").toString());
        try {
            // The builder runs before the field is cleared, so the first lookup in the check reads
            // the index this run just built.
            NdStringsCache.main(new String[] {dir.resolve("res").toString()});
            forgetCacheIndex();
            check.run();
        } finally {
            // The old value is restored, or the property removed if there was none, so later tests
            // in the same JVM do not see this temporary home.
            if (oldHome == null) System.clearProperty("ADVISOR_HOME"); else System.setProperty("ADVISOR_HOME", oldHome);
            forgetCacheIndex();
        }
    }

    @Test
    void loaderFindsAKeyThroughTheCacheFile() throws Exception {
        write("com/quarilix/p1cache/strings.properties", "Greeting=Hello {0}");
        withCache(() -> {
            NdStringsLoader loader = new NdStringsLoader(NdStringsCacheTest.class, "com.quarilix.p1cache");
            assertEquals("Hello cache", loader.format("Greeting", "cache"));
        });
    }

    @Test
    void bundleOfAnotherNameIsNotAnsweredFromTheCache() throws Exception {
        write("com/quarilix/p2cache/strings.properties", "Key=from strings");
        withCache(() -> {
            // This loader asks for the bundle named keys and is given its contents as bytes. It
            // must answer from those bytes, even though the cache holds a strings bundle for the
            // same package.
            NdStringsLoader loader = new NdStringsLoader(NdStringsCacheTest.class, "com.quarilix.p2cache", "keys",
                    false, false, "Key=from keys".getBytes());
            assertEquals("from keys", loader.get("Key"));
            // A plain loader for the same package must still get the strings value from the cache.
            assertEquals("from strings", new NdStringsLoader(NdStringsCacheTest.class, "com.quarilix.p2cache").get("Key"));
        });
    }

    @Test
    void stringsPropertiesOutsideThePackagesDoNotBreakTheCache() throws Exception {
        write("com/quarilix/p3cache/strings.properties", "Key=from cache");
        // A strings.properties outside the packages under test sits in the same tree, and the
        // package's own bundle must still be found.
        write("other/strings.properties", "Other=elsewhere");
        withCache(() -> assertEquals("from cache",
            new NdStringsLoader(NdStringsCacheTest.class, "com.quarilix.p3cache").get("Key")));
    }
}
