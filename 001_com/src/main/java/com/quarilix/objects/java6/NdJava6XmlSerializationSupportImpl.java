/*
 * Serializes a DOM Document to a string through the DOM Load and Save API, with the implementation
 * obtained from DOMImplementationRegistry. Output goes to a StringWriter with UTF-8 declared and
 * an XML declaration turned on. Pretty printing and keeping default content are applied only when
 * the serializer reports it accepts them.
 */
package com.quarilix.objects.java6;

import com.quarilix.util.NdWrappedIOException;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class NdJava6XmlSerializationSupportImpl
	implements NdXmlSerializationSupport {

	@Override
	public String writeToString (final Document document, final boolean prettyPrint)
		throws IOException {
		final DOMImplementationRegistry registry;
		try {
			registry = DOMImplementationRegistry.newInstance ();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// Checked exceptions from creating the registry are wrapped in NdWrappedIOException,
			// while runtime exceptions are rethrown unchanged.
			throw new NdWrappedIOException (e);
		}

		// Requesting the "LS" feature selects an implementation supporting Load and Save, which
		// this cast relies on.
		final DOMImplementationLS domImpl =
			(DOMImplementationLS) registry.getDOMImplementation ("LS");
		final LSSerializer serializer = domImpl.createLSSerializer ();
		final StringWriter stringWriter = new StringWriter ();
		final LSOutput output = domImpl.createLSOutput ();
		output.setEncoding ("UTF-8");
		// Because a character stream is set, no bytes are encoded, and "UTF-8" only sets the
		// encoding named in the declaration.
		output.setCharacterStream (stringWriter);

		final DOMConfiguration config = serializer.getDomConfig ();
		final String FORMAT_PRETTY_PRINT = "format-pretty-print";
		final Boolean PRETTY_PRINT_BOOLEAN = (prettyPrint ? Boolean.TRUE : Boolean.FALSE);
		// canSetParameter is checked first because setParameter throws a DOMException for
		// unsupported values.
		if (config.canSetParameter (FORMAT_PRETTY_PRINT, PRETTY_PRINT_BOOLEAN)) {
			config.setParameter (FORMAT_PRETTY_PRINT, PRETTY_PRINT_BOOLEAN);
		}
		config.setParameter ("xml-declaration", Boolean.TRUE);

		// Keep default content in the output where the serializer allows it.
		final String DISCARD_DEFAULT_CONTENT = "discard-default-content";
		final Boolean DISCARD_DEFAULT_CONTENT_BOOLEAN = Boolean.FALSE;
		if (config.canSetParameter (DISCARD_DEFAULT_CONTENT, DISCARD_DEFAULT_CONTENT_BOOLEAN)) {
			config.setParameter (DISCARD_DEFAULT_CONTENT, DISCARD_DEFAULT_CONTENT_BOOLEAN);
		}

		serializer.write (document, output);

		return stringWriter.getBuffer ().toString ();
	}
}
