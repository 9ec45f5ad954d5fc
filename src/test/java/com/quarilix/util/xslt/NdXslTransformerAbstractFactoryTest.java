/*
 * Checks the XSLT factory given by NdXslTransformerAbstractFactory with a stylesheet read from a
 * reader, one compiled to templates from a file path, and a path that names no file.
 */
package com.quarilix.util.xslt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdXslTransformerAbstractFactoryTest {

    /**
     * Text output of the value of /a, so transforming <a>hi</a> gives exactly hi with no XML
     * declaration.
     */
    static final String XSL = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:output method='text'/><xsl:template match='/'><xsl:value-of select='/a'/></xsl:template>"
        + "</xsl:stylesheet>";

    @TempDir
    Path dir;

    @Test
    void transformsAndRefusesMissingStylesheet() throws Exception {
        NdXslTransformerFactory factory = NdXslTransformerAbstractFactory.getXslTransformerFactory();
        StringWriter out = new StringWriter();
        factory.newTransformer(new StringReader(XSL)).transform(new StringReader("<a>hi</a>"), out);
        assertEquals("hi", out.toString());

        Path xsl = Files.writeString(dir.resolve("t.xsl"), XSL);
        out = new StringWriter();
        factory.newTemplates(xsl.toString()).newTransformer().transform(new StringReader("<a>ho</a>"), out);
        assertEquals("ho", out.toString());

        // A missing stylesheet must be reported as NdXslTransformationException when the
        // transformer is created, before any transform runs.
        assertThrows(NdXslTransformationException.class,
            () -> factory.newTransformer(dir.resolve("missing.xsl").toString()));
    }
}
