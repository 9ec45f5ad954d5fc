package com.quarilix.objects.xml.stax;

import java.io.Reader;
import java.io.Writer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Interface to abstract APIs for creating STAX parsers.
 */
public interface StAXFactory {
	/**
	 * Creates an XMLStreamReader from an input Reader
	 */
	public XMLStreamReader createReader(Reader in, boolean validating) throws XMLStreamException;
	/**
	 * Creates an XMLStreamReader from an input Reader
	 */
	public XMLStreamReader createReaderWithProperties(Reader in, String[] properties, Object[] values) throws XMLStreamException;


	/**
	 * Creates an XMLStreamWriter from an output Writer
	 */
	public XMLStreamWriter createWriter(Writer out) throws XMLStreamException;
} // StAXFactory
