/*
 * Checks that VbrXmlBuilder and VbrXmlGenerator, each given the same registry file written into a
 * JUnit temporary directory, produce XML with the expected CLASS element and type library file
 * name.
 */
package com.quarilix.objects.com;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VbrXmlTest {

    @TempDir
    Path dir;

    /**
     * An interface's type library line comes before the first class, and the file name ends in
     * ".VBR"; both builders still give the package element.
     */
    @Test
    void registryFileGivesThePackageElement() throws Exception {
        // The same CLSID is repeated in every class-registry line, so these lines all describe one
        // class.
        String clsid = "{11111111-2222-3333-4444-555555555555}";
        Path vbr = Files.write(dir.resolve("Beans.VBR"), Arrays.asList(
            "VB5SERVERINFO",
            "VERSION=1.0.0",
            "HKEY_CLASSES_ROOT\\Interface\\{66666666-7777-8888-9999-000000000000}\\TypeLib = {AAAAAAAA-BBBB-CCCC-DDDD-EEEEEEEEEEEE}",
            "HKEY_CLASSES_ROOT\\Beans.Widget\\CLSID = " + clsid,
            "HKEY_CLASSES_ROOT\\CLSID\\" + clsid + "\\ProgID = Beans.Widget",
            "HKEY_CLASSES_ROOT\\CLSID\\" + clsid + "\\InprocServer32\\\"JavaClass\" = beans.Widget",
            "HKEY_CLASSES_ROOT\\CLSID\\" + clsid + "\\TypeLib = {AAAAAAAA-BBBB-CCCC-DDDD-EEEEEEEEEEEE}"));

        String xml = new VbrXmlBuilder(vbr.toString()).buildXml("1.0", "");
        // The JavaClass value beans.Widget must appear as CLASS NAME Widget.class.
        assertTrue(xml.contains("<CLASS NAME=\"Widget.class\""), xml);
        // The type library must be named beans/Beans.tlb.
        assertTrue(xml.contains("FILENAME=\"beans/Beans.tlb\""), xml);

        // The generator reads the same file and must give the same two elements.
        xml = new VbrXmlGenerator(vbr.toString()).generateXml("1.0", "");
        assertTrue(xml.contains("<CLASS NAME=\"Widget.class\""), xml);
        assertTrue(xml.contains("FILENAME=\"beans/Beans.tlb\""), xml);
    }
}
