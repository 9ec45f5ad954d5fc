/*
 * Checks that FileIO.readAllBytes gives back a file's bytes exactly and in order when the stream
 * is longer than the starting buffer size passed in.
 */
package com.quarilix.objects.java5;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileIOTest {

    @Test
    void streamLongerThanFirstBufferIsReadOnce(@TempDir Path dir) throws Exception {
        // 300 bytes against a buffer size of 100 makes the reader go past its first buffer; byte i
        // holds (byte) i, so 256 to 299 wrap to 0 to 43.
        byte[] content = new byte[300];
        for (int i = 0; i < content.length; i++)
            content[i] = (byte) i;
        Path file = Files.write(dir.resolve("data.bin"), content);
        try (FileInputStream in = new FileInputStream(file.toFile())) {
            assertArrayEquals(content, new FileIO().readAllBytes(in, 100));
        }
    }
}
