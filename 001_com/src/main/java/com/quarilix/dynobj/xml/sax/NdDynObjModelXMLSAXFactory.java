package com.quarilix.dynobj.xml.sax;

import com.quarilix.dynobj.NdDynObjClass;
import com.quarilix.dynobj.NdDynObjIndexedProperty;
import com.quarilix.dynobj.NdDynObjMethod;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.NdDynObjProperty;
import com.quarilix.dynobj.NdDynObjRuntimeException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.system.NdRuntimeExceptionHandler;
import com.quarilix.system.ListenerExceptionHandler;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdValueException;
import com.quarilix.util.NdWrappedIOException;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 *  A Dynamic Object Model <code>XML</code> factory based on a SAX parser.
 *  <p>
 *  The model is derived from the element structure of an <code>XML</code> document in a
 *  first pass; the document is then parsed a second time to populate the model with objects.
 *  </p>
 */
public class NdDynObjModelXMLSAXFactory extends NdDynObjModelXMLFactory
{
    /**
     * Attribute names that never become model properties; only the keys are consulted, so the
     * values merely repeat them. Other namespace declarations are filtered by their "xmlns:"
     * prefix in startElement.
     */
    private static final NdHashMap RESERVED_ATTRIBUTES = new NdHashMap();
    static
    {
        RESERVED_ATTRIBUTES.put ("xmlns", "xmlns");
        RESERVED_ATTRIBUTES.put ("xsi:type", "xsi:type");
        RESERVED_ATTRIBUTES.put ("xsi:nil", "xsi:nil");
    }

    /**
     * Default constructor which uses an instance of <code>ListenerExceptionHandler</code>
     * to handle any uncaught runtime exceptions.
     */
    public NdDynObjModelXMLSAXFactory ()
    {
        this (new ListenerExceptionHandler ());
    }

    /**
     * Constructor which uses a client provided instance of <code>NdRuntimeExceptionHandler</code>
     * to handle any uncaught runtime exceptions.
     */
    public NdDynObjModelXMLSAXFactory (NdRuntimeExceptionHandler exceptionHandler)
    {
        setRuntimeExceptionHandler (exceptionHandler);
    }

    /**
     * Parse the given <code>InputSource</code> utilizing a <code>ModelBuildingHandler</code>.
     */
    private NdDynObjModel parseModel (InputSource is) throws SAXException, IOException
    {
        // The model pass and the object pass each use a fresh parser, so one pass's handlers and
        // resolver never leak into the other.
        Parser p = NdXMLParserFactory.newNonValidatingXMLParser ();
        ignoreExternalEntities (p);
        ModelBuildingHandler handler = new ModelBuildingHandler (p, is);
        return handler.getModel ();
    }

    /**
     * Parse the given <code>InputSource</code> utilizing an <code>ObjectBuildingHandler</code>
     * and the given <code>NdDynObjModel</code>.
     */
    private NdDynObjObject parseObject (InputSource is, NdDynObjModel model)
                throws SAXException, IOException
    {
        Parser p = NdXMLParserFactory.newNonValidatingXMLParser ();
        ignoreExternalEntities (p);
        ObjectBuildingHandler handler = new ObjectBuildingHandler (model, p, is);
        return handler.getRootObject ();
    }

    /**
     * Configure the given parser so that external entities and external DTD subsets
     * resolve to empty content instead of being loaded.
     */
    private static void ignoreExternalEntities (Parser p)
    {
        // Every external entity or external DTD subset resolves to empty content, so parsing never
        // opens another resource and a document that references a missing DTD still parses.
        p.setEntityResolver (new EntityResolver ()
        {
            @Override
            public InputSource resolveEntity (String publicId, String systemId)
            {
                return new InputSource (new StringReader (""));
            }
        });
    }

    /**
     * Read all bytes from the <code>URL</code> specified by the given <code>String</code>
     * <code>location.</code>
     */
    private byte[] readUrlBytes (String location) throws IOException
    {
        URL url;
        try
        {
            // A location that is neither a valid URL nor a file specification is reported with the
            // same message as a failed read.
            url = NdIOUtil.getURLForFileOrURLSpec (location);
        }
        catch (MalformedURLException e)
        {
            throw new NdWrappedIOException (
                        NdStrings.formatOne ("CouldNotLoadDynamicObjectModel", location), e);
        }

        InputStream is;
        try
        {
            is = url.openStream ();
            // The whole resource is buffered in memory because it is parsed twice, once for the
            // model and once for the objects, and a URL stream cannot be rewound.
            byte[] urlBytes = NdIOUtil.readAllBytes (is);
            is.close ();
            return urlBytes;
        }
        catch (IOException e)
        {
            throw new NdWrappedIOException (
                        NdStrings.formatOne ("CouldNotLoadDynamicObjectModel", location), e);
        }
    }

    /**
     * Read all characters from the given <code>Reader.</code>
     */
    private char[] readReaderChars (Reader r) throws IOException
    {
        try
        {
            // The characters are buffered because the reader is consumed twice, once per pass. The
            // reader is closed only on success; after a failed read it is left open.
            char[] readerChars = NdIOUtil.readAllChars (r);
            r.close ();
            return readerChars;
        }
        catch (IOException e)
        {
            throw new NdWrappedIOException (
                        NdStrings.formatOne ("CouldNotLoadDynamicObjectModel", r), e);
        }
    }

    /**
     * Read all bytes from the given <code>InputStream</code>.
     */
    private byte[] readStreamBytes (InputStream is) throws IOException
    {
        try
        {
            // The bytes are buffered because the stream is consumed twice, once per pass. The
            // stream is closed only on success.
            byte[] streamBytes = NdIOUtil.readAllBytes (is);
            is.close ();
            return streamBytes;
        }
        catch (IOException e)
        {
            throw new NdWrappedIOException (
                        NdStrings.formatOne ("CouldNotLoadDynamicObjectModel", is), e);
        }
    }

    /**
     * Convert the given array of bytes into a standard SAX <code>org.xml.sax.InputSource</code>.
     * The given encoding, when not null, is applied to the source.
     */
    private InputSource toInputSource (byte[] bytes, String encoding)
    {
        // A null encoding lets the parser detect the encoding from the byte content and the XML
        // declaration.
        InputSource source = new InputSource (new ByteArrayInputStream (bytes));
        source.setEncoding (encoding);
        return source;
    }

    /**
     * Convert the given array of bytes into a standard SAX <code>org.xml.sax.InputSource</code>.
     */
    private InputSource toInputSource (byte[] bytes)
    {
        return new InputSource (new ByteArrayInputStream (bytes));
    }

    /**
     * Convert the given char array into a standard SAX <code>org.xml.sax.InputSource</code>.
     */
    private InputSource toInputSource (char[] chars)
    {
        return new InputSource (new CharArrayReader (chars));
    }

    /**
     * Generate an <code>NdDynObjModel</code> based upon the given <code>String</code>
     * <code>location</code>.
     */
    private NdDynObjModel parseModelFromUrl (String location, String encoding)
                throws NdDynObjModelXMLException
    {
        byte[] bytes;
        NdDynObjModel model;

        try
        {
            // Reading and model extraction share one failure message, so an unreachable location
            // and malformed XML both report "CouldNotExtractDynamicObjectModel".
            bytes = readUrlBytes (location);

            model = parseModel (toInputSource (bytes, encoding));
        }
        catch (Exception e)
        {
            throw new NdDynObjModelXMLException (
                        NdStrings.formatOne ("CouldNotExtractDynamicObjectModel", location), e);
        }

        try
        {
            // The object pass fills the model it was given; its root object is registered inside
            // the model, so the return value is not needed here.
            parseObject (toInputSource (bytes, encoding), model);
        }
        catch (Exception e)
        {
            throw new NdDynObjModelXMLException (
                        NdStrings.formatOne ("CouldNotPopulateDynamicObjectModel", location), e);
        }

        return model;
    }

    /**
     * Generate an <code>NdDynObjModel</code> based upon the given <code>Reader</code>.
     */
    private NdDynObjModel parseModelFromReader (Reader reader)
                throws NdDynObjModelXMLException
    {
        char[] chars;
        NdDynObjModel model;

        try
        {
            chars = readReaderChars (reader);

            model = parseModel (toInputSource (chars));
        }
        catch (Exception e)
        {
            throw new NdDynObjModelXMLException (
                        NdStrings.formatOne ("CouldNotExtractDynamicObjectModel", reader), e);
        }

        try
        {
            parseObject (toInputSource (chars), model);
        }
        catch (Exception e)
        {
            throw new NdDynObjModelXMLException (
                        NdStrings.formatOne ("CouldNotPopulateDynamicObjectModel", reader), e);
        }

        return model;
    }

    /**
     * Generate an <code>NdDynObjModel</code> based upon the given <code>InputStream</code>.
     */
    private NdDynObjModel parseModelFromStream (InputStream stream)
                throws NdDynObjModelXMLException
    {
        byte[] bytes;
        NdDynObjModel model;

        try
        {
            bytes = readStreamBytes (stream);

            model = parseModel (toInputSource (bytes));
        }
        catch (Exception e)
        {
            throw new NdDynObjModelXMLException (
                        NdStrings.formatOne ("CouldNotExtractDynamicObjectModel", stream), e);
        }

        try
        {
            parseObject (toInputSource (bytes), model);
        }
        catch (Exception e)
        {
            throw new NdDynObjModelXMLException (
                        NdStrings.formatOne ("CouldNotPopulateDynamicObjectModel", stream), e);
        }

        return model;
    }

    /**
     * Generate an <code>NdDynObjModel</code> based upon the given <code>StringBuffer</code>.
     */
    private NdDynObjModel parseModelFromBuffer (StringBuffer xml)
                throws NdDynObjModelXMLException
    {
        NdDynObjModel model;
        // A StringReader cannot be reused after a parse consumes it, so each pass gets its own
        // reader over the same text.
        StringReader sr = new StringReader (xml.toString ());
        try
        {
            model = parseModel (new InputSource (sr));
        }
        catch (Exception e)
        {
            throw new NdDynObjModelXMLException (NdStrings.lookup (
                        "CouldNotExtractDynamicObjectModelFromReader"), e);
        }

        sr = new StringReader (xml.toString ());
        try
        {
            parseObject (new InputSource (sr), model);
        }
        catch (Exception e)
        {
            throw new NdDynObjModelXMLException (NdStrings.lookup (
                        "CouldNotPopulateDynamicObjectModelFromReader"), e);
        }

        return model;
    }

    /**
     *  Convert the given <code>XML</code> into an <code>NdDynObjModel</code>. The given
     *  location is a standard <code>URL</code>-compatible resource specification (i.e., a
     *  <code>file://</code> URL or an <code>http://</code> reference).
     *
     *  @param location the standard <code>URL</code>-compatible resource specification.
     *  @return the <code>NdDynObjModel</code> representation of the <code>XML</code>
     *          referenced by <code>location</code>.
     */
    @Override
    public NdDynObjModel newDynObjectModelFromXML (String location) throws NdDynObjModelXMLException
    {
        // This passes no encoding, so the parser detects the encoding from the content.
        return newDynObjectModelFromXML (location, null);
    }

    /**
     *  Convert the given <code>XML</code> into an <code>NdDynObjModel</code>. The given
     *  location is a standard <code>URL</code>-compatible resource specification (i.e., a
     *  <code>file://</code> URL or an <code>http://</code> reference).
     *
     *  @param location the standard <code>URL</code>-compatible resource specification.
     *  @param encoding the encoding of the XML contents.
     *  @return the <code>NdDynObjModel</code> representation of the <code>XML</code>
     *          referenced by <code>location</code>.
     */
    public NdDynObjModel newDynObjectModelFromXML (String location, String encoding)
                throws NdDynObjModelXMLException
    {
        // A RuntimeException from parsing goes to the configured handler. If the handler returns
        // instead of rethrowing, the method returns null. Checked parse failures arrive as
        // NdDynObjModelXMLException instead.
        NdDynObjModel connection = null;
        try
        {
            connection = parseModelFromUrl (location, encoding);
        }
        catch (RuntimeException re)
        {
            handleRuntimeException (re);
        }

        return connection;
    }

    /**
     *  Creating a model from a <code>DTD</code> is not supported by this factory.
     *
     *  @param location the standard <code>URL</code>-compatible resource specification.
     *  @return always <code>null</code>.
     */
    @Override
    public NdDynObjModel newDynObjectModelFromDTD (String location)
                throws NdDynObjModelXMLException
    {
        return (NdDynObjModel) null;
    }

    /**
     *  Convert the given <code>XML</code> text into an <code>NdDynObjModel</code>.
     *
     *  @param xml the <code>XML</code> representation of the <code>NdDynObjModel</code>.
     *  @return the <code>NdDynObjModel</code> representation of the given <code>XML</code>.
     */
    @Override
    public NdDynObjModel newDynObjectModelFromXML (StringBuffer xml)
                throws NdDynObjModelXMLException
    {
        NdDynObjModel connection = null;
        try
        {
            connection = parseModelFromBuffer (xml);
        }
        catch (RuntimeException re)
        {
            handleRuntimeException (re);
        }

        return connection;
    }

    /**
     *  Create an <code>NdDynObjModel</code> from the given <code>InputStream</code>.
     *
     *  @param stream the <code>InputStream</code> containing the XML representation of the
     *         <code>NdDynObjModel</code>.
     *  @return the newly constructed <code>NdDynObjModel</code>.
     */
    @Override
    public NdDynObjModel newDynObjectModelFromXML (InputStream stream)
                throws NdDynObjModelXMLException
    {
        NdDynObjModel connection = null;
        try
        {
            connection = parseModelFromStream (stream);
        }
        catch (RuntimeException re)
        {
            handleRuntimeException (re);
        }

        return connection;
    }

    /**
     *  Create an <code>NdDynObjModel</code> from the given <code>Reader</code>.
     *
     *  @param reader the <code>Reader</code> containing the XML representation of the
     *         <code>NdDynObjModel</code>.
     *  @return the newly constructed <code>NdDynObjModel</code>.
     */
    @Override
    public NdDynObjModel newDynObjectModelFromXML (Reader reader)
                throws NdDynObjModelXMLException
    {
        NdDynObjModel connection = null;
        try
        {
            connection = parseModelFromReader (reader);
        }
        catch (RuntimeException re)
        {
            handleRuntimeException (re);
        }

        return connection;
    }

    /**
     *  This class is responsible for (1) extraction of XML schema elements from the XML structure
     *  into an intermediate table of element records and (2) convert those records into
     *  appropriately configured model classes, properties, and indexed properties, and
     *  (3) create the universal ancestor class.
     */
    private static final class ModelBuildingHandler implements DocumentHandler
    {
        /**
         * This stays null until endDocument runs, so getModel returns null if parsing ends before
         * the document is complete.
         */
        private NdDynObjModel model;
        private Stack elementStack;
        private ElementList elements;

        private static final String BASE_CLASS_NAME = "Base";
        /**
         * This is the pseudo-attribute that holds an element's text content. The name must match
         * VALUE_PROPERTY_NAME in ObjectBuildingHandler, because objects store their text under it.
         */
        private static final String VALUE_PROPERTY_NAME = "$value";

        /**
         * Parse the given <code>InputSource</code>, extracting elements according to the
         * operative indexing characteristics.
         */
        ModelBuildingHandler (Parser p, InputSource is) throws SAXException, IOException
        {
            p.setDocumentHandler (this);
            p.parse (is);
        }

        /**
         * Retrieve the extracted model.
         */
        NdDynObjModel getModel ()
        {
            return model;
        }

        /**
         * All elements are included in the final model.
         */
        private boolean shouldInclude (ElementInfo elementInfo)
        {
            return true;
        }

        /**
         * Construct a default <code>NdDynObjProperty</code> instance.
         */
        private NdDynObjProperty createProperty (
                    ElementInfo elementInfo,
                    int valueType,
                    String attributeName)
        {
            return new NdDynObjProperty (valueType, attributeName);
        }

        /**
         * Construct a named <code>NdDynObjProperty</code> instance.
         */
        private NdDynObjProperty createNamedProperty (
                    ElementInfo elementInfo,
                    String propertyClass,
                    String attributeName)
        {
            return new NdDynObjProperty (propertyClass, attributeName);
        }

        /**
         * Construct an indexed <code>NdDynObjProperty</code> instance.
         */
        private NdDynObjProperty createIndexedProperty (
                    ElementInfo elementInfo,
                    int propertyType,
                    String attributeName)
        {
            return new NdDynObjIndexedProperty (propertyType, attributeName, 0);
        }

        /**
         * Construct a named indexed <code>NdDynObjProperty</code> instance.
         */
        private NdDynObjProperty createNamedIndexedProperty (
                    ElementInfo elementInfo,
                    String propertyClass,
                    String attributeName)
        {
            return new NdDynObjIndexedProperty (propertyClass, attributeName, 0);
        }

        /**
         * Construct a value <code>NdDynObjProperty</code> instance.
         */
        private NdDynObjProperty createValueProperty (String elementName)
        {
            // Value properties always use type 5, the same type used for ordinary attributes in
            // endDocument.
            return new NdDynObjProperty (5, VALUE_PROPERTY_NAME);
        }

        @Override
        public void ignorableWhitespace (char[] ch, int start, int length)
        {
        }

        @Override
        public void processingInstruction (String target, String data)
        {
        }

        @Override
        public void setDocumentLocator (Locator locator)
        {
        }

        @Override
        public void startDocument ()
        {
            elementStack = new Stack ();
            elements = new ElementList ();
        }

        /**
         * Construct an appropriate <code>NdDynObjClass</code>, <code>NdDynObjProperty</code>
         * record for each unique record encountered in the model structure.
         */
        @Override
        public void endDocument ()
        {
            model = new NdDynObjModel ();

            //  Add the Base class from which all other classes derive.
            NdDynObjClass ndoc = new NdDynObjClass (model, null, BASE_CLASS_NAME,
                        new NdDynObjProperty[0], null, new NdDynObjMethod[0]);

            boolean anyClassCreated = false;
            ElementInfo[] elementInfos = elements.toArray ();
            for (int nInfo = 0; nInfo < elementInfos.length; nInfo++)
            {
                if (! shouldInclude (elementInfos[nInfo]))
                {
                    continue;
                }

                // Element names become class names as they appear, so one name with different
                // structures in different places merges into one class. Its properties are the
                // union of all attributes and child elements seen under that name.
                String className = elementInfos[nInfo].getName ();
                Vector propsVec = new Vector ();
                String[] attributes = elementInfos[nInfo].getAttributeNames ();
                for (int na = 0; na < attributes.length; na ++)
                {
                    int propertyType = 5;
                    // The attribute value is "" for a plain XML attribute or for $value, and it is
                    // the child's element name for a child element. A non-empty value therefore
                    // means "property typed by the class of that child element".
                    String attributeValue = elementInfos[nInfo].getAttributeValue (attributes[na]);
                    NdDynObjProperty prop;
                    if (attributes[na].equals (VALUE_PROPERTY_NAME))
                    {
                        prop = createValueProperty (className);
                    }
                    else if (elementInfos[nInfo].isIndexed (attributes[na]))
                    {
                        if (attributeValue.length () > 0)
                        {
                            prop = createNamedIndexedProperty (elementInfos[nInfo], attributeValue,
                                        attributes[na]);
                        }
                        else
                        {
                            prop = createIndexedProperty (elementInfos[nInfo], propertyType,
                                        attributes[na]);
                        }
                    }
                    else if (attributeValue.length () > 0)
                    {
                        prop = createNamedProperty (elementInfos[nInfo], attributeValue,
                                    attributes[na]);
                    }
                    else
                    {
                        prop = createProperty (elementInfos[nInfo], propertyType, attributes[na]);
                    }
                    propsVec.addElement (prop);
                }
                NdDynObjProperty[] properties = new NdDynObjProperty[propsVec.size ()];
                propsVec.copyInto (properties);

                anyClassCreated = true;
                new NdDynObjClass (model, ndoc, className, properties, null, new NdDynObjMethod[0]);
            }
            // A document with no elements yields an empty model, and the Base class created above
            // is dropped with the replaced model.
            if (! anyClassCreated)
            {
                model = new NdDynObjModel ();
            }
        }

        /**
         * Create an <code>ElementInfo</code> instance or add child element reference
         * counting to the enclosing <code>ElementInfo</code>.
         */
        @Override
        public void startElement (String name, AttributeList atts) throws SAXException
        {
            ElementInfo ei = elements.findElement (name);
            if (ei == null)
            {
                ei = new ElementInfo (name);
                elements.addElement (ei);
            }

            if (atts != null)
            {
                for (int nattr = 0; nattr < atts.getLength (); nattr ++)
                {
                    // Despite its name, this holds the attribute's name; attribute values are
                    // never inspected in this pass.
                    String attValue = atts.getName (nattr);
                    if (! RESERVED_ATTRIBUTES.containsKey (attValue) &&
                                ! attValue.startsWith ("xmlns:"))
                    {
                        if (! ei.hasAttribute (attValue))
                        {
                            ei.addAttribute (attValue);
                        }
                    }
                }
            }

            if (! elementStack.empty ())
            {
                ElementInfo parent = (ElementInfo) elementStack.peek ();
                // The child's name is stored as both the property name and its value.
                // putAttributeValue takes the value first, so the value names the child's class.
                // If the name was already registered as a plain attribute, it keeps "" and stays
                // untyped.
                if (! parent.hasAttribute (name))
                {
                    parent.putAttributeValue (name, name);
                }
                parent.incrementCount (name);
            }

            // This starts a fresh child-count table for this occurrence of the element. Recursion
            // (an element nested inside itself) gets its own table on the stack.
            ei.pushCounts ();
            elementStack.push (ei);
        }

        @Override
        public void characters (char[] ch, int start, int length)
        {
        }

        @Override
        public void endElement (String name) throws SAXException
        {
            ElementInfo ei = (ElementInfo) elementStack.peek ();
            // Closing this occurrence folds its child counts into the maximum counts before $value
            // is added, so $value never gets a count.
            ei.popCounts ();

            //  Set the element value as an attribute.
            if (! ei.hasAttribute (VALUE_PROPERTY_NAME))
            {
                ei.addAttribute (VALUE_PROPERTY_NAME);
            }

            elementStack.pop ();
        }
    }

    /**
     * This keeps elements in first-seen document order, which fixes the order in which classes are
     * created. Lookups are linear in the number of distinct element names.
     */
    private static final class ElementList
    {
        private Vector elementList;

        /**
         * Construct an <code>ElementList</code> with a default capacity of 10.
         */
        ElementList()
        {
            elementList = new Vector();
        }

        /**
         * Return an existing <code>ElementInfo</code> having the given name.
         */
        ElementInfo findElement (String name)
        {
            for (int cnlist = 0; cnlist < elementList.size (); cnlist++)
            {
                if (((ElementInfo)elementList.elementAt (cnlist)).getName ().equals (name))
                {
                    return (ElementInfo)elementList.elementAt (cnlist);
                }
            }
            return null;
        }

        /**
         * Add the given <code>ElementInfo</code> to the list.
         */
        void addElement (ElementInfo elementInfo)
        {
            elementList.addElement (elementInfo);
        }

        /**
         * Returns an <code>ElementInfo[]</code> representing the stored
         * element instances.
         */
        ElementInfo[] toArray ()
        {
            ElementInfo[] ret = new ElementInfo[elementList.size ()];
            elementList.copyInto (ret);

            return ret;
        }
    }

    private static final class ElementInfo
    {
        private String elementName;
        private Hashtable attributes;
        private Hashtable maxCounts;
        private Hashtable currentCounts;
        private Stack countStack;

        /**
         * Construct an <code>ElementInfo</code> having the given name.
         */
        ElementInfo (String elementName)
        {
            this.elementName = elementName;
            attributes = new Hashtable ();
            maxCounts = new Hashtable ();
            currentCounts = new Hashtable ();
            countStack = new Stack ();
        }

        /**
         * Returns the name of the element.
         */
        String getName ()
        {
            return elementName;
        }

        /**
         * Returns <code>true</code> if an attribute with the given name exists.
         */
        boolean hasAttribute (String name)
        {
            // Attributes map to "" rather than null, so presence is a non-null test. The order of
            // names comes from the Hashtable and is not document order.
            return attributes.get (name) != null;
        }

        /**
         * Returns <code>true</code> if multiple instances of the element may appear as an attribute
         * with the given name.
         */
        boolean isIndexed (String name)
        {
            Integer ct = (Integer)maxCounts.get (name);
            if (ct != null && ct.intValue () > 1)
            {
                return true;
            }
            return false;
        }

        /**
         * Returns the <code>String</code> value of the named attribute.
         */
        String getAttributeValue (String name)
        {
            return (String) attributes.get (name);
        }

        /**
         * Adds a new attribute having the given name.
         */
        void addAttribute (String name)
        {
            attributes.put (name, "");
        }

        /**
         * Associates the given value with the attribute having the given name.
         */
        void putAttributeValue (String value, String name)
        {
            attributes.put (name, value);
        }

        /**
         * Increments the number (at that level of recursion) of instances of a given child element.
         */
        void incrementCount (String name)
        {
            Integer current = (Integer)currentCounts.get (name);
            if (current != null)
            {
                currentCounts.put (name, new Integer (current.intValue () + 1));
            }
            else
            {
                currentCounts.put (name, new Integer (1));
            }
        }

        /**
         * Returns all attribute names associated with the element.
         */
        String[] getAttributeNames ()
        {
            Vector names = new Vector ();
            Enumeration keys = attributes.keys ();
            while (keys.hasMoreElements ())
            {
                names.addElement ((String)keys.nextElement ());
            }

            String[] ret = new String[names.size ()];
            names.copyInto (ret);

            return ret;
        }

        /**
         * Resets all current counts.
         */
        void resetCounts ()
        {
            currentCounts = new Hashtable ();
        }

        /**
         * Pushes current counts onto count stack.
         */
        void pushCounts ()
        {
            currentCounts = new Hashtable ();
            countStack.push (currentCounts);
        }

        /**
         * Pops current counts off active count stack, and updates max counts based upon the
         * out-going active count stack.
         */
        void popCounts ()
        {
            // Maximum counts are updated only for names already registered as attributes.
            // startElement registers each child before counting it, so no count is lost.
            Hashtable poppedCounts = (Hashtable) countStack.pop();
            if (countStack.size () > 0)
            {
                // After a pop, the active table reverts to the enclosing occurrence of this same
                // element, or to null once the outermost occurrence is closed.
                currentCounts = (Hashtable) countStack.elementAt (countStack.size () - 1);
            }
            else
            {
                currentCounts = null;
            }

            String[] ans = getAttributeNames ();
            for (int na = 0; na < ans.length; na ++)
            {
                Integer current = (Integer) poppedCounts.get (ans[na]);
                if (current != null)
                {
                    Integer max = (Integer) maxCounts.get (ans[na]);
                    if (max == null)
                    {
                        maxCounts.put (ans[na], current);
                    }
                    else if (max.intValue () < current.intValue ())
                    {
                        maxCounts.put (ans[na], current);
                    }
                }
            }
        }
    }

    private static final class ObjectBuildingHandler implements DocumentHandler
    {
        private NdDynObjModel model;
        private NdDynObjObject rootObject;
        private Stack frameStack;

        private static final String VALUE_PROPERTY_NAME = "$value";

        /**
         * Parse the given <code>InputSource</code>, extracting document object instances
         * according to the operative indexing characteristics.
         */
        ObjectBuildingHandler (NdDynObjModel model, Parser p, InputSource is)
                    throws SAXException, IOException
        {
            this.model = model;

            p.setDocumentHandler (this);
            p.parse (is);
        }

        NdDynObjObject getRootObject ()
        {
            return rootObject;
        }

        @Override
        public void processingInstruction (String target, String data)
        {
        }

        @Override
        public void setDocumentLocator (Locator locator)
        {
        }

        @Override
        public void startDocument ()
        {
            frameStack = new Stack ();
        }

        @Override
        public void endDocument ()
        {
        }

        /**
         * Create instance corresponding to the recognized element; setting all recognized
         * attributes.
         */
        @Override
        public void startElement (String name, AttributeList atts) throws SAXException
        {
            String elementClass = name;

            // create the object utilizing the appropriate Class
            NdDynObjClass ndoc = model.getDynObjClassByName (elementClass);
            if (ndoc == null)
            {
                // An element whose name has no class fails with a runtime exception, not a
                // SAXException. Classes only exist if the model pass saw the same document.
                throw new NdDynObjRuntimeException (
                            NdStrings.formatOne ("CouldNotMapElement", name));
            }

            NdDynObjObject ndobj = new NdDynObjObject (ndoc);

            if (atts != null)
            {
                for (int nval = 0; nval < atts.getLength (); nval ++)
                {
                    String propertyName = atts.getName (nval);
                    if (propertyName.equals ("xmlns"))
                    {
                        //  ignore the default XML namespace value.
                    }
                    else if (propertyName.startsWith ("xmlns:"))
                    {
                        // xmlns namespace
                        String namespace = propertyName.substring (propertyName.indexOf (":") + 1);
                        // The prefix is everything after the first colon, so "xmlns:a" registers
                        // namespace "a".
                        ndobj.addNamespace (namespace, atts.getValue (nval));
                    }
                    else if (propertyName.equals ("xsi:nil"))
                    {
                        String nil = atts.getValue (nval);
                        // Only the exact value "true" is accepted; "false" and any other value are
                        // rejected.
                        if (! nil.equals ("true"))
                        {
                            throw new SAXException (NdStrings.formatThree ("InvalidAttributeValue",
                                        propertyName, nil, elementClass));
                        }

                        ndobj.setPropertyValue (VALUE_PROPERTY_NAME, null);
                    }
                    else if (propertyName.equals ("xsi:type"))
                    {
                        String schemaType = atts.getValue (nval);
                        if (schemaType.equals ("xsd:string") ||
                                schemaType.equals ("xs:string"))
                        {
                            // Only a string schema type matters, and it asks the object to keep
                            // surrounding whitespace. Other xsi:type values are ignored.
                            ndobj.setPreserveWhitespace (true);
                        }
                    }
                    else
                    {
                        String propertyValue = atts.getValue (nval);
                        try
                        {
                            ndobj.setPropertyValue (propertyName, propertyValue);
                        }
                        catch (RuntimeException re)
                        {
                            throw new NdDynObjRuntimeException (re);
                        }
                    }
                }
            }

            if (! frameStack.empty ())
            {
                NdDynObjObject parent = ((ObjectFrame) frameStack.peek ()).getObject ();
                // Whether a child is appended or assigned depends on the parent class's property,
                // which the model pass marked as indexed when any parent instance had more than
                // one such child.
                NdDynObjProperty ndpd = parent.getDynObjClass ().lookupProperty (name);
                try
                {
                    if (ndpd instanceof NdDynObjIndexedProperty)
                    {
                        try
                        {
                            // The child is appended at the current count, so children keep
                            // document order: indexes 0, 1, 2 and so on.
                            parent.setPropertyValue (name,
                                        parent.getPropertyCount (name), ndobj);
                        }
                        catch (NdValueException e)
                        {
                            throw new NdDynObjRuntimeException (e);
                        }
                    }
                    else
                    {
                        parent.setPropertyValue (name, ndobj);
                    }
                }
                catch (RuntimeException re)
                {
                    throw new NdDynObjRuntimeException (re);
                }
            }

            //  We are now processing elements within this class so set it
            //  as the current ancestor.
            frameStack.push (new ObjectFrame (ndobj));

            //  If the root object has not yet been initialized -
            //  remember this is the root of our document - i.e,
            //  we are now processing elements within this class.
            if (rootObject == null)
            {
                rootObject = ndobj;
                model.addDynObjObject (rootObject);
            }
        }

        @Override
        public void ignorableWhitespace (char[] ch, int start, int length)
        {
            ((ObjectFrame)frameStack.peek()).appendText (new String (ch, start, length));
        }

        @Override
        public void characters (char[] ch, int start, int length)
        {
            ((ObjectFrame)frameStack.peek()).appendText (new String (ch, start, length));
        }

        /**
         * Check for text in value property.
         */
        @Override
        public void endElement (String name) throws SAXException
        {
            ObjectFrame frame = (ObjectFrame)frameStack.peek ();
            String text = frame.getText ();
            // Text is null only when no character events occurred, so an element with no content
            // leaves $value unset.
            if (text != null)
            {
                if (frame.getObject ().isNull ())
                {
                    // A nil element may contain only whitespace; any other text is an error.
                    if (text.trim ().length () != 0)
                    {
                        throw new SAXException (
                                    NdStrings.formatTwo ("InvalidNullElementValue", name, text));
                    }
                }
                else
                {
                    frame.getObject ().setPropertyValue (VALUE_PROPERTY_NAME, text);
                }
            }

            frameStack.pop ();
        }
    }

    private static final class ObjectFrame
    {
        private NdDynObjObject object;
        private StringBuffer text;

        /**
         * Each open element has one frame, which collects its text until endElement writes it to
         * $value.
         */
        ObjectFrame (NdDynObjObject object)
        {
            this.object = object;
            text = null;
        }

        void appendText (String s)
        {
            if (text == null)
            {
                text = new StringBuffer ();
            }
            text.append (s);
        }

        NdDynObjObject getObject ()
        {
            return object;
        }

        String getText ()
        {
            return (text != null ? text.toString () : null);
        }
    }
}
