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

    @Test
    void loaderFindsAKeyThroughTheCacheFile() throws Exception {
        Path bundle = dir.resolve("res/com/quarilix/p1cache/strings.properties");
        Files.createDirectories(bundle.getParent());
        Files.write(bundle, Arrays.asList("Greeting=Hello {0}"));
        Files.createDirectories(dir.resolve("home/lib"));
        String oldHome = System.getProperty("ADVISOR_HOME");
        System.setProperty("ADVISOR_HOME", dir.resolve("home").toString());
        try {
            NdStringsCache.main(new String[] {dir.resolve("res").toString()});
            forgetCacheIndex();
            NdStringsLoader loader = new NdStringsLoader(NdStringsCacheTest.class, "com.quarilix.p1cache");
            assertEquals("Hello cache", loader.format("Greeting", "cache"));
        } finally {
            if (oldHome == null) System.clearProperty("ADVISOR_HOME"); else System.setProperty("ADVISOR_HOME", oldHome);
            forgetCacheIndex();
        }
    }

    @Test
    void bundleOfAnotherNameIsNotAnsweredFromTheCache() throws Exception {
        Path bundle = dir.resolve("res/com/quarilix/p2cache/strings.properties");
        Files.createDirectories(bundle.getParent());
        Files.write(bundle, Arrays.asList("Key=from strings"));
        Files.createDirectories(dir.resolve("home/lib"));
        String oldHome = System.getProperty("ADVISOR_HOME");
        System.setProperty("ADVISOR_HOME", dir.resolve("home").toString());
        try {
            NdStringsCache.main(new String[] {dir.resolve("res").toString()});
            forgetCacheIndex();
            NdStringsLoader loader = new NdStringsLoader(NdStringsCacheTest.class, "com.quarilix.p2cache", "keys",
                    false, false, "Key=from keys".getBytes());
            assertEquals("from keys", loader.get("Key"));
            assertEquals("from strings", new NdStringsLoader(NdStringsCacheTest.class, "com.quarilix.p2cache").get("Key"));
        } finally {
            if (oldHome == null) System.clearProperty("ADVISOR_HOME"); else System.setProperty("ADVISOR_HOME", oldHome);
            forgetCacheIndex();
        }
    }

    @Test
    void stringsPropertiesOutsideThePackagesDoNotBreakTheCache() throws Exception {
        Path bundle = dir.resolve("res/com/quarilix/p3cache/strings.properties");
        Path other = dir.resolve("res/other/strings.properties");
        Files.createDirectories(bundle.getParent());
        Files.createDirectories(other.getParent());
        Files.write(bundle, Arrays.asList("Key=from cache"));
        Files.write(other, Arrays.asList("Other=elsewhere"));
        Files.createDirectories(dir.resolve("home/lib"));
        String oldHome = System.getProperty("ADVISOR_HOME");
        System.setProperty("ADVISOR_HOME", dir.resolve("home").toString());
        try {
            NdStringsCache.main(new String[] {dir.resolve("res").toString()});
            forgetCacheIndex();
            assertEquals("from cache", new NdStringsLoader(NdStringsCacheTest.class, "com.quarilix.p3cache").get("Key"));
        } finally {
            if (oldHome == null) System.clearProperty("ADVISOR_HOME"); else System.setProperty("ADVISOR_HOME", oldHome);
            forgetCacheIndex();
        }
    }
}
