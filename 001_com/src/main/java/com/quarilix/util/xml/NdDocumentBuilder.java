package com.quarilix.util.xml;

import java.io.IOException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A DOM document builder that is not the JAXP one (the .NET DOM parser), loaded by name by
 * {@link NdXMLParserFactory}.
 */
public interface NdDocumentBuilder
{
  Document parse( InputSource inputSource ) throws SAXException, IOException;

  /**
   * Creates an empty document without parsing anything.
   */
  Document newDocument();
}
