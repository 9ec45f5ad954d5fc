package com.quarilix.objects.java6;

import java.io.IOException;

import org.w3c.dom.Document;

/**
 * Methods used to abstract out differences between how XML is written
 * in pre-Java 6 and Java 6.
 */
public interface NdXmlSerializationSupport {

	/**
	 * Writes an XML document to a string.
	 *
	 * @param document the document to write.
	 * @param prettyPrint <code>true</code> if the output is to be pretty printed and
	 *  <code>false</code> if it is not.
	 *
	 * @return the string containing the XML document.
	 *
	 * @throws IOException if there is an error writing the document.
	 */
	String writeToString (Document document, boolean prettyPrint)
		throws IOException;
}
