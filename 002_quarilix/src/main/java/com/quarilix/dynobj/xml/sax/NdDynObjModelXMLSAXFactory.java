/*
 * Builds a dynamic object model from XML in two SAX passes over the same content. The first pass,
 * ModelBuilder, records each distinct element name with its attributes and child element names. It
 * also records the largest number of times each child appears under a single occurrence, then
 * turns each element into a class derived from a shared base class, with scalar or indexed
 * properties and a $value property. The second pass, ObjectPopulator, parses the content again,
 * creates an object of the matching class for each element, fills in attributes, text and
 * children, and adds the root object to the model. Input is read fully into memory first so that
 * it can be parsed twice.
 */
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
import com.quarilix.system.DefaultRuntimeExceptionHandler;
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

public class NdDynObjModelXMLSAXFactory extends NdDynObjModelXMLFactory
{
    /**
     * Attribute names that never become class properties; the populator handles xmlns, xsi:type
     * and xsi:nil itself, and names starting with xmlns: are filtered separately in startElement
     * because they vary by prefix.
     */
    private static final NdHashMap reservedAttributes = new NdHashMap();

    static
    {
        reservedAttributes.put("xmlns", "xmlns");
        reservedAttributes.put("xsi:type", "xsi:type");
        reservedAttributes.put("xsi:nil", "xsi:nil");
    }

    public NdDynObjModelXMLSAXFactory()
    {
        // The handler set here receives runtime failures caught by the public
        // newDynObjectModelFromXML methods.
        this(new DefaultRuntimeExceptionHandler());
    }

    public NdDynObjModelXMLSAXFactory(NdRuntimeExceptionHandler _runtimeExceptionHandler)
    {
        setRuntimeExceptionHandler(_runtimeExceptionHandler);
    }

    /**
     * Runs the first pass; the builder's constructor parses the whole source, so the class
     * definitions are complete by the time it returns.
     */
    private NdDynObjModel buildModel(InputSource _source) throws SAXException, IOException
    {
        Parser _parser = NdXMLParserFactory.newXMLParser();
        ignoreExternalEntities(_parser);
        ModelBuilder _builder = new ModelBuilder(_parser, _source);
        return _builder.getModel();
    }

    /**
     * Runs the second pass on a fresh parser, against a model whose classes came from buildModel
     * on the same content; the populator adds the root object to the model itself, so callers here
     * do not need the returned root.
     */
    private NdDynObjObject populateModel(InputSource _source, NdDynObjModel _model)
        throws SAXException, IOException
    {
        Parser _parser = NdXMLParserFactory.newXMLParser();
        ignoreExternalEntities(_parser);
        ObjectPopulator _populator = new ObjectPopulator(_model, _parser, _source);
        return _populator.getRoot();
    }

    /**
     * Answers every external entity or external DTD request with an empty document, so parsing
     * reads nothing beyond the given source.
     */
    private static void ignoreExternalEntities(Parser _parser)
    {
        _parser.setEntityResolver(new EntityResolver()
        {
            public InputSource resolveEntity(String _publicId, String _systemId)
            {
                return new InputSource(new StringReader(""));
            }
        });
    }

    /**
     * Reads the whole resource at the location into memory; both an unusable location and a read
     * failure are reported as an NdWrappedIOException naming the location, with the cause
     * attached.
     */
    private byte[] loadBytes(String _location)
        throws IOException
    {
        URL _url;

        try
        {
            _url = NdIOUtil.getURLForFileOrURLSpec(_location);
        }
        catch (MalformedURLException _ex)
        {
            throw new NdWrappedIOException(
                NdStrings.format1("CouldNotLoadDynamicObjectModel", _location), _ex);
        }

        try
        {
            InputStream _inputStream = _url.openStream();
            byte _bytes[] = NdIOUtil.readAllBytes(_inputStream);
            _inputStream.close();
            return _bytes;

        }
        catch (IOException _ex)
        {
            throw new NdWrappedIOException(
                NdStrings.format1("CouldNotLoadDynamicObjectModel", _location), _ex);
        }

    }

    /**
     * Drains the reader into an array and closes it, so that the caller can build two independent
     * sources from the same characters.
     */
    private char[] readAllChars(Reader _reader)
        throws IOException
    {
        try
        {
            char _chars[] = NdIOUtil.readAllChars(_reader);
            _reader.close();
            return _chars;
        }
        catch (IOException _ex)
        {
            throw new NdWrappedIOException(
                NdStrings.format1("CouldNotLoadDynamicObjectModel", _reader), _ex);
        }

    }

    /**
     * Byte-stream counterpart of readAllChars; the stream passed in is consumed and closed when
     * reading succeeds.
     */
    private byte[] readStreamBytes(InputStream _inputStream)
        throws IOException
    {
        try
        {
            byte _bytes[] = NdIOUtil.readAllBytes(_inputStream);
            _inputStream.close();
            return _bytes;
        }
        catch (IOException _ex)
        {
            throw new NdWrappedIOException(
                NdStrings.format1("CouldNotLoadDynamicObjectModel", _inputStream), _ex);
        }
    }

    /**
     * The encoding argument, if not null, is passed to the parser; otherwise the parser detects
     * the encoding from the bytes.
     */
    private InputSource bytesToInputSource(byte _bytes[], String _encoding)
    {
        InputSource _inputSource = new InputSource(new ByteArrayInputStream(_bytes));
        _inputSource.setEncoding(_encoding);
        return _inputSource;
    }

    /**
     * Leaves the encoding unset, so the parser works it out from the bytes.
     */
    private InputSource bytesToInputSource(byte _bytes[])
    {
        InputSource _inputSource = new InputSource(new ByteArrayInputStream(_bytes));
        return _inputSource;
    }

    private InputSource charsToInputSource(char _chars[])
    {
        InputSource _inputSource = new InputSource(new CharArrayReader(_chars));
        return _inputSource;
    }

    /**
     * Parses the same bytes twice, building a new input source for each pass because the first
     * parse consumes its stream; failures in the first pass are reported as extraction errors and
     * failures in the second as population errors, both naming the location.
     */
    private NdDynObjModel buildModelFromLocation(String _location, String _encoding)
        throws NdDynObjModelXMLException
    {
        NdDynObjModel _model = null;
        byte _bytes[];

        try
        {
            _bytes = loadBytes(_location);
            _model = buildModel(bytesToInputSource(_bytes, _encoding));
        }
        catch (Exception _e)
        {
            throw new NdDynObjModelXMLException(
                NdStrings.format1("CouldNotExtractDynamicObjectModel", _location), _e);
        }

        try
        {
            // The returned root is not needed here because the populator has already registered it
            // with _model.
            populateModel(bytesToInputSource(_bytes, _encoding), _model);
        }
        catch (Exception _e)
        {
            throw new NdDynObjModelXMLException(
                NdStrings.format1("CouldNotPopulateDynamicObjectModel", _location), _e);
        }

        return _model;
    }

    /**
     * Reader counterpart of buildModelFromLocation; the characters are held in memory so each pass
     * gets its own CharArrayReader.
     */
    private NdDynObjModel buildModelFromReader(Reader _reader)
        throws NdDynObjModelXMLException
    {
        NdDynObjModel _model = null;
        char _chars[];

        try
        {
            _chars = readAllChars(_reader);
            _model = buildModel(charsToInputSource(_chars));
        }
        catch (Exception _e)
        {
            throw new NdDynObjModelXMLException(
                NdStrings.format1("CouldNotExtractDynamicObjectModel", _reader), _e);
        }

        try
        {
            populateModel(charsToInputSource(_chars), _model);
        }
        catch (Exception _e)
        {
            throw new NdDynObjModelXMLException(
                NdStrings.format1("CouldNotPopulateDynamicObjectModel", _reader), _e);
        }

        return _model;
    }

    /**
     * Stream counterpart of buildModelFromLocation, with no encoding passed to the parser.
     */
    private NdDynObjModel buildModelFromStream(InputStream _inputStream)
        throws NdDynObjModelXMLException
    {
        NdDynObjModel _model = null;
        byte _bytes[];

        try
        {
            _bytes = readStreamBytes(_inputStream);
            _model = buildModel(bytesToInputSource(_bytes));
        }
        catch (Exception _e)
        {
            throw new NdDynObjModelXMLException(
                NdStrings.format1("CouldNotExtractDynamicObjectModel", _inputStream), _e);
        }

        try
        {
            populateModel(bytesToInputSource(_bytes), _model);
        }
        catch (Exception _e)
        {
            throw new NdDynObjModelXMLException(
                NdStrings.format1("CouldNotPopulateDynamicObjectModel", _inputStream), _e);
        }

        return _model;
    }

    /**
     * The buffer is converted to a String twice and wrapped in a new StringReader for each pass,
     * since a reader can be read only once; errors carry fixed messages with no source name.
     */
    private NdDynObjModel buildModelFromBuffer(StringBuffer _buffer)
        throws NdDynObjModelXMLException
    {
        NdDynObjModel _model = null;

        StringReader _stringReader = new StringReader(_buffer.toString());
        try
        {
            _model = buildModel(new InputSource(_stringReader));
        }
        catch (Exception _e)
        {
            throw new NdDynObjModelXMLException(
                NdStrings.getString("CouldNotExtractDynamicObjectModelFromReader"), _e);
        }
        StringReader _stringReader2 = new StringReader(_buffer.toString());
        try
        {
            populateModel(new InputSource(_stringReader2), _model);
        }
        catch (Exception _e)
        {
            throw new NdDynObjModelXMLException(
                NdStrings.getString("CouldNotPopulateDynamicObjectModelFromReader"), _e);
        }
        return _model;
    }

    public NdDynObjModel newDynObjectModelFromXML(String _filename)
        throws NdDynObjModelXMLException
    {
        // No encoding is given, so the parser detects it from the bytes.
        return newDynObjectModelFromXML(_filename, null);
    }

    /**
     * Runtime exceptions from either pass are handed to handleRuntimeException, and if that call
     * returns, the method returns null instead of a model; checked problems arrive as
     * NdDynObjModelXMLException.
     */
    public NdDynObjModel newDynObjectModelFromXML(String _filename, String _encoding)
        throws NdDynObjModelXMLException
    {
        NdDynObjModel _model = null;

        try
        {
            _model = buildModelFromLocation(_filename, _encoding);
        } catch (RuntimeException _ex)
        {
            handleRuntimeException(_ex);
        }
        return _model;
    }

    public NdDynObjModel newDynObjectModelFromDTD(String _filename)
        throws NdDynObjModelXMLException
    {
        return null;
    }

    public NdDynObjModel newDynObjectModelFromXML(StringBuffer _buffer)
        throws NdDynObjModelXMLException
    {
        NdDynObjModel _model = null;

        try
        {
            _model = buildModelFromBuffer(_buffer);
        } catch (RuntimeException _ex)
        {
            handleRuntimeException(_ex);
        }
        return _model;
    }

    public NdDynObjModel newDynObjectModelFromXML(InputStream _inputStream)
        throws NdDynObjModelXMLException
    {
        NdDynObjModel _model = null;

        try
        {
            _model = buildModelFromStream(_inputStream);
        } catch (RuntimeException _ex)
        {
            handleRuntimeException(_ex);
        }
        return _model;
    }

    public NdDynObjModel newDynObjectModelFromXML(Reader _reader)
        throws NdDynObjModelXMLException
    {
        NdDynObjModel _model = null;

        try
        {
            _model = buildModelFromReader(_reader);
        } catch (RuntimeException _ex)
        {
            handleRuntimeException(_ex);
        }
        return _model;
    }

    /**
     * First-pass SAX handler: collects one ElementInfo per distinct element name, tracks the open
     * elements on elementStack, and turns everything into classes only at endDocument.
     */
    private static final class ModelBuilder implements DocumentHandler
    {
        private NdDynObjModel model;
        private Stack elementStack;
        private ElementList elements;
        private static final String baseClassName = "Base";
        private static final String VALUE_PROPERTY = "$value";

        /**
         * Parsing happens inside the constructor, so model has been set by endDocument before the
         * builder is returned.
         */
        ModelBuilder(Parser _parser, InputSource _source)
                throws SAXException, IOException
        {
            _parser.setDocumentHandler(this);
            _parser.parse(_source);
        }

        NdDynObjModel getModel()
        {
            return model;
        }

        private NdDynObjProperty createPositionalProperty(ElementInfo _elementInfo, int _defaultType, String _attributeName)
        {
            return new NdDynObjProperty(_defaultType, _attributeName);
        }

        private NdDynObjProperty createNamedProperty(ElementInfo _elementInfo, String _defaultValue, String _attributeName)
        {
            return new NdDynObjProperty(_defaultValue, _attributeName);
        }

        private NdDynObjProperty createPositionalIndexedProperty(ElementInfo _elementInfo, int _defaultType, String _attributeName)
        {
            return new NdDynObjIndexedProperty(_defaultType, _attributeName, 0);
        }

        private NdDynObjProperty createNamedIndexedProperty(ElementInfo _elementInfo, String _defaultValue, String _attributeName)
        {
            return new NdDynObjIndexedProperty(_defaultValue, _attributeName, 0);
        }

        /**
         * Every class gets its $value property from here, with the same type code 5 that attribute
         * properties use.
         */
        private NdDynObjProperty createValueProperty(String _attributeName)
        {
            return new NdDynObjProperty(5, VALUE_PROPERTY);
        }

        public void ignorableWhitespace(char[] _characters, int _start, int _length)
        {
        }

        public void processingInstruction(String _target, String _data)
        {
        }

        public void setDocumentLocator(Locator _locator)
        {
        }

        /**
         * Parse state is created here because the parser calls startDocument before any element
         * callback.
         */
        public void startDocument()
        {
            elementStack = new Stack();
            elements = new ElementList();
        }

        /**
         * Classes are built only after the whole document is seen, because whether a child repeats
         * is known only once every occurrence of its parent has closed.
         */
        public void endDocument()
        {
            model = new NdDynObjModel();
            NdDynObjClass _baseClass = new NdDynObjClass(model, null, baseClassName, new NdDynObjProperty[0], null, new NdDynObjMethod[0]);
            boolean _newElements = false;
            // Classes are created in the order in which their elements first appeared in the
            // document.
            ElementInfo[] _elementInfos = elements.toArray();
            for (int i = 0; i < _elementInfos.length; i++)
            {
                if (!shouldDefine(_elementInfos[i]))
                    continue;
                String _className = _elementInfos[i].getName();
                Vector _properties = new Vector();
                String[] _attributeNames = _elementInfos[i].getAttributeNames();
                for (int j = 0; j < _attributeNames.length; j++)
                {
                    NdDynObjProperty _prop;
                    String _attributeValue = _elementInfos[i].getAttributeValue(_attributeNames[j]);
                    // $value is checked first, so it is always a plain value property and never an
                    // indexed one.
                    if (_attributeNames[j].equals(VALUE_PROPERTY))
                    {
                        _prop = createValueProperty(_className);
                    }
                    else
                    if (_elementInfos[i].isRepeated(_attributeNames[j]))
                    {
                        // A non-empty stored value means the name was recorded from a child
                        // element, since addAlias stores the child name as the value, so that name
                        // goes to the string constructor; an empty value means an XML attribute,
                        // which gets type code 5. For example, <a><b/><b/></a> gives class a an
                        // indexed property b built with "b".
                        if (_attributeValue.length() > 0)
                            _prop = createNamedIndexedProperty(_elementInfos[i], _attributeValue, _attributeNames[j]);
                        else
                            _prop = createPositionalIndexedProperty(_elementInfos[i], 5, _attributeNames[j]);
                    }
                    else if (_attributeValue.length() > 0)
                    {
                        // A child element that appeared at most once under each parent occurrence
                        // becomes a single property built with the child's name.
                        _prop = createNamedProperty(_elementInfos[i], _attributeValue, _attributeNames[j]);
                    }
                    else
                        _prop = createPositionalProperty(_elementInfos[i], 5, _attributeNames[j]);
                    _properties.addElement(_prop);
                }
                NdDynObjProperty[] _propertyArray = new NdDynObjProperty[_properties.size()];
                _properties.copyInto(_propertyArray);
                // Set as soon as any element has been turned into a class.
                _newElements = true;
                NdDynObjClass _class = new NdDynObjClass(model, _baseClass, _className, _propertyArray, null, new NdDynObjMethod[0]);
            }
            if (!_newElements)
                model = new NdDynObjModel(); // generate an empty model if we didn't find anything.
        }

        /**
         * Records the element and its attributes, registers it as a child of the open parent, and
         * opens a fresh child-count table for this occurrence.
         */
        public void startElement(String _elementName, AttributeList _attributeList)
            throws SAXException
        {
            // Elements are merged by name, so every occurrence anywhere in the tree contributes to
            // the same class.
            ElementInfo _elementInfo = elements.findElement(_elementName);
            if (_elementInfo == null)
            {
                _elementInfo = new ElementInfo(_elementName);
                elements.addElement(_elementInfo);
            }

            if (_attributeList != null)
            {
                for (int i = 0; i < _attributeList.getLength(); i++)
                {
                    String _attributeName = _attributeList.getName(i);
                    // Reserved names and namespace declarations are dropped; a name that is
                    // already known, including one recorded from a child element, keeps its
                    // existing entry.
                    if (!reservedAttributes.containsKey(_attributeName) && !_attributeName.startsWith("xmlns:")
                                    && !_elementInfo.hasAttribute(_attributeName))
                    {
                        _elementInfo.addAttribute(_attributeName);
                    }
                }
            }

            if (!elementStack.empty())
            {
                ElementInfo _parentElementInfo = (ElementInfo) elementStack.peek();
                // A child whose name is already an attribute of the parent keeps the empty entry
                // and so stays a positional property; otherwise the child name is stored with
                // itself as the value, which endDocument reads as a named property.
                if (!_parentElementInfo.hasAttribute(_elementName))
                    _parentElementInfo.addAlias(_elementName, _elementName);
                // Counts the child in the table of the parent's currently open occurrence, which
                // popChildCounts folds into the maximum when that parent closes.
                _parentElementInfo.countChild(_elementName);
            }

            // The push comes after the parent bookkeeping, so for a recursive element such as
            // <a><a/></a> the inner a is counted in the outer a's table before it gets a table of
            // its own.
            _elementInfo.pushChildCounts();
            elementStack.push(_elementInfo);
        }

        public void characters(char[] _characters, int _start, int _length)
        {
        }

        /**
         * Closes the current occurrence and gives the element a $value entry, so every class that
         * appears in the document ends up with a $value property.
         */
        public void endElement(String _name)
            throws SAXException
        {
            ElementInfo _elementInfo = (ElementInfo) elementStack.peek();
            _elementInfo.popChildCounts();
            if (!_elementInfo.hasAttribute(VALUE_PROPERTY))
            {
                _elementInfo.addAttribute(VALUE_PROPERTY);
            }
            elementStack.pop();
        }

        /**
         * Every collected element is defined as a class.
         */
        private boolean shouldDefine(ElementInfo _elementInfo)
        {
            return true;
        }
    }

    /**
     * An insertion-ordered list searched by name with a linear scan; names stay unique because
     * startElement searches before adding.
     */
    private static final class ElementList
    {
        private Vector elements = new Vector();

        ElementList()
        {
        }

        ElementInfo findElement(String _elementName)
        {
            for (int i = 0; i < elements.size(); i++)
            {
                if (((ElementInfo) elements.elementAt(i)).getName().equals(_elementName))
                    return (ElementInfo) elements.elementAt(i);
            }
            return null;
        }

        void addElement(ElementInfo _element)
        {
            elements.addElement(_element);
        }

        ElementInfo[] toArray()
        {
            ElementInfo[] _array = new ElementInfo[elements.size()];
            elements.copyInto(_array);
            return _array;
        }
    }

    /**
     * Per-name record for the first pass. attributes maps each property name to "" for XML
     * attributes and $value, or to the child's name for child elements. maxChildCounts keeps the
     * highest per-occurrence count of each child. countStack holds one count table per open
     * occurrence, so nested elements with the same name are handled.
     */
    private static final class ElementInfo
    {
        private String name;
        private Hashtable attributes;
        private Hashtable maxChildCounts;
        private Hashtable currentChildCounts;
        private Stack countStack;

        ElementInfo(String _name)
        {
            name = _name;
            attributes = new Hashtable();
            maxChildCounts = new Hashtable();
            currentChildCounts = new Hashtable();
            countStack = new Stack();
        }

        String getName()
        {
            return name;
        }

        /**
         * Depends on stored values never being null; an empty string still counts as present.
         */
        boolean hasAttribute(String _name)
        {
            return attributes.get(_name) != null;
        }

        /**
         * True only if a single occurrence contained the child more than once; two parents with
         * one child each do not make the child repeated.
         */
        boolean isRepeated(String _name)
        {
            Integer _entry = (Integer) maxChildCounts.get(_name);
            if ((_entry != null) && (_entry.intValue() > 1))
                return true;
            return false;
        }

        String getAttributeValue(String _name)
        {
            return (String) attributes.get(_name);
        }

        void addAttribute(String _name)
        {
            attributes.put(_name, "");
        }

        void addAlias(String _alias, String _name)
        {
            attributes.put(_name, _alias);
        }

        void countChild(String _name)
        {
            Integer _entry = (Integer) currentChildCounts.get(_name);
            if (_entry != null)
                currentChildCounts.put(_name, new Integer(_entry.intValue() + 1));
            else
                currentChildCounts.put(_name, new Integer(1));
        }

        String[] getAttributeNames()
        {
            Vector _values = new Vector();
            // Hashtable key order is unspecified, so property order in the generated classes does
            // not follow document order.
            Enumeration _enum = attributes.keys();
            while (_enum.hasMoreElements())
            {
                _values.addElement((String) _enum.nextElement());
            }
            String[] _array = new String[_values.size()];
            _values.copyInto(_array);
            return _array;
        }

        void resetChildCounts()
        {
            currentChildCounts = new Hashtable();
        }

        /**
         * Starts a new count table for the occurrence being opened; countChild always writes to
         * whichever table is current.
         */
        void pushChildCounts()
        {
            currentChildCounts = new Hashtable();
            countStack.push(currentChildCounts);
        }

        /**
         * Closes the innermost open occurrence: it restores the enclosing occurrence's table, or
         * null when none is open, and raises maxChildCounts with this occurrence's counts. Every
         * counted name is already in attributes, so the merge sees each child. Example:
         * <a><b/><b/></a><a><b/></a> merges b=2 and then b=1, leaving a maximum of 2.
         */
        void popChildCounts()
        {
            Hashtable _top = (Hashtable) countStack.pop();
            if (countStack.size() > 0)
                currentChildCounts = (Hashtable) countStack.elementAt(countStack.size() - 1);
            else
                currentChildCounts = null;
            String[] _names = getAttributeNames();
            for (int i = 0; i < _names.length; i++)
            {
                Integer _count = (Integer) _top.get(_names[i]);
                if (_count != null)
                {
                    Integer _max = (Integer) maxChildCounts.get(_names[i]);
                    if (_max == null)
                        maxChildCounts.put(_names[i], _count);
                    else if (_max.intValue() < _count.intValue())
                        maxChildCounts.put(_names[i], _count);
                }
            }
        }
    }

    /**
     * Second-pass SAX handler: creates an object of the same-named class for each element, sets
     * its attributes and text, and links it into the parent's property named after the element;
     * frameStack holds one ObjectFrame per open element.
     */
    private static final class ObjectPopulator implements DocumentHandler
    {
        private NdDynObjModel model;
        private NdDynObjObject root;
        private Stack frameStack;
        private static final String VALUE_PROPERTY = "$value";

        ObjectPopulator(NdDynObjModel _model, Parser _parser, InputSource _source)
            throws SAXException, IOException
        {
                model = _model;
                _parser.setDocumentHandler(this);
                _parser.parse(_source);
        }

        NdDynObjObject getRoot()
        {
            return root;
        }

        public void processingInstruction(String _target, String _data)
        {
        }

        public void setDocumentLocator(Locator _locator)
        {
        }

        public void startDocument()
        {
            frameStack = new Stack();
        }

        public void endDocument()
        {
        }

        public void startElement(String _elementName, AttributeList _attributeList)
            throws SAXException
        {
            // Element names map directly to class names from the first pass; a name with no class
            // stops the parse with a runtime exception.
            NdDynObjClass _dynObjClass =
                            model.getDynObjClassByName(_elementName);
            if (_dynObjClass == null)
                throw new NdDynObjRuntimeException(
                    NdStrings.format1("CouldNotMapElement", _elementName));
            NdDynObjObject _object = new NdDynObjObject(_dynObjClass);
            if (_attributeList != null)
            {
                for (int i = 0; i < _attributeList.getLength(); i++)
                {
                    String _attributeName = _attributeList.getName(i);
                    if (_attributeName.equals("xmlns"))
                        continue;
                    // A declaration such as xmlns:p="u" is stored on the object as prefix p with
                    // value u rather than as a property.
                    if (_attributeName.startsWith("xmlns:"))
                    {
                        String nameSpace = _attributeName.substring(_attributeName.indexOf(":") + 1);
                        _object.addNamespace(nameSpace, _attributeList.getValue(i));
                        continue;
                    }
                    // xsi:nil is accepted only with the value "true", which sets $value to null;
                    // any other value ends the parse with a SAXException.
                    if (_attributeName.equals("xsi:nil"))
                    {
                        String _attributeValue = _attributeList.getValue(i);
                        if (!_attributeValue.equals("true"))
                            throw new SAXException(
                                NdStrings.format3("InvalidAttributeValue", _attributeName, _attributeValue, _elementName));
                        _object.setPropertyValue(VALUE_PROPERTY, null);
                    }
                    else
                    if (_attributeName.equals("xsi:type"))
                    {
                        String _attributeValue = _attributeList.getValue(i);
                        // Only these two type names have an effect, turning on whitespace
                        // preservation; other xsi:type values are ignored.
                        if (_attributeValue.equals("xsd:string") || _attributeValue.equals("xs:string"))
                            _object.setPreserveWhitespace(true);
                    }
                    else
                    {
                        String _attributeValue = _attributeList.getValue(i);
                        // Any runtime failure from setting the property is rewrapped as an
                        // NdDynObjRuntimeException.
                        try
                        {
                            _object.setPropertyValue(_attributeName, _attributeValue);
                        }
                        catch (RuntimeException _e)
                        {
                            throw new NdDynObjRuntimeException(_e);
                        }
                    }
                }
            }
            if (!frameStack.empty())
            {
                ObjectFrame _frame = (ObjectFrame) frameStack.peek();
                NdDynObjObject _parentObject = _frame.getObject();
                NdDynObjClass _parentClass = _parentObject.getDynObjClass();
                // The parent's class decides how the child is attached: an indexed property
                // receives the child at index getPropertyCount, after the ones already stored,
                // while a plain property is overwritten, so a later child with the same name
                // replaces an earlier one.
                NdDynObjProperty _property = _parentClass.lookupProperty(_elementName);
                try
                {
                    if (_property instanceof NdDynObjIndexedProperty)
                    {
                        try
                        {
                            _parentObject.setPropertyValue(_elementName,_parentObject.getPropertyCount(_elementName), _object);
                        }
                        catch (NdValueException _e)
                        {
                            throw new NdDynObjRuntimeException(_e);
                        }
                    }
                    else
                    {
                        _parentObject.setPropertyValue(_elementName, _object);
                    }
                }
                catch (RuntimeException _e)
                {
                    throw new NdDynObjRuntimeException(_e);
                }
            }

            // A frame is pushed for every element, including the root, so the text and children
            // that follow attach to this object.
            frameStack.push(new ObjectFrame(_object));

            // The first element created is the document root; it is recorded once and registered
            // with the model.
            if (root == null)
            {
                root = _object;
                model.addDynObjObject(root);
            }
        }

        /**
         * Ignorable whitespace is collected as well, so it ends up in $value together with the
         * character data.
         */
        public void ignorableWhitespace(char[] _characters, int _start, int _length)
        {
            ((ObjectFrame) frameStack.peek()).appendText(new String(_characters, _start,_length));
        }

        public void characters(char[] _characters, int _start, int _length)
        {
            ((ObjectFrame) frameStack.peek()).appendText(new String(_characters, _start, _length));
        }

        /**
         * Applies this element's collected text, if any: <a>\n  <b/>\n</a> gives a a $value of "\n
         * \n", because all character data between its tags is concatenated. An element that
         * received no character data leaves $value untouched.
         */
        public void endElement(String _name)
            throws SAXException
        {
            ObjectFrame _frame = (ObjectFrame) frameStack.peek();
            String _text = _frame.getText();
            if (_text != null)
            {
                // An object that reports null, as after xsi:nil, keeps its null $value; only
                // whitespace text is allowed inside it.
                if (_frame.getObject().isNull())
                {
                    if (_text.trim().length() != 0) // a null element may only contain whitespace
                        throw new SAXException(
                            NdStrings.format2("InvalidNullElementValue", _name,_text));
                }
                else
                {
                    _frame.getObject().setPropertyValue(VALUE_PROPERTY, _text);
                }
            }
            frameStack.pop();
        }
    }

    /**
     * Per-element state for the second pass: the object and its text, which stays null until the
     * first chunk arrives so that getText can tell no text from empty text.
     */
    private static final class ObjectFrame
    {
        private NdDynObjObject object;
        private StringBuffer text;

        ObjectFrame(NdDynObjObject _object)
        {
            object = _object;
            text = null;
        }

        void appendText(String _text)
        {
            if (text == null)
                text = new StringBuffer();
            text.append(_text);
        }

        NdDynObjObject getObject()
        {
            return object;
        }

        String getText()
        {
            return (text != null) ? text.toString() : null;
        }
    }

 }
