/*
 * Checks that NdDynObjModelXMLSAXFactory reads XML into an NdDynObjModel and writes it back. The
 * first object takes its class name from the root element, and takes its properties from the
 * attribute and from repeated child elements. The written XML must read back to the same model.
 * assertCfg holds the shared checks, used both for the first read and for the reread. text()
 * accepts a property value either as a String or as an object carrying its text in "$value".
 */
package com.quarilix.dynobj.xml.sax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdDynObjModelXMLSAXFactoryTest {

    /**
     * Values come back either as a plain String or as an NdDynObjObject. For an object, the text
     * is read from its "$value" property and trimmed, so whitespace around element text is
     * ignored.
     */
    private static String text(Object value) throws Exception {
        return value instanceof NdDynObjObject
            ? ((NdDynObjObject) value).getPropertyValueAsString("$value").trim() : (String) value;
    }

    private static void assertCfg(NdDynObjModel model) throws Exception {
        NdDynObjObject root = model.getDynObjObjects()[0];
        assertEquals("Cfg", root.getDynObjClass().getName());
        assertEquals("x", text(root.getPropertyValue("name")));
        // Two Item elements form one property with a count of 2, read by index 0 and 1 in document
        // order.
        assertEquals(2, root.getPropertyCount("Item"));
        assertEquals("a", text(root.getPropertyValue("Item", 0)));
        assertEquals("b", text(root.getPropertyValue("Item", 1)));
    }

    @Test
    void readsXmlAndWritesItBack() throws Exception {
        NdDynObjModelXMLSAXFactory factory = new NdDynObjModelXMLSAXFactory();
        NdDynObjModel model = factory.newDynObjectModelFromXML(
            new StringBuffer("<Cfg name=\"x\"><Item>a</Item><Item>b</Item></Cfg>"));
        assertCfg(model);
        String xml = factory.newXMLDocumentFromDynObjectModel(model, null);
        // The internal "$value" name must not appear in the written XML.
        assertFalse(xml.contains("$value"), xml);
        assertCfg(factory.newDynObjectModelFromXML(new StringBuffer(xml)));
    }

    @Test
    void readsAFileInTheGivenEncoding(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("cfg.xml");
        // The bytes are written in ISO-8859-1, where é is one byte, so reading the name correctly
        // depends on the encoding passed at 303.
        Files.write(file, "<Cfg name=\"caf\u00e9\"><Item>a</Item><Item>b</Item></Cfg>".getBytes("ISO-8859-1"));
        NdDynObjModel model = new NdDynObjModelXMLSAXFactory().newDynObjectModelFromXML(file.toString(), "ISO-8859-1");
        assertEquals("caf\u00e9", text(model.getDynObjObjects()[0].getPropertyValue("name")));
    }
}
