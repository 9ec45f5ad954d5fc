/*
 * Parses FSML from a file URI or an input stream into a DOM Document, creating a fresh default
 * DocumentBuilder on each call. Both overloads install a resolver that answers every external
 * entity or DTD lookup with empty input, so parsing never needs the referenced files.
 */
package com.ellelin.decmethod.fsml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FSMLJavaSourceFactory extends FSMLSourceFactory {

    public Document loadFsml(String fileName) throws ParserConfigurationException, IOException,
            SAXException {

        Document document = null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        DocumentBuilder parser;

        parser = factory.newDocumentBuilder();

        parser.setEntityResolver(new EmptyEntityResolver());

        // The string is taken as a URI, as DocumentBuilder.parse(String) requires; malformed XML
        // surfaces as SAXException.
        document = parser.parse(fileName);

        // Both branches return the same value, so the parsed document passes through unchanged.
        if (document == null) {
            return null;
        } else {
            return document;
        }
    }

    public Document loadFsml(InputStream inputStream) throws ParserConfigurationException,
            IOException, SAXException {

        Document document = null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        DocumentBuilder parser;

        parser = factory.newDocumentBuilder();

        parser.setEntityResolver(new EmptyEntityResolver());

        document = parser.parse(inputStream);

        if (document == null) {
            return null;
        } else {
            return document;
        }
    }

    // resolves every external entity to empty content
    private static class EmptyEntityResolver implements EntityResolver {
        public InputSource resolveEntity(String publicId, String systemId)
                throws SAXException, IOException {
            // A new empty stream is built on every call, because an InputSource stream is used up
            // once it has been read.
            return new InputSource(new ByteArrayInputStream(new byte[0]));
        }
    }

}
