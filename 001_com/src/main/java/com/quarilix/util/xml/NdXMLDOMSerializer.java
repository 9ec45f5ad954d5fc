/*
 * Writes a W3C DOM tree as XML text through a PrintWriter wrapped around the given Writer, with
 * optional XML header, DOCTYPE, pretty-printing, self-closing empty elements and quote style. Each
 * public entry point sets indentLevel to 0, pushes the configured pretty flag onto prettyStack and
 * empties the stack in finally. writeElement pushes one flag per element, so elements with
 * significant text children get no added newlines or indentation around their child nodes.
 * writeNode dispatches on node type to a writer per kind and recurses through writeChildren. The
 * protected writers read prettyStack, so an entry point must push a flag first.
 */
package com.quarilix.util.xml;

import com.quarilix.util.NdArray;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Stack;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class NdXMLDOMSerializer {

  private Writer writer;
  private PrintWriter printWriter;
  private String xmlEncoding;
  private boolean prettyPrint, selfClosingEmpty, keepWhitespaceText;
  /**
   * Current nesting depth in indentSequence repeats; writeElement raises it after printing a start
   * tag's indentation and lowers it after the children or the self-closing tag.
   */
  private int indentLevel;
  private boolean useDoubleQuotes;
  private String indentSequence;
  /**
   * Raw Stack holding only Boolean.TRUE or Boolean.FALSE; its top decides whether writeBeginOfLine
   * and writeEndOfLine emit indentation and newlines, and whether isTextSignificant filters text.
   */
  private Stack prettyStack;
  /**
   * writeHeader is read by all three document entry points; writeDoctype by writeDocument and the
   * two writeDocumentNode overloads that take no explicit flag.
   */
  private final boolean writeHeader, writeDoctype;

  public NdXMLDOMSerializer( Writer writer ) {
    this( writer, null, false, false, true );
  }

  public NdXMLDOMSerializer( Writer writer, boolean prettyPrint ) {
    this( writer, null, prettyPrint, false, true );
  }

  public NdXMLDOMSerializer( Writer writer, String xmlEncoding ) {
    this( writer, xmlEncoding, false, false, true );
  }

  public NdXMLDOMSerializer( Writer writer, String xmlEncoding, boolean prettyPrint ) {
    this( writer, xmlEncoding, prettyPrint, false, true );
  }

  public NdXMLDOMSerializer( Writer writer, boolean prettyPrint, boolean selfClosingEmpty ) {
    this( writer, null, prettyPrint, selfClosingEmpty, true );
  }

  public NdXMLDOMSerializer( Writer writer, String xmlEncoding, boolean prettyPrint, boolean selfClosingEmpty ) {
    this( writer, xmlEncoding, prettyPrint, selfClosingEmpty, true );
  }

  public NdXMLDOMSerializer( Writer writer, String xmlEncoding, boolean prettyPrint, boolean selfClosingEmpty, boolean keepWhitespaceText ) {
    this( writer, xmlEncoding, prettyPrint, selfClosingEmpty, keepWhitespaceText, true, true );
  }

  public NdXMLDOMSerializer( Writer writer, String xmlEncoding, boolean prettyPrint, boolean selfClosingEmpty, boolean keepWhitespaceText, boolean writeHeader, boolean writeDoctype ) {
    super();
    this.writer = writer;
    printWriter = new PrintWriter( this.writer );
    this.xmlEncoding = xmlEncoding;
    this.prettyPrint = prettyPrint;
    this.selfClosingEmpty = selfClosingEmpty;
    this.keepWhitespaceText = keepWhitespaceText;
    useDoubleQuotes = true;
    indentSequence = "\t";
    prettyStack = new Stack();
    this.writeHeader = writeHeader;
    this.writeDoctype = writeDoctype;
  }

  /**
   * Changes both the delimiter used for attribute values, the header and external ids, and the
   * quote character convertText escapes inside attribute values.
   */
  public void useDoubleQuotes( boolean enable ) {
    useDoubleQuotes = enable;
  }
  
  protected boolean isUsingDoubleQuotes() {
  	return useDoubleQuotes;
  }
  
  private void writeQuote() {
	  char quote = useDoubleQuotes ? '"' : '\'';
  	printWriter.print( quote );
  }
  
  public void setIndentSequence( String indentSequence ) {
  	this.indentSequence = indentSequence;
  }
  
  protected String getIndentSequence() {
  	return indentSequence;
  }

  /**
   * Escapes markup characters for text content; with isAttr it also escapes the active quote, e.g.
   * a<b & "c" with double quotes becomes a&lt;b &amp; &quot;c&quot;. Null yields an empty string.
   */
  protected String convertText(String s, boolean isAttr) {
    if (s == null) {
      return "";
    }
    // "&" is replaced first; doing it later would turn the "&" of "&lt;" into "&amp;lt;".
    String newText = s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    // Only the current delimiter can end the value, so the other quote character is left as is.
    if (isAttr) {
    	newText = useDoubleQuotes ? newText.replaceAll("\"", "&quot;") : newText.replaceAll("'", "&apos;");
    }
    return newText;
  }

  /**
   * Makes text fit inside one CDATA section by splitting at each ]]>: a]]>b becomes
   * a]]]]><![CDATA[>b, which closes after a]] and reopens before >b. Null yields an empty string.
   */
  protected String convertData(String text) {
    if (text == null) {
      return "";
    }
    String cdataEnd = "]]>";
    String safe = "]]]]><![CDATA[";
    String before, after;
    int idx = -1;
    int from = 0;
    while ( (idx = text.indexOf(cdataEnd,from)) != -1) {
      before = text.substring(0,idx);
      after = text.substring(idx+2);
      text = before + safe + after;
      // Resumes the search at the final [ of the inserted text, past its own ]]>; in the example
      // idx 1 gives from 13.
      from = idx + (safe.length() - 2);
    }
    return text;
  }

  /**
   * Routes a node to the writer for its DOM type; any other type code raises an IOException whose
   * message comes from the UnknownNodeType string with the node name and the numeric type.
   */
  protected void writeNode( Node node ) throws IOException {
    short type = node.getNodeType();
    switch( type ) {
    case Node.ATTRIBUTE_NODE :
      writeAttributeNode( (Attr) node );
      break;
    case Node.CDATA_SECTION_NODE :
      writeCDATANode( (CDATASection) node );
      break;
    case Node.COMMENT_NODE :
      writeCommentNode( (Comment) node );
      break;
    case Node.DOCUMENT_NODE :
      writeDocumentNode( (Document) node );
      break;
    case Node.DOCUMENT_TYPE_NODE :
      writeDocumentTypeNode( (DocumentType) node );
      break;
    case Node.DOCUMENT_FRAGMENT_NODE :
      writeFragmentChildren( (DocumentFragment) node );
      break;
    case Node.ELEMENT_NODE :
      writeElement( (Element) node );
      break;
    case Node.ENTITY_NODE :
      writeEntityNode( (Entity) node );
      break;
    case Node.ENTITY_REFERENCE_NODE :
      writeEntityReference( (EntityReference) node );
      break;
    case Node.NOTATION_NODE :
      writeNotationNode( (Notation) node );
      break;
    case Node.PROCESSING_INSTRUCTION_NODE :
      writeProcessingInstructionNode( (ProcessingInstruction) node );
      break;
    case Node.TEXT_NODE :
      writeTextNode( (Text) node );
      break;
    default:
      throw new IOException( NdStrings.formatTwo( "UnknownNodeType", node.getNodeName(), Short.toString( type ) ) );
    }
  }

  /**
   * Entry point for a fragment's children; the finally block empties the whole stack, including
   * flags left by writeElement if an exception cut it short.
   */
  public void writeDocumentFragmentNode( DocumentFragment documentFragment ) throws IOException {
    try {
      indentLevel = 0;
      prettyStack.push( prettyPrint ? Boolean.TRUE : Boolean.FALSE );
      this.writeChildren( documentFragment );
    } finally {
      while ( !prettyStack.empty() ) {
        prettyStack.pop();
      }
    }
  }
  
  /**
   * Used from writeNode inside a tree, so it keeps the current indentLevel and prettyStack.
   */
  private void writeFragmentChildren( DocumentFragment documentFragment ) throws IOException {
    this.writeChildren( documentFragment );
  }

  /**
   * Entry point that writes only the node's children, not the node itself, starting at depth 0.
   */
  public void writeChildNodes( Node node ) throws IOException {
    try {
      indentLevel = 0;
      prettyStack.push( prettyPrint ? Boolean.TRUE : Boolean.FALSE );
      this.writeChildren( node );
    } finally {
      while ( !prettyStack.empty() ) {
        prettyStack.pop();
      }
    }
  }

  private void writeChildren( Node node ) throws IOException {
    NodeList children = node.getChildNodes();
    int numChildren = children.getLength();
    Node child = null;
    for ( int i = 0; i < numChildren; i++ ) {
      child = children.item( i );
      this.writeNode( child );
    }
  }

  /**
   * Looks only at direct children; CDATASection extends Text, so CDATA children count too.
   */
  private boolean hasTextChildren( Node parent ) {
    boolean hasText = false;
    NodeList children = parent.getChildNodes();
    int numChildren = children.getLength();
    Node child = null;
    for ( int i = 0; i < numChildren; i++ ) {
      child = children.item( i );
      if ( child instanceof Text && this.isTextSignificant( (Text) child ) ) {
        hasText = true;
        break;
      }
    }
    return hasText;
  }

  /**
   * At a non-pretty level every text node counts, even an empty one; at a pretty level empty text
   * never counts and whitespace-only text counts only when keepWhitespaceText is set.
   */
  private boolean isTextSignificant( Text child ) {
    if ( (Boolean) prettyStack.peek() == Boolean.FALSE ) {
      return true;
    }
    String data = child.getData();
    int len = data.length();
    boolean isSignificant = len == 0 ? false : true;
    if (isSignificant && !this.keepWhitespaceText) {
      // whitespace-only text is not significant
      isSignificant = false;
      for ( int i = 0; i < len; i++ ) {
        if (!Character.isWhitespace(data.charAt(i))) {
          isSignificant = true;
          break;
        }
      }
    }
    return isSignificant;
  }

  /**
   * Only direct Element children count; comments, processing instructions and text do not.
   */
  private boolean hasElementChildren( Node parent ) {
    boolean hasElement = false;
    NodeList children = parent.getChildNodes();
    int numChildren = children.getLength();
    Node child = null;
    for ( int i = 0; i < numChildren; i++ ) {
      child = children.item( i );
      if ( child instanceof Element ) {
        hasElement = true;
        break;
      }
    }
    return hasElement;
  }

  /**
   * Entry point for one element and its subtree, without header or DOCTYPE and without flushing.
   */
  public void writeElementNode( Element element ) throws IOException {
    try {
      indentLevel = 0;
      prettyStack.push( prettyPrint ? Boolean.TRUE : Boolean.FALSE );
      this.writeElement( element );
    } finally {
      while ( !prettyStack.empty() ) {
        prettyStack.pop();
      }
    }
  }

  private void writeElement( Element element ) throws IOException {
    //indent
    this.writeBeginOfLine();
    this.indent();
    printWriter.print( '<' );
    printWriter.print( element.getNodeName() );

    //sort attributes and print
    NamedNodeMap attributes = element.getAttributes();
    int numAttributes = attributes.getLength();
    String[] attrNames = null;
    // Names are ordered by NdArray.sortQuick and looked up again by name; one attribute skips the
    // sort, and none leaves attrNames null with the loop never running.
    if ( numAttributes > 1 ) {
      NdArray nameList = new NdArray(numAttributes);
      for ( int i = 0; i < numAttributes; i++ ) {
        nameList.add(attributes.item(i).getNodeName());
      }
      nameList.sortQuick();
      attrNames = new String[numAttributes];
      nameList.copyInto(attrNames);
    } else if ( numAttributes == 1 ) {
      attrNames = new String[] {attributes.item(0).getNodeName()};
    }
    for ( int i = 0; i < numAttributes; i++ ) {
      printWriter.print(' ');
      if ( attrNames[i] != null ) {
        this.writeAttributeNode( (Attr) attributes.getNamedItem(attrNames[i]) );
      }
    }

    // Both checks run before this element's flag is pushed, so isTextSignificant judges its text
    // by the enclosing level's flag.
    boolean hasText = this.hasTextChildren( element );
    boolean hasXMLElement = this.hasElementChildren( element );

    // With nothing significant inside, the tag closes as />, no flag is pushed and outdent()
    // undoes the earlier indent().
    if ( this.selfClosingEmpty && !hasText && !hasXMLElement ) {
    	printWriter.print( "/>" );
      this.outdent();
    } else {
    	printWriter.print( '>' );
      // Example with prettyPrint on: <a><b/>x</a> has significant text, so false is pushed and b,
      // x and </a> follow without newlines or indentation.
      boolean isPretty = prettyPrint && !hasText && hasXMLElement;
      prettyStack.push( isPretty ? Boolean.TRUE : Boolean.FALSE );
      this.writeEndOfLine();
      this.writeChildren( element );
      this.outdent();
      this.writeBeginOfLine();
      printWriter.print( "</" );
      printWriter.print( element.getNodeName() );
      printWriter.print( '>' );
      prettyStack.pop();
    }
    // Runs under the enclosing level's flag in both branches, deciding whether a newline follows
    // this element.
    this.writeEndOfLine();
  }

  /**
   * Attributes whose getSpecified is false, such as values defaulted from a DTD, are skipped.
   */
  protected void writeAttributeNode( Attr attr ) throws IOException {
  	if ( attr.getSpecified() ) {
      printWriter.print( attr.getNodeName() );
      printWriter.print( '=' );
      writeQuote();
      printWriter.print( this.convertText( attr.getNodeValue(), true ) );
      writeQuote();
  	}
  }

  protected void writeCommentNode( Comment comment ) throws IOException {
    this.writeBeginOfLine();
    printWriter.print( "<!--" );
    printWriter.print( comment.getData() );
    printWriter.print( "-->" );
    this.writeEndOfLine();
  }

  /**
   * The data goes through convertData so an embedded ]]> cannot end the section early.
   */
  protected void writeCDATANode( CDATASection cdataSection ) throws IOException {
    this.writeBeginOfLine();
    printWriter.print( "<![CDATA[" );
    printWriter.print( this.convertData( cdataSection.getData() ) );
    printWriter.print( "]]>" );
    this.writeEndOfLine();
  }

  /**
   * Text that isTextSignificant rejects prints nothing; the rest is escaped without quote
   * escaping.
   */
  protected void writeTextNode( Text text ) throws IOException {
    if ( this.isTextSignificant( text ) ) {
      String s = this.convertText( text.getData(), false );
      printWriter.print( s );
    }
  }

  /**
   * PUBLIC and SYSTEM ids each start on a new line with four spaces, whatever the pretty setting,
   * and are quoted but not escaped.
   */
  protected void writeEntityNode( Entity entity ) throws IOException {
    this.writeBeginOfLine();
    printWriter.print( "<!ENTITY " );
    printWriter.print( entity.getNodeName() );
    String s = entity.getPublicId();
    if ( s != null ) {
      printWriter.print( "\n    PUBLIC " );
      writeQuote();
      printWriter.print( s );
      writeQuote();
    }
    s = entity.getSystemId();
    if ( s != null ) {
      printWriter.print( "\n    SYSTEM " );
      writeQuote();
      printWriter.print( s );
      writeQuote();
    }
    printWriter.print( '>' );
    this.writeEndOfLine();
  }

  protected void writeNotationNode( Notation notation ) throws IOException {
    this.writeBeginOfLine();
    printWriter.print( "<!NOTATION " );
    printWriter.print( notation.getNodeName() );
    String s = notation.getPublicId();
    if ( s != null ) {
      printWriter.print( "\n    PUBLIC " );
      writeQuote();
      printWriter.print( s );
      writeQuote();
    }
    s = notation.getSystemId();
    if ( s != null ) {
    	printWriter.print( "\n    SYSTEM " );
      writeQuote();
      printWriter.print( s );
      writeQuote();
    }
    printWriter.print( '>' );
    this.writeEndOfLine();
  }

  /**
   * Prints target, one space and data, so empty data still leaves a space before ?>.
   */
  protected void writeProcessingInstructionNode( ProcessingInstruction pi ) throws IOException {
    this.writeBeginOfLine();
    printWriter.print( "<?" );
    printWriter.print( pi.getTarget() );
    printWriter.print( ' ' );
    printWriter.print( pi.getData() );
    printWriter.print( "?>" );
    this.writeEndOfLine();
  }

  /**
   * Writes only the &name; form; the reference's child nodes are not written.
   */
  protected void writeEntityReference( EntityReference entityReference ) throws IOException {
    this.writeBeginOfLine();
    printWriter.print( '&' );
    printWriter.print( entityReference.getNodeName() );
    printWriter.print( ';' );
    this.writeEndOfLine();
  }

  /**
   * Example output: <?xml version="1.0" encoding="UTF-8"?> when the encoding is UTF-8; the closing
   * newline is printed even without pretty-printing.
   */
  protected void writeDocumentHeader() throws IOException {
    this.writeBeginOfLine();
    printWriter.print( "<?xml version=" );
    writeQuote();
    printWriter.print( "1.0" );
    writeQuote();
    if ( this.getXMLEncoding() != null ) {
    	printWriter.print( " encoding=" );
      writeQuote();
      printWriter.print( this.getXMLEncoding() );
      writeQuote();
    }
    printWriter.print( "?>\n" );
  }
  
  /**
   * Prints indentSequence indentLevel times, e.g. level 2 with a tab gives two tabs; nothing is
   * printed at a non-pretty level or at depth 0 or below.
   */
  protected void writeBeginOfLine() throws IOException {
    if ( this.isCurrentLevelPretty() ) {
      int beginArrowSeqLevel = this.indentLevel;
      while ( beginArrowSeqLevel-- > 0 ) {
      	printWriter.print( indentSequence );
      }
    }
  }
  
  protected void writeEndOfLine() throws IOException {
    if ( this.isCurrentLevelPretty() ) {
    	printWriter.print( '\n' );
    }
  }

  /**
   * A document without a DOCTYPE passes null here, and nothing is written.
   */
  protected void writeDocumentTypeNode( DocumentType docType ) throws IOException {
    if( docType != null ) {
      writeDocumentTypeNode(docType, docType.getName(), 
          docType.getPublicId(), docType.getSystemId());
    }    
  }

  /**
   * With a null name only the line handling around the declaration runs; println adds the platform
   * line separator, so each id lands on the line after its keyword.
   */
  protected void writeDocumentTypeNode( DocumentType docType, String name, String publicId, String systemId ) throws IOException {
    this.writeBeginOfLine();
    if ( name != null ) {
    	printWriter.print( "<!DOCTYPE " );
    	printWriter.print( name );
      if ( publicId != null ) {
      	printWriter.println( "\nPUBLIC " );
        writeQuote();
        printWriter.print( publicId );
        writeQuote();
      }
      if ( systemId != null ) {
      	printWriter.println( "\n  " );
        writeQuote();
        printWriter.print( systemId );
        writeQuote();
      }
      // getInternalSubset is read from docType even when other values are passed in; a null
      // docType writes no internal subset.
      if ( docType != null && docType.getInternalSubset() != null ) {
      	printWriter.print( "[" );
      	printWriter.println( "\n  " );
      	printWriter.println( docType.getInternalSubset() );
      	printWriter.print( "]" );
      }
      printWriter.println( ">\n" );
    }
    this.writeEndOfLine();
  }

  protected PrintWriter getPrintWriter() {
    return printWriter;
  }

  protected Writer getWriter() {
    return writer;
  }

  /**
   * peek throws EmptyStackException when no entry point has pushed a flag; comparing by reference
   * works because only the Boolean.TRUE and Boolean.FALSE constants are pushed.
   */
  protected boolean isCurrentLevelPretty() {
    return (Boolean) prettyStack.peek() == Boolean.TRUE;
  }
  
  private void indent() {
    this.indentLevel++;
  }

  private void outdent() {
    this.indentLevel--;
  }

  protected String getXMLEncoding() {
    return xmlEncoding;
  }

  /**
   * Writes header and DOCTYPE per the constructor flags, then only the top-level processing
   * instructions (other top-level nodes such as comments are skipped), then the root element, then
   * flushes.
   */
  public void writeDocument( Document document ) throws IOException {
    try {
      indentLevel = 0;
      prettyStack.push( prettyPrint ? Boolean.TRUE : Boolean.FALSE );
      if(this.writeHeader) {
        this.writeDocumentHeader();
      }
      if(this.writeDoctype) {
        this.writeDocumentTypeNode( document.getDoctype() );
      }
      NodeList docNodes = document.getChildNodes();
      for ( int i = 0; i < docNodes.getLength(); i++ ) {
        Node thisNode = docNodes.item(i);
        if ( thisNode.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
          this.writeProcessingInstructionNode( (ProcessingInstruction)thisNode );
        }
      }
      
      this.writeElement( document.getDocumentElement() );
      this.flush();
    } finally {
      while ( !prettyStack.empty() ) {
        prettyStack.pop();
      }
    }
  }
  
  public void writeDocumentNode( Document document ) throws IOException {
    this.writeDocumentNode(document, this.writeDoctype);
  }
  
  /**
   * Like writeDocument, but the DOCTYPE depends on writeDocTypeDecl and top-level processing
   * instructions are not written.
   */
  public void writeDocumentNode( Document document, boolean writeDocTypeDecl ) throws IOException {
    try {
      indentLevel = 0;
      prettyStack.push( prettyPrint ? Boolean.TRUE : Boolean.FALSE );
      if(this.writeHeader) {
        this.writeDocumentHeader();
      }
      if(writeDocTypeDecl) {
        this.writeDocumentTypeNode( document.getDoctype() );
      }
      
      this.writeElement( document.getDocumentElement() );
      this.flush();
    } finally {
      while ( !prettyStack.empty() ) {
        prettyStack.pop();
      }
    }
  }

  /**
   * Writes the DOCTYPE from the given name and ids instead of the document's own, while its
   * internal subset still comes from document.getDoctype(); the writeDoctype flag still decides
   * whether it is written.
   */
  public void writeDocumentNode(Document document, String name, String publicId, String systemId) throws IOException {
    try {
      indentLevel = 0;
      prettyStack.push( prettyPrint ? Boolean.TRUE : Boolean.FALSE );
      if(this.writeHeader) {
        this.writeDocumentHeader();
      }
      if(this.writeDoctype) {
        this.writeDocumentTypeNode(document.getDoctype(), name, publicId, systemId);
      }
      this.writeElement(document.getDocumentElement());
      this.flush();
    } finally {
      while ( !prettyStack.empty() ) {
        prettyStack.pop();
      }
    }
  }
  
  /**
   * Document entry points call this themselves; after writeElementNode, writeChildNodes or
   * writeDocumentFragmentNode the caller flushes.
   */
  public void flush() {
  	printWriter.flush();
  }
}
