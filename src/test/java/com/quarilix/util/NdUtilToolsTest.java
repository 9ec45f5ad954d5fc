/*
 * Runs four command-line tools on files in a temporary folder or on arguments, and checks what
 * they write or print. The static out helper swaps System.out for a UTF-8 buffer, runs the code,
 * restores the stream in finally and returns what was printed; NdPasswordTest and
 * NdProductInfoDisplayTest use it too. The jar helper writes a zip file from alternating entry
 * names and contents.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jar merger, the native/UTF-8 converter, the hex encoder and the unique-id generator. */
class NdUtilToolsTest {

    @TempDir
    Path dir;

    interface Run { void run() throws Exception; }

    static String out(Run run) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // UTF-8 is used both for the PrintStream and for toString, so non-ASCII output such as é
        // survives whatever the platform's default charset is.
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            run.run();
        } finally {
            System.setOut(old);
        }
        return bytes.toString("UTF-8");
    }

    private Path jar(String name, String... entries) throws Exception {
        Path path = dir.resolve(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path.toFile()))) {
            // Entries come as name and content pairs, so i steps by two, and callers must pass an
            // even count.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return path;
    }

    @Test
    void jarMergerKeepsEveryEntryAndTheFirstJarWins() throws Exception {
        Path first = jar("1.jar", "a.txt", "a1", "b.txt", "b1");
        Path second = jar("2.jar", "a.txt", "a2", "c.txt", "c2");
        Path merged = dir.resolve("out.jar");
        // The output jar comes first, then the inputs. a.txt is in both inputs and must keep the
        // first jar's a1. With b.txt and c.txt added, the merged jar holds three entries.
        NdJarMerger.main(new String[] {merged.toString(), first.toString(), second.toString()});
        try (ZipFile zip = new ZipFile(merged.toFile())) {
            assertEquals(3, zip.size());
            assertEquals("a1", new String(zip.getInputStream(zip.getEntry("a.txt")).readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(zip.getEntry("c.txt") != null);
        }
    }

    @Test
    void jarMergerFailsOnAnInputItCannotRead() throws Exception {
        Path first = jar("1.jar", "a.txt", "a1");
        Path merged = dir.resolve("out.jar");
        // An input that does not exist must raise IOException and must not be skipped.
        assertThrows(IOException.class, () -> NdJarMerger.main(
            new String[] {merged.toString(), first.toString(), dir.resolve("missing.jar").toString()}));
    }

    @Test
    void native2Utf8ConvertsAndReverses() throws Exception {
        Path in = dir.resolve("in.txt");
        // The input is written in the platform charset with a CRLF ending and no final newline.
        // The expected UTF-8 output drops the CR and adds a newline after the last line.
        Files.write(in, "café\r\nend".getBytes(Charset.defaultCharset()));
        Path utf8 = dir.resolve("utf8.txt");
        new NdNative2UTF8(new String[] {in.toString(), utf8.toString()});
        assertEquals("café\nend\n", new String(Files.readAllBytes(utf8), StandardCharsets.UTF_8));
        Path back = dir.resolve("back.txt");
        // -reverse turns the UTF-8 file back into the platform charset and keeps the plain newline
        // endings.
        new NdNative2UTF8(new String[] {"-reverse", utf8.toString(), back.toString()});
        assertEquals("café\nend\n", new String(Files.readAllBytes(back), Charset.defaultCharset()));
    }

    @Test
    void encodeDecodePrintsUtf8HexAndBack() throws Exception {
        // h is 0x68, and é encodes in UTF-8 as the two bytes C3 A9, so the upper-case hex is
        // 68C3A9.
        assertTrue(out(() -> NdEncodeDecodeUtil.main(new String[] {"-encode", "hé"})).contains("68C3A9"));
        assertTrue(out(() -> NdEncodeDecodeUtil.main(new String[] {"-decode", "68C3A9"})).contains("hé"));
    }

    @Test
    void guidGeneratorPrintsANewIdInTheRadix() throws Exception {
        // doExecute returns 0 on success. With -radix 16 the printed id must be made only of
        // upper-case hex digits, and two runs must give different ids.
        String first = out(() -> assertEquals(0, new NdGUIDGenerator(new String[] {"-radix", "16"}).doExecute())).trim();
        String second = out(() -> new NdGUIDGenerator(new String[] {"-radix", "16"}).doExecute()).trim();
        assertTrue(first.matches("[0-9A-F]+"), first);
        assertNotEquals(first, second);
    }

    @Test
    void guidGeneratorHelpPrintsTheUsage() throws Exception {
        // -help also returns 0 and prints a usage line that names the class and the -radix option.
        String usage = out(() -> assertEquals(0, new NdGUIDGenerator(new String[] {"-help"}).doExecute()));
        assertTrue(usage.startsWith("Usage: java com.quarilix.util.NdGUIDGenerator"), usage);
        assertTrue(usage.contains("-radix"), usage);
    }
}
