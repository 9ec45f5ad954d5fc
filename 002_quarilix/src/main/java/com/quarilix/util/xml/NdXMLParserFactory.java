package com.quarilix.util.xml;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.xml.stax.StAXSupport;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * This is a class that makes it easy to create and use XML parsers in a
 * number of different environments and manners under .NET (C#) and under
 * Java. The idea is to have one class perform the search of possible
 * parsers/readers and have it returned for use. The system or java property
 * nd.org.xml.sax.parser may specify a particular parser to use if desired.
 */
public class NdXMLParserFactory {

	/**
	 * Creates a new XML SAX 1.0 parser, trying a non-validating parser first
	 * and a validating parser otherwise.
	 * 
	 * @throws RuntimeException
	 *             if no XML Parser instance could be created.
	 * @return A Parser instance
	 */
	public static Parser newXMLParser() {
		Parser p = null;
		String id = null;
		try {
			// The nd. prefixed property is checked before the standard SAX property. A bad class
			// name is fatal and does not fall back to the search below.
			id = NdSystemProperties
					.getSystemProperty("nd.org.xml.sax.parser");
			if (id == null) {
				id = NdSystemProperties
						.getSystemProperty("org.xml.sax.parser");
			}
			if (id != null) {
				Class c = Class.forName(id);
				p = (Parser) c.newInstance();
			}
		} catch (ClassNotFoundException e) {
			throw new NdWrappedRuntimeException(NdStrings.getMessage(
					"UnableToLoadXMLParserFromSystemProperty", id), e);
		} catch (Exception e) {
			throw new NdWrappedRuntimeException(NdStrings.getMessage(
					"UnableToLoadXMLParserFromSystemProperty", id), e);
		}
		StringBuffer errorOutput = new StringBuffer();
		// Non-validating candidates are tried first. Validating ones are tried only if none of
		// them could be created, so errorOutput may hold failures from both searches.
		if (p == null) {
			p = createNonValidatingParser(errorOutput);
		}
		if (p == null) {
			p = createValidatingParser(errorOutput);
		}
		if (p == null) {
			throw new RuntimeException(NdStrings.getMessage(
					"UnableToLoadXMLParser", errorOutput));
		}
		return p;
	}

	/**
	 * Helper method to create a validating parser
	 * 
	 * @param errorOutput
	 *            the StringBuffer to append errors or exceptions to
	 * @return A Parser, or null if none could be obtained
	 */
	private static Parser createValidatingParser(StringBuffer errorOutput) {
		Parser result = null;
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			try {
				result = (Parser) Class.forName(
						"com.quarilix.objects.xml.sax.dotnet.NdDotNETSAXParser")
						.newInstance();
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		if (result == null) {
			try {
				Class sparser = Class
						.forName("org.apache.xerces.parsers.SAXParser");
				result = (Parser) sparser.newInstance();
				// Once Xerces is instantiated, any failure while configuring it discards the
				// instance and moves on to the next candidate. This does not apply to the optional
				// features below.
				try {
					Method setFeature = sparser.getMethod("setFeature",
							new Class[] {
									(stringClass == null ? (stringClass = classForName("java.lang.String"))
											: stringClass), boolean.class });
					setFeature.invoke(
							result,
							new Object[] {
									"http://xml.org/sax/features/validation",
									Boolean.TRUE });
					// These Xerces-specific features sit in their own try so that a parser without
					// them is still kept. The validation feature above is required.
					try {
						setFeature.invoke(
								result,
								new Object[] {
										"http://apache.org/xml/features/allow-java-encodings",
										Boolean.TRUE });
						setFeature
								.invoke(
										result,
										new Object[] {
												"http://apache.org/xml/features/validation/dynamic",
												Boolean.TRUE });
					} catch (Exception f) {
						// optional features, ignored if not supported
					}
					setEntityFeatures(sparser, result, true);
				} catch (InvocationTargetException e) {
					// For a reflective call, the real cause is the target exception. Outside debug
					// mode only its message is recorded.
					appendErrorMessage(errorOutput, e.getTargetException()
							.getMessage(), e);
					result = null;
				} catch (Exception e) {
					appendException(errorOutput, e);
					result = null;
				}
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		// This fallback order is Xerces, IBM, Sun, then JAXP. The first candidate that
		// instantiates wins.
		if (result == null) {
			try {
				result = (Parser) Class.forName(
						"com.ibm.xml.parsers.ValidatingSAXParser")
						.newInstance();
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		if (result == null) {
			try {
				result = (Parser) Class.forName(
						"com.sun.xml.parser.ValidatingParser")
						.newInstance();
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		if (result == null) {
			result = createParserFromSAXParser(errorOutput, true);
		}
		return result;
	}

	/**
	 * Creates a new XML SAX 1.0 parser for use with a validating parser.
	 * 
	 * @throws RuntimeException
	 *             if no XML Parser instance could be created.
	 * @return A Parser instance
	 */
	public static Parser newValidatingXMLParser() {
		Parser p = null;
		String id = null;
		try {
			id = NdSystemProperties
					.getSystemProperty("nd.org.xml.sax.parser");
			if (id == null) {
				id = NdSystemProperties
						.getSystemProperty("org.xml.sax.parser");
			}
			if (id != null) {
				Class c = Class.forName(id);
				p = (Parser) c.newInstance();
			}
		} catch (ClassNotFoundException e) {
			throw new NdWrappedRuntimeException(NdStrings.getMessage(
					"UnableToLoadXMLParserFromSystemProperty", id), e);
		} catch (Exception e) {
			throw new NdWrappedRuntimeException(NdStrings.getMessage(
					"UnableToLoadXMLParserFromSystemProperty", id), e);
		}
		StringBuffer errorOutput = new StringBuffer();
		if (p == null) {
			p = createValidatingParser(errorOutput);
		}
		if (p == null) {
			throw new RuntimeException(NdStrings.getMessage(
					"UnableToLoadXMLParser", errorOutput));
		}
		return p;
	}

	/**
	 * Returns a new SAX XMLReader
	 * 
	 * @return an XMLReader
	 */
	public static XMLReader newXMLReader() {
		// first try to create a non-validating one
		// if that does not work, try to create a validating one
		try {
			// Any exception from the non-validating attempt is swallowed, including one caused by
			// a bad property class name. The validating attempt then repeats the same property
			// lookup and throws its own error.
			return createXMLReader(false);
		} catch (Exception e) {
			// ignored, so try to create a validating one
			return createXMLReader(true);
		}
	}

	/**
	 * Creates a new XML SAX Reader for use with non-validating readers.
	 * 
	 * @throws RuntimeException
	 *             if no XML Reader instance could be created.
	 * @return A XMLReader instance
	 */
	public static XMLReader newNonValidatingXMLReader() {
		return createXMLReader(false);
	}

	/**
	 * Creates a new XML SAX Reader for use with validating readers.
	 * 
	 * @throws RuntimeException
	 *             if no XML Reader instance could be created.
	 * @return A XMLReader instance
	 */
	public static XMLReader newValidatingXMLReader() {
		return createXMLReader(true);
	}

	/**
	 * Creates a new XML SAX reader.
	 * 
	 * @param validating
	 *            whether or not the parser should validate or not
	 * @throws RuntimeException
	 *             if no XML Reader instance could be created.
	 * @return An XMLReader instance
	 */
	private static XMLReader createXMLReader(boolean validating) {
		XMLReader result = null;
		String id = null;
		try {
			// The nd. prefixed property wins over the standard SAX driver property. A named class
			// that cannot be loaded or instantiated throws right away instead of falling back.
			id = NdSystemProperties
					.getSystemProperty("nd.org.xml.sax.driver");
			if (id == null) {
				id = NdSystemProperties
						.getSystemProperty("org.xml.sax.driver");
			}
			if (id != null) {
				Class c = Class.forName(id);
				result = (XMLReader) c.newInstance();
			}
		} catch (ClassNotFoundException e) {
			throw new NdWrappedRuntimeException(NdStrings.getMessage(
					"UnableToLoadXMLReaderFromSystemProperty", id), e);
		} catch (Exception e) {
			throw new NdWrappedRuntimeException(NdStrings.getMessage(
					"UnableToLoadXMLReaderFromSystemProperty", id), e);
		}
		// This buffer is only filled from the .NET attempt onward. A failure of the class named by
		// a property has already thrown.
		StringBuffer errorOutput = new StringBuffer();
		// When .NET support is enabled, this replaces any reader that was already created from a
		// system property.
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			try {
				result = (XMLReader) Class.forName(
						"com.quarilix.objects.xml.sax.dotnet.NdDotNETSAXParser")
						.newInstance();
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		if (result == null) {
			result = createXMLReaderFromSAXParser(errorOutput, validating);
		}
		if (result == null) {
			throw new RuntimeException(NdStrings.getMessage(
					"UnableToLoadXMLParser", errorOutput));
		}
		return result;
	}

	/**
	 * Helper method to append an exception to an output buffer
	 * 
	 * @param sb
	 *            the buffer to append to
	 * @param e
	 *            the exception to display
	 */
	private static void appendException(StringBuffer sb, Exception e) {
		// Every entry starts on a new line, so a combined message lists one failure per line.
		sb.append("\n");
		if (NdSystemProperties.isDebugModeEnabled()) {
			sb.append(NdWrappedExceptionSupport.getStackTrace(e));
		} else {
			sb.append(NdWrappedExceptionSupport.toString(e));
		}
	}

	/**
	 * Helper method to append an error message to an output buffer
	 * 
	 * @param sb
	 *            the buffer to append to
	 * @param message
	 *            the error message to append
	 */
	private static void appendErrorMessage(StringBuffer sb, String message, Exception e) {
		sb.append("\n");
		// In debug mode the full stack trace of the wrapping exception is written, and the message
		// argument is ignored.
		if (NdSystemProperties.isDebugModeEnabled()) {
			sb.append(NdWrappedExceptionSupport.getStackTrace(e));
		} else {
			sb.append(message);
		}
	}

	/**
	 * Helper method to create a non-validating parser
	 * 
	 * @param errorOutput
	 *            the StringBuffer to append errors or exceptions to
	 * @return A Parser, or null if none could be obtained
	 */
	private static Parser createNonValidatingParser(StringBuffer errorOutput) {
		Parser result = null;
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			try {
				result = (Parser) Class.forName(
						"com.quarilix.objects.xml.sax.dotnet.NdDotNETSAXParser")
						.newInstance();
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		if (result == null) {
			try {
				Class sparser = Class
						.forName("org.apache.xerces.parsers.SAXParser");
				result = (Parser) sparser.newInstance();
				try {
					Method setFeature = sparser
							.getMethod(
									"setFeature",
									new Class[] {
											(stringClass == null ? (stringClass = classForName("java.lang.String"))
													: stringClass),
											boolean.class });
					setFeature.invoke(result, new Object[] {
							"http://xml.org/sax/features/validation",
							Boolean.FALSE });
					setEntityFeatures(sparser, result, false);
				} catch (InvocationTargetException e) {
					appendErrorMessage(errorOutput, e.getTargetException()
							.getMessage(), e);
					result = null;
				} catch (Exception e) {
					appendException(errorOutput, e);
					result = null;
				}
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		if (result == null) {
			try {
				result = (Parser) Class.forName(
						"com.ibm.xml.parsers.SAXParser")
						.newInstance();
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		if (result == null) {
			try {
				result = (Parser) Class.forName(
						"com.sun.xml.parser.Parser")
						.newInstance();
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		// The non-validating search has one more candidate than the validating one before falling
		// back to JAXP.
		if (result == null) {
			try {
				result = (Parser) Class.forName(
						"com.microstar.xml.SAXDriver")
						.newInstance();
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		if (result == null) {
			result = createParserFromSAXParser(errorOutput, false);
		}
		return result;
	}

	/**
	 * Helper method to create a new parser from the SAXParserFactory (JAXP)
	 * subsystem if available.
	 * 
	 * @param errorOutput
	 *            the StringBuffer to append errors or exceptions to
	 * @param validating
	 *            Whether or not the parser should be validating or not
	 * @return A SAXParser or null if none could be obtained
	 */
	private static Object createSAXParser(StringBuffer errorOutput,
			boolean validating) {
		Object parser = null;
		Class sparserFactory = null;
		Object result = null;
		try {
			sparserFactory = Class
					.forName("javax.xml.parsers.SAXParserFactory");
		} catch (Exception e) {
			appendException(errorOutput, e);
		}
		if (sparserFactory != null) {
			try {
				Method newInstance = sparserFactory.getMethod("newInstance",
						new Class[0]);
				// newInstance is static, so it is invoked with a null target. The classes are
				// reached through reflection, so this also works where JAXP is not present.
				parser = newInstance.invoke(null, new Object[0]);
				Method setValidating = sparserFactory.getMethod(
						"setValidating", new Class[] { boolean.class });
				setValidating.invoke(parser,
						new Object[] { new Boolean(validating) });
				// Entity features go on the factory before newSAXParser, so that the parser it
				// creates inherits them.
				setEntityFeatures(sparserFactory, parser, validating);
				Method newSAXParser = sparserFactory.getMethod("newSAXParser",
						new Class[0]);
				result = newSAXParser.invoke(parser, new Object[0]);
			} catch (InvocationTargetException e) {
				appendErrorMessage(errorOutput, e.getTargetException()
						.getMessage(), e);
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		return result;
	}

	/**
	 * Create a new XMLReader from JAXP SAXParser
	 * 
	 * @param errorOutput
	 *            buffer to append exceptions to
	 * @param validating
	 *            whether or not the parser should validate or not
	 * @return An XMLReader, or null if none could be obtained
	 */
	private static XMLReader createXMLReaderFromSAXParser(
			StringBuffer errorOutput, boolean validating) {
		XMLReader result = null;
		Object saxParser = null;
		Class sparser = null;
		try {
			sparser = Class.forName("javax.xml.parsers.SAXParser");
			saxParser = createSAXParser(errorOutput, validating);
		} catch (Exception e) {
			appendException(errorOutput, e);
		}
		// Both checks are needed. A failure of the class lookup, or of createSAXParser, each
		// leaves one of them null.
		if (sparser != null && saxParser != null) {
			try {
				Method getParser = sparser.getMethod("getXMLReader",
						new Class[0]);
				result = (XMLReader) getParser.invoke(saxParser, new Object[0]);
			} catch (InvocationTargetException e) {
				appendErrorMessage(errorOutput, e.getTargetException()
						.getMessage(), e);
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		return result;
	}

	/**
	 * Create a new parser from JAXP SAXParser
	 * 
	 * @param errorOutput
	 *            buffer to append exceptions to
	 * @param validating
	 *            whether or not the parser should validate or not
	 * @return A Parser, or null if none could be obtained
	 */
	private static Parser createParserFromSAXParser(StringBuffer errorOutput,
			boolean validating) {
		Parser result = null;
		Object saxParser = null;
		Class sparser = null;
		try {
			sparser = Class.forName("javax.xml.parsers.SAXParser");
			saxParser = createSAXParser(errorOutput, validating);
		} catch (Exception e) {
			appendException(errorOutput, e);
		}
		if (sparser != null && saxParser != null) {
			try {
				Method getParser = sparser.getMethod("getParser",
						new Class[0]);
				result = (Parser) getParser.invoke(saxParser, new Object[0]);
			} catch (InvocationTargetException e) {
				appendErrorMessage(errorOutput, e.getTargetException()
						.getMessage(), e);
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		return result;
	}

	/**
	 * Creates a new XML SAX 1.0 parser for use with a non-validating parser.
	 * 
	 * @throws RuntimeException
	 *             if no XML Parser instance could be created.
	 * @return A Parser instance
	 */
	public static Parser newNonValidatingXMLParser() {
		Parser xmlParser = null;
		String idString = null;
		try {
			idString = NdSystemProperties
					.getSystemProperty("nd.org.xml.sax.parser");
			if (idString == null) {
				idString = NdSystemProperties
						.getSystemProperty("org.xml.sax.parser");
			}
			if (idString != null) {
				Class parserClass = Class.forName(idString);
				xmlParser = (Parser) parserClass.newInstance();
			}
		} catch (ClassNotFoundException e) {
			throw new NdWrappedRuntimeException(NdStrings.getMessage(
					"UnableToLoadXMLParserFromSystemProperty", idString), e);
		} catch (Exception e) {
			throw new NdWrappedRuntimeException(NdStrings.getMessage(
					"UnableToLoadXMLParserFromSystemProperty", idString), e);
		}
		StringBuffer errorOutput = new StringBuffer();
		if (xmlParser == null) {
			xmlParser = createNonValidatingParser(errorOutput);
		}
		if (xmlParser == null) {
			throw new RuntimeException(NdStrings.getMessage(
					"UnableToLoadXMLParser", errorOutput));
		}
		return xmlParser;
	}

	/**
	 * Collects warnings, errors and fatal errors into the shared buffer instead of throwing, so
	 * they end up in the final failure message. A parse that only logs here can still return a
	 * document.
	 */
	private static class BufferErrorHandler implements org.xml.sax.ErrorHandler {
		private StringBuffer buffer;

		BufferErrorHandler(StringBuffer b) {
			buffer = b;
		}

		public void warning(SAXParseException e) {
			appendException(buffer, e);
		}

		public void error(SAXParseException e) {
			appendException(buffer, e);
		}

		public void fatalError(SAXParseException e) {
			appendException(buffer, e);
		}
	}

	/**
	 * Lazily cached Class objects for reflective lookups. They are unsynchronized, so concurrent
	 * callers may fill them twice with the same value.
	 */
	static Class stringClass = null;
	static Class errorHandlerClass = null;
	static Class inputSourceClass = null;

	private static Document parseDOMWithParser(String parserClassName,
			InputSource in, StringBuffer errorOutput, boolean validating) {
		Document result = null;
		Object domParser = null;
		Class parserClass = null;
		try {
			parserClass = Class.forName(parserClassName);
			domParser = parserClass.newInstance();
		} catch (Exception e) {
			appendException(errorOutput, e);
		}
		if (domParser != null) {
			// Entity features are set before the validation feature. For Xerces the validation
			// flag is then set explicitly after them.
			setEntityFeatures(parserClass, domParser, validating);
			// Only parsers from the Xerces package get the explicit validation feature and the
			// retry. Every other class is parsed once with its defaults.
			if (parserClassName
					.indexOf("org.apache.xerces.parsers") != -1) {
				try {
					Method setFeature = parserClass.getMethod("setFeature",
							new Class[] {
									(stringClass == null ? (stringClass = classForName("java.lang.String"))
											: stringClass), boolean.class });
					setFeature.invoke(domParser, new Object[] {
							"http://xml.org/sax/features/validation",
							new Boolean(validating) });
					result = parseWithParserObject(domParser, in, errorOutput);
					// This is a second try for non-validating parses only. Loading of the external
					// DTD is turned off and the same InputSource is parsed again. A stream that
					// the first try has already read cannot be read a second time.
					if (result == null && validating == false) {
						// This array is built but never used. The ternary inside it still caches
						// stringClass.
						Class[] parameterTypes = {
								(stringClass == null ? (stringClass = classForName("java.lang.String"))
										: stringClass), boolean.class };
						setFeature
								.invoke(
										domParser,
										new Object[] {
												"http://apache.org/xml/features/nonvalidating/load-external-dtd",
												new Boolean(false) });
						result = parseWithParserObject(domParser, in,
								errorOutput);
					}
				} catch (Exception e) {
					appendException(errorOutput, e);
				}
			} else {
				result = parseWithParserObject(domParser, in, errorOutput);
			}
		}
		return result;
	}

	private static Document parseWithParserObject(Object domParser,
			InputSource in, StringBuffer errorOutput) {
		Document result = null;
		Class parserClass = domParser.getClass();
		try {
			Method setErrorFeature = parserClass.getMethod("setErrorHandler",
					new Class[] { (errorHandlerClass == null ? (errorHandlerClass = classForName("org.xml.sax.ErrorHandler"))
							: errorHandlerClass) });
			// The handler writes into the caller's buffer, so parse diagnostics and load failures
			// are reported together.
			setErrorFeature.invoke(domParser, new Object[] { new BufferErrorHandler(
					errorOutput) });
			Method parse = parserClass
					.getMethod(
							"parse",
							new Class[] { (inputSourceClass == null ? (inputSourceClass = classForName("org.xml.sax.InputSource"))
									: inputSourceClass) });
			parse.invoke(domParser, new Object[] { in });
			Method getDoc = parserClass.getMethod("getDocument",
					new Class[0]);
			result = (Document) getDoc.invoke(domParser, new Object[0]);
		} catch (InvocationTargetException e) {
			appendErrorMessage(errorOutput, e.getTargetException().getMessage(), e);
		} catch (Exception e) {
			appendException(errorOutput, e);
		}
		return result;
	}

	/**
	 * Parse an input source with no SAX parser but with the .NET runtime only
	 * 
	 * @param in
	 *            the input source to parse
	 * @param errorOutput
	 *            the buffer to append exception or error information to
	 * @return a DOM Document or null if there was an error
	 */
	private static Document parseWithDotNETDOM(InputSource in,
			StringBuffer errorOutput) {
		Document result = null;
		NdDocumentBuilder parser = null;
		Object domParser = null;
		try {
			parser = (NdDocumentBuilder) Class.forName(
					"com.quarilix.objects.xml.dom.dotnet.NdDOMParser")
					.newInstance();
		} catch (Exception e) {
			appendException(errorOutput, e);
		}
		if (parser != null) {
			try {
				result = parser.parse(in);
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		return result;
	}

	/**
	 * Create a new DocumentBuilder from the JAXP DocumentBuilderFactory
	 * 
	 * @param errorOutput
	 *            the buffer to append exception stack traces or error info to
	 * @return a JAXP DocumentBuilder or null if none could be obtained
	 */
	private static Object createDocumentBuilder(StringBuffer errorOutput, boolean validating) {
		Class sparserFactory = null;
		try {
			sparserFactory = Class
					.forName("javax.xml.parsers.DocumentBuilderFactory");
		} catch (Exception e) {
			appendException(errorOutput, e);
		}
		if (sparserFactory != null) {
			try {
				Method newInstance = sparserFactory.getMethod("newInstance",
						new Class[0]);
				Object dbFactory;
				dbFactory = newInstance.invoke(null, new Object[0]);
				// Validation is only ever switched on here. A non-validating request keeps the
				// factory's default.
				if (validating) {
				    Method setValidating = sparserFactory.getMethod(
						"setValidating", new Class[] { boolean.class });
				    setValidating.invoke(dbFactory, new Object[] { Boolean.TRUE });
				}
				// Namespace awareness is always turned on for JAXP-built documents, whatever the
				// validating flag is.
				Method setNamespaceAwareFeature = sparserFactory
						.getMethod(
								"setNamespaceAware",
								new Class[] { boolean.class });
				setNamespaceAwareFeature.invoke(dbFactory,
						new Object[] { Boolean.TRUE });
				setEntityFeatures(sparserFactory, dbFactory, validating);
				Method newDocBuilder = sparserFactory.getMethod(
						"newDocumentBuilder", new Class[0]);
				Object docBuilder = newDocBuilder
						.invoke(dbFactory, new Object[0]);
				Method setErrorFeature = docBuilder.getClass().getMethod(
						"setErrorHandler",
						new Class[] { (errorHandlerClass == null ? (errorHandlerClass = classForName("org.xml.sax.ErrorHandler"))
								: errorHandlerClass) });
				setErrorFeature.invoke(docBuilder,
						new Object[] { new BufferErrorHandler(errorOutput) });
				// The returned builder already has the buffer-backed error handler installed.
				return docBuilder;
			} catch (InvocationTargetException e) {
				appendErrorMessage(errorOutput, e.getTargetException().getMessage(), e);
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		return null;
	}

	/**
	 * Parse an input source with the JAXP DocumentBuilder (JAXP)
	 * 
	 * @param in
	 *            the input source to parse
	 * @param errorOutput
	 *            the buffer to append exception or error information to
	 * @return a DOM Document or null if there was an error
	 */
	private static Document parseWithDocumentBuilder(InputSource in,
			StringBuffer errorOutput, boolean validating) {
		Document result = null;
		Object domParser = null;
		Class parserClass = null;
		try {
			parserClass = Class
					.forName("javax.xml.parsers.DocumentBuilder");
			domParser = createDocumentBuilder(errorOutput, validating);
		} catch (Exception e) {
			appendException(errorOutput, e);
		}
		if (parserClass != null && domParser != null) {
			try {
				Method parseMethod = parserClass.getMethod("parse",
						new Class[] { (inputSourceClass == null ? (inputSourceClass = classForName("org.xml.sax.InputSource"))
								: inputSourceClass) });
				result = (Document) parseMethod.invoke(domParser,
						new Object[] { in });
			} catch (InvocationTargetException e) {
				appendErrorMessage(errorOutput, e.getTargetException().getMessage(), e);
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		return result;
	}

	/**
	 * Parse an input source stream with a DOM parser.
	 * 
	 * @param in
	 *            the input source to parse
	 * @param errorOutput
	 *            the buffer to append exception or error information to
	 * @return a DOM Document or null if there was an error
	 */
	private static Document parseDOM(InputSource in, StringBuffer errorOutput,
			boolean validating) {
		Document result = null;
		// When .NET support is on, the .NET DOM is the only route tried, and the validating flag
		// is not passed to it.
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			return parseWithDotNETDOM(in, errorOutput);
		} else {
			// This parser is created only to learn which implementation is installed, by its
			// package name. It is never used to parse. It still throws if no SAX parser can be
			// found, and no DOM parse is attempted after that throw.
			Parser p = newNonValidatingXMLParser();
			// Sun parsers go straight to JAXP. Xerces and IBM use their own DOM parser class.
			// Whatever fails, or any unrecognized package, falls through to JAXP below.
			if (p.getClass().getName()
					.indexOf("com.sun.xml.parser") >= 0) {
				result = parseWithDocumentBuilder(in, errorOutput, validating);
			} else if (p
					.getClass()
					.getName()
					.indexOf(
							"org.apache.xerces.parsers") >= 0) {
				result = parseDOMWithParser(
						"org.apache.xerces.parsers.DOMParser",
						in, errorOutput, validating);
			} else if (p
					.getClass()
					.getName()
					.indexOf(
							"com.ibm.xml.parsers") >= 0) {
				result = parseDOMWithParser(
						validating ? "com.ibm.xml.parsers.DOMParser"
								: "com.ibm.xml.parsers.NonValidatingDOMParser",
						in, errorOutput, validating);
			}
			// Errors from a failed native DOM attempt stay in errorOutput, so the final message
			// may list several attempts.
			if (result == null) {
				result = parseWithDocumentBuilder(in, errorOutput, validating);
			}
		}
		return result;
	}

	/**
	 * Returns a DOM parsed document for the given input source
	 * 
	 * @param in
	 *            the input source for the document
	 * @return a DOM Document
	 * @throws RuntimeException
	 *             if the document could not be parsed
	 */
	public static Document getDOMDocument(InputSource in) {
		return getDOMDocument(in, false);
	}

	/**
	 * Returns a DOM parsed document for the given input source
	 * 
	 * @param in
	 *            the input source for the document
	 * @return a DOM Document
	 * @throws RuntimeException
	 *             if the document could not be parsed
	 */
	public static Document getDOMDocument(InputSource in, boolean validating) {
		StringBuffer errorOutput = new StringBuffer();
		Document result = parseDOM(in, errorOutput, validating);
		// A null from any of the routes becomes a single RuntimeException that carries every
		// accumulated diagnostic.
		if (result == null) {
			throw new RuntimeException(NdStrings.getMessage(
					"UnableToLoadDOMDocument", errorOutput));
		}
		return result;
	}

	/**
	 * Create an empty DOM document using the JAXP DocumentBuilder.
	 * 
	 * If none is found or there is an exception, then null is returned.
	 * 
	 * @param errorOutput
	 *            the buffer that errors are appended to
	 */
	private static Document createNewDocument(StringBuffer errorOutput) {
		Document result = null;
		Object db = null;
		Class dbClass = null;
		try {
			dbClass = Class
					.forName("javax.xml.parsers.DocumentBuilder");
			// Empty documents always come from a non-validating builder.
			db = createDocumentBuilder(errorOutput, false);
		} catch (Exception e) {
			appendException(errorOutput, e);
		}
		if (dbClass != null && db != null) {
			try {
				Method newDoc = dbClass.getMethod("newDocument",
						new Class[0]);
				result = (Document) newDoc.invoke(db, new Object[0]);
			} catch (InvocationTargetException e) {
				appendErrorMessage(errorOutput, e.getTargetException().getMessage(), e);
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		return result;
	}

	/**
	 * Create an empty DOM document of some implementation:
	 * 
	 * the .NET DOM parser if .NET support is enabled, otherwise DocumentImpl
	 * of Xerces, DocumentImpl of IBM, XmlDocument of Sun or the JAXP
	 * DocumentBuilder.
	 * 
	 * If none is found or there is an exception, then null is returned.
	 * 
	 * @param errorOutput
	 *            the buffer that errors are appended to
	 */
	private static Document createNewDocumentImpl(StringBuffer errorOutput) {
		Document result = null;
		// Under .NET the result is returned here even when it is null. None of the Java
		// implementations below are tried.
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			try {
				result = ((NdDocumentBuilder) Class.forName(
						"com.quarilix.objects.xml.dom.dotnet.NdDOMParser")
						.newInstance()).newDocument();
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
			return result;
		}
		if (result == null) {
			try {
				result = (Document) Class
						.forName(
								"org.apache.xerces.dom.DocumentImpl")
						.newInstance();
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		if (result == null) {
			try {
				result = (Document) Class
						.forName(
								"com.ibm.xml.dom.DocumentImpl")
						.newInstance();
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		if (result == null) {
			try {
				result = (Document) Class
						.forName(
								"com.sun.xml.tree.XmlDocument")
						.newInstance();
			} catch (Exception e) {
				appendException(errorOutput, e);
			}
		}
		if (result == null) {
			result = createNewDocument(errorOutput);
		}
		return result;
	}

	/**
	 * Returns a new empty DOM document
	 * 
	 * @return a new DOM Document
	 * 
	 * @throws RuntimeException
	 *             if the new document could not be created
	 */
	public static Document getNewInstanceDOMDocument() {
		StringBuffer errorOutput = new StringBuffer();
		Document result = createNewDocumentImpl(errorOutput);
		if (result == null) {
			throw new RuntimeException(NdStrings.getMessage(
					"UnableToCreateDOMDocument", errorOutput));
		}
		return result;
	}

	/** Get the associated stax support instance for the current platform */
	private static StAXSupport getStAXSupport() {
		String className;
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			className = "com.quarilix.objects.xml.stax.dotnet.NdDotNETStAXSupport";
		} else {
			className = "com.quarilix.objects.xml.stax.java.NdJavaStAXSupport";
		}
		try {
			Class cls = Class.forName(className);
			return (StAXSupport) cls.newInstance();
		} catch (Exception e) {
			throw new NdWrappedRuntimeException(NdStrings.getMessage(
					"UnableToLoadStAXSupport", className), e);
		}
	}

	/** Create an XMLStreamReader */
	public static XMLStreamReader newXMLStreamReader(Reader r, boolean allow_comments) throws XMLStreamException {
		return getStAXSupport().createXMLStreamReader(r, allow_comments);
	}
	
	/** Create an XMLStreamWriter */
	public static XMLStreamWriter newXMLStreamWriter(Writer w) throws XMLStreamException {
		return getStAXSupport().createXMLStreamWriter(w);
	}
	
	/**
	 * Turns off the resolution of external entities on a parser or parser
	 * factory that offers setFeature(String, boolean). Features that are not
	 * supported are ignored.
	 */
	private static void setEntityFeatures(Class cls, Object target,
			boolean validating) {
		Method setFeature;
		try {
			// Any class without setFeature(String, boolean) is left as it is, so the JAXP factory,
			// Xerces parsers and DOM parsers can all go through this method.
			setFeature = cls.getMethod("setFeature", new Class[] {
					String.class, boolean.class });
		} catch (Exception e) {
			return;
		}
		// Non-validating parsers also get load-external-dtd turned off. Validating parsers keep it
		// on, because validation needs the external DTD.
		String[] features = validating ? new String[] {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities" }
				: new String[] {
						"http://xml.org/sax/features/external-general-entities",
						"http://xml.org/sax/features/external-parameter-entities",
						"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (int i = 0; i < features.length; i++) {
			try {
				// Each feature is set on its own, so an unsupported feature does not stop the
				// remaining features from being turned off.
				setFeature.invoke(target, new Object[] { features[i],
						Boolean.FALSE });
			} catch (Exception e) {
				// optional feature, ignored if not supported
			}
		}
	}

	/**
	 * A missing core class is turned into an Error, because these names are expected to always be
	 * present.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// The message of the ClassNotFoundException, normally the class name, is kept. The
			// cause is not.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
