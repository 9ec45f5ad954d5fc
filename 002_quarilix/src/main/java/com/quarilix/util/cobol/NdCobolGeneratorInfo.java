/*
 * Builds, saves and reloads an XML record of COBOL generation: a root carrying a format version
 * attribute, a header with timestamp, product and project, and a function list of ID, name and
 * program-name entries. The header and function-list fields are set only by createDocument, so
 * createNewInfoDoc must run before addProjectName or addFunctionInfo. getGeneratorInfo replaces
 * only the document and root, which is enough for getFunctionNames and commitGeneratorInfo. Both
 * the save and load paths use the given name plus ".gnr" through the file provider.
 */
package com.quarilix.util.cobol;

import com.quarilix.codegen.NdFileObject;
import com.quarilix.codegen.NdFileProvider;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.xml.NdXMLDOMSerializer;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NdCobolGeneratorInfo implements NdCobolConstants {
  private Document document = null;
  private Element rootElement;
  private Element headerElement;
  private Element functionListElement;
  /**
   * Holds the most recently added function entry; each addFunctionInfo call overwrites it.
   */
  private Element functionElement;
  private static final String FORMAT_VERSION = "1.0";
  private static final String FILE_EXTENSION = ".gnr";
  private static final String ROOT_TAG = "COBOLGenerationInfo";
  private static final String VERSION_TAG = "version";
  private static final String HEADER_TAG = "header";
  private static final String PROJECT_TAG = "project";
  private static final String PRODUCT_TAG = "product";
  private static final String TIMESTAMP_TAG = "timestamp";
  private static final String FUNCTION_LIST_TAG = "functionList";
  private static final String FUNCTION_TAG = "function";
  private static final String ID_TAG = "ID";
  private static final String NAME_TAG = "name";
  private static final String PROGRAM_NAME_TAG = "programName";
  private static final String SLASH = "/";
  private static final String QUOTE = "\"";
  private static final String OPEN_BRACKET = "[";
  private static final String CLOSE_BRACKET = "]";
  private static final String EQUALS = "=";

  /**
   * Creates a new COBOL generation information document. This should be called
   * if you do not want to reuse any previously generated COBOL generator information.
   * Use either this or getGeneratorInfo()
   */
  public void createNewInfoDoc() {
    createDocument();
  }

  public void addProjectName(String projectName) {
    appendTextElement(headerElement,PROJECT_TAG,projectName);
  }

  /**
   * Appends a new function entry on every call, so repeating an ID produces duplicate entries
   * rather than replacing one.
   */
  public void addFunctionInfo(String id, String name, String programName) {

    functionElement = document.createElement(FUNCTION_TAG);
    functionListElement.appendChild(functionElement);

    appendTextElement(functionElement,ID_TAG,id);
    appendTextElement(functionElement,NAME_TAG,name);
    appendTextElement(functionElement,PROGRAM_NAME_TAG,programName);

  }


  public void commitGeneratorInfo(NdFileProvider theFileProvider,String name) throws IOException{

    PrintWriter writer;

    // A null file from the provider makes the method return without writing or raising an error.
    NdFileObject file = theFileProvider.getFileForOutput(null,name+FILE_EXTENSION);
    if (file == null) { return; }

    writer = new PrintWriter(file.openWriter(null));

    new NdXMLDOMSerializer(writer, null, true, true, true).writeDocumentNode(document);
    // Closing the PrintWriter flushes its buffer and closes the underlying file writer.
    writer.close();
  }

  /**
   * Gets previously generated COBOL information from the file determined by the file provider. 
   */
  public void getGeneratorInfo(NdFileProvider theFileProvider,String name) throws IOException {

    BufferedReader input;
    Reader reader;
    // Parses the ".gnr" file into a fresh document, dropping whatever document this object held
    // before.
    reader = theFileProvider.getFileForInput(null,name+FILE_EXTENSION).openReader(null);
    input = new BufferedReader(reader);
    this.document = NdXMLParserFactory.getDOMDocument(new InputSource(input));
    rootElement = document.getDocumentElement();

  }

  public String[] getFunctionNames() {
    NodeList nodes;
    Element functionNodeElement;
    String[] functions;
    
    // Searches every descendant of the root, not only direct children of the function list.
    nodes = rootElement.getElementsByTagName(FUNCTION_TAG);
    functions = new String[nodes.getLength()];
    for (int ii = 0; ii < nodes.getLength(); ii++) {
      // For example, an entry with ID "3" and name "INIT" lands in functions[2]. The array length
      // equals the number of entries, so an ID of 0 or above that count throws
      // ArrayIndexOutOfBoundsException, a non-numeric ID throws NumberFormatException, and
      // duplicate IDs leave later names overwriting earlier ones and other slots null.
      functionNodeElement = (Element)nodes.item(ii);

      // IDs are 1-based positions in the returned array
      functions[Integer.parseInt(
        functionNodeElement.getElementsByTagName(ID_TAG).item(0).getFirstChild().getNodeValue())-1] =
        functionNodeElement.getElementsByTagName(NAME_TAG).item(0).getFirstChild().getNodeValue();
    }

    return functions;
  }    

  private void createDocument() {
    document = NdXMLParserFactory.getNewInstanceDOMDocument();
    rootElement = document.createElement(ROOT_TAG);
    setElementAttribute(rootElement,VERSION_TAG,FORMAT_VERSION);
    document.appendChild(rootElement);

    headerElement = document.createElement(HEADER_TAG);
    rootElement.appendChild(headerElement);
    // Date.toString gives the creation time in the JVM's default time zone.
    appendTextElement(headerElement,TIMESTAMP_TAG,(new Date()).toString());

    // The product element gets a nested element also tagged "product" for the name, alongside a
    // version element.
    NdProductInfo productInfo = new NdProductInfo("NdAdvisor");
    Element productElement = document.createElement(PRODUCT_TAG);
    headerElement.appendChild(productElement);
    appendTextElement(productElement,PRODUCT_TAG,productInfo.getName());
    appendTextElement(productElement,VERSION_TAG,productInfo.getVersion());

    functionListElement = document.createElement(FUNCTION_LIST_TAG);
    rootElement.appendChild(functionListElement);

  }

  private void setElementAttribute(Element element, String theAttribute, 
                                   String attrValue) {
    element.setAttribute(theAttribute,attrValue);
  }

  /**
   * Builds a child element of the form <tag>value</tag> under parent, using the current document,
   * which must already exist.
   */
  private void appendTextElement(Element parent,String tag,String value) {
    Node node;
    
    node = document.createElement(tag);
    node.appendChild(document.createTextNode(value));
    parent.appendChild(node);

    return;
  }
}
