/*
 * Runs NdAdvisorTwoFiveToThreeConverter.main on a Java source file and on a zip holding one, with
 * output captured through NdUtilToolsTest.out, then checks that each was rewritten where it lay.
 * For the source file the old package prefix is mapped to the new one, some class names move to
 * other packages, and an import is added. For the zip, the rewritten entry must still be stored
 * rather than deflated.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdAdvisorTwoFiveToThreeConverterTest {

    @TempDir
    Path dir;

    @Test
    void rewritesPackagesAndAddsImportsInPlace() throws Exception {
        // The lines cover a package declaration, a wildcard import, a fully qualified type, and a
        // class path in slash form inside a string.
        Path source = Files.write(dir.resolve("A.java"), Arrays.asList(
            "package COM.neurondata.sample;",
            "import COM.neurondata.engines.rules.*;",
            "class A { COM.neurondata.engines.rules.NdTimestamp t; String r = \"COM/neurondata/engines/rules/NdValueException\"; }"));
        String printed = NdUtilToolsTest.out(() -> NdAdvisorTwoFiveToThreeConverter.main(new String[] {source.toString()}));
        assertTrue(printed.startsWith("Converted "), printed);
        List<String> lines = Files.readAllLines(source);
        // COM.neurondata becomes com.quarilix, the qualified NdTimestamp goes to
        // com.quarilix.objects.java, the slash path of NdValueException goes to com/quarilix/util,
        // and an import of com.quarilix.util.* follows the existing import.
        assertEquals(Arrays.asList(
            "package com.quarilix.sample;",
            "import com.quarilix.engines.rules.*;",
            "import com.quarilix.util.*;",
            "class A { com.quarilix.objects.java.NdTimestamp t; String r = \"com/quarilix/util/NdValueException\"; }"), lines);
    }

    @Test
    void rewritesAStoredSingleEntryZipInPlace() throws Exception {
        Path zip = dir.resolve("A.zip");
        byte[] text = "import COM.neurondata.sample.B;\n".getBytes(StandardCharsets.UTF_8);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
            ZipEntry entry = new ZipEntry("A.java");
            // For a STORED entry, ZipOutputStream needs the size and CRC before putNextEntry and
            // throws without them.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(text.length);
            CRC32 crc = new CRC32();
            crc.update(text);
            entry.setCrc(crc.getValue());
            out.putNextEntry(entry);
            out.write(text);
        }
        String printed = NdUtilToolsTest.out(() -> NdAdvisorTwoFiveToThreeConverter.main(new String[] {zip.toString()}));
        assertTrue(printed.startsWith("Converted "), printed);
        try (ZipFile converted = new ZipFile(zip.toFile())) {
            ZipEntry entry = converted.getEntry("A.java");
            assertEquals(ZipEntry.STORED, entry.getMethod());
            // The line ends with the platform's separator rather than the "\n" that was written,
            // so the converter writes each line with the platform separator.
            assertEquals("import com.quarilix.sample.B;" + System.lineSeparator(),
                new String(converted.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
